// Cloud code of the Dordatix back end, loaded by index.js (parse-server's `cloud` option).
// The app's cloud functions go here: the app calls them by name with ParseCloud.callFunctionInBackground
// from src/main/java/com/dordatix/Model/Server.java (shareGroupEvent, inviteGroupEvent, requestFollow, shareEvent,
// sendEmailInventation, ...).

// Friends and follow requests: a follow request goes to the user with the given phone as a type "3" push.
Parse.Cloud.define('requestFollow', async request => {
  const { userName, userPhone, senderID } = request.params;
  const target = await new Parse.Query(Parse.User).equalTo('phoneNumber', userPhone).first({ useMasterKey: true });
  if (!target)
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No such user');
  await Parse.Push.send({
    where: new Parse.Query(Parse.Installation).equalTo('userID', target.id),
    data: { type: '3', userID: senderID, alert: `${userName} wants to follow you` },
  }, { useMasterKey: true });
  return 'Follow request sent to ' + target.id;
});

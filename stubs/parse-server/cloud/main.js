// Cloud code of the Dordatix back end, loaded by index.js (parse-server's `cloud` option).
// The app's cloud functions go here: the app calls them by name with ParseCloud.callFunctionInBackground
// from src/main/java/com/dordatix/Model/Server.java (shareGroupEvent, inviteGroupEvent, requestFollow, shareEvent,
// sendEmailInventation, ...).

// Sharing: an event shared with contacts' phones, shared by e-mail, or an invitation mailed to join.
const SHARE_LINK = 'http://events.example/newEvent?id=';

// Pushes to the devices of one user; DordatixPushBroadcastReceiver reads this data when the push is opened.
async function pushToUser(userId, data) {
  const devices = new Parse.Query(Parse.Installation).equalTo('userID', userId);
  await Parse.Push.send({ where: devices, data }, { useMasterKey: true });
}

// type "2" is a shared event (AgendaActivity opens AcceptMsgActivity for a "shareGroup" push of that type).
Parse.Cloud.define('shareGroupEvent', async request => {
  const { objectID, userName, userPhone, pushID } = request.params;
  const users = await new Parse.Query(Parse.User).equalTo('phoneNumber', String(userPhone).replace(/^\+/, ''))
    .find({ useMasterKey: true });
  for (const user of users)
    await pushToUser(user.id, { alert: `${userName} shared an event with you`, pushID, eventID: objectID, type: '2' });
  return `shared with ${users.length} user(s)`;
});

// The error text "No such user" makes the app mail an invitation instead (sendEmailInventation).
Parse.Cloud.define('shareEvent', async request => {
  const { objectID, userEmail, senderID, pushID } = request.params;
  const email = String(userEmail).toLowerCase();
  const user = await Parse.Query.or(new Parse.Query(Parse.User).equalTo('email', email),
    new Parse.Query(Parse.User).equalTo('username', email)).first({ useMasterKey: true });
  if (!user)
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'No such user');
  const sender = await new Parse.Query(Parse.User).get(senderID, { useMasterKey: true });
  await new Parse.Object('ShareEvent').save({ userID: user.id, eventID: objectID }, { useMasterKey: true });
  await pushToUser(user.id, { alert: `${sender.get('name') || sender.get('username')} shared an event with you`,
    pushID, eventID: objectID, type: '2' });
  return 'shared';
});

Parse.Cloud.define('sendEmailInventation', async request => {
  const { eventName, eventStartDate, eventID, toEmail, senderName } = request.params;
  await Parse.Cloud.sendEmail({
    to: toEmail,
    subject: `${senderName} invites you to Dordatix`,
    text: `${senderName} invites you to ${eventName || 'an event'} on ${eventStartDate}.\n`
      + `Get Dordatix and open the event: ${SHARE_LINK}${eventID}\n`,
  });
  return 'sent';
});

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

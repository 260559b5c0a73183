// Cloud code of the Dordatix back end, loaded by index.js (parse-server's `cloud` option).
// The app's cloud functions go here: the app calls them by name with ParseCloud.callFunctionInBackground
// from src/main/java/com/dordatix/Model/Server.java (shareGroupEvent, inviteGroupEvent, requestFollow, shareEvent,
// sendEmailInventation, ...).

// Creating and editing events and tasks (issue 7): invitations to a new event, one call per invited phone.
// The phone's user gets an InvitedEvent row (the invitations list), a place in the event's attendee lists and a push.
Parse.Cloud.define('inviteGroupEvent', async request => {
  const { objectID, userName, userPhone, senderID, pushID } = request.params;
  // Contacts keep their own form (+, spaces, dashes, a leading 0); the stored number ends with the same digits.
  const digits = String(userPhone || '').replace(/\D/g, '').replace(/^0+/, '');
  if (!digits)
    return 'no phone';
  const users = await new Parse.Query(Parse.User).endsWith('phoneNumber', digits).find({ useMasterKey: true });
  if (users.length === 0)
    return 'no user with the phone ' + userPhone;
  const event = await new Parse.Query('AGENDA_ITEM_KEY').get(objectID, { useMasterKey: true });
  for (const user of users) {
    if ((event.get('attendeeList') || []).includes(user.id))
      continue;
    // Atomic appends, in one save: other calls for the same event run at the same time, and the two lists stay in step.
    event.add('attendeeList', user.id);
    event.add('attendeeListID', false);
    await event.save(null, { useMasterKey: true });
    const invite = new Parse.Object('InvitedEvent');
    invite.set({ userId: user.id, eventId: objectID, creatorId: senderID, isInvite: true });
    await invite.save(null, { useMasterKey: true });
    await Parse.Push.send({
      where: new Parse.Query(Parse.Installation).equalTo('userID', user.id),
      // type "1" is an invitation (AgendaActivity opens AcceptInivteActivity for it).
      data: { type: '1', pushID: pushID || 'shareGroup', eventID: objectID, alert: userName + ' invited you to ' + (event.get('name') || event.get('nameOfSubject')) },
    }, { useMasterKey: true });
  }
  return 'invited ' + users.length;
});

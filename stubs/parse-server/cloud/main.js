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

// Creating and editing events and tasks: invitations to a new event, one call per invited phone.
// The phone's user gets an InvitedEvent row (the invitations list), a place in the event's attendee lists and a push.
// The app sends the calls for one event all at once; they run one after another, each reading the lists the one
// before saved, and set both lists whole (PostgreSQL's atomic add drops repeated values such as false, and reorders).
const invitesByEvent = new Map();
Parse.Cloud.define('inviteGroupEvent', request => {
  const objectID = request.params.objectID;
  const run = (invitesByEvent.get(objectID) || Promise.resolve()).then(() => inviteByPhone(request.params));
  const tail = run.catch(() => {});
  invitesByEvent.set(objectID, tail);
  tail.then(() => invitesByEvent.get(objectID) === tail && invitesByEvent.delete(objectID));
  return run;
});

async function inviteByPhone({ objectID, userName, userPhone, senderID, pushID }) {
  // Contacts keep their own form (+, spaces, dashes, a leading 0); the stored number is the same digits,
  // with at most a country prefix of 1 to 3 digits in front.
  const digits = String(userPhone || '').replace(/\D/g, '').replace(/^0+/, '');
  if (!digits)
    return 'no phone';
  const users = await new Parse.Query(Parse.User).matches('phoneNumber', `^\\+?\\d{0,3}${digits}$`)
    .find({ useMasterKey: true });
  if (users.length === 0)
    return 'no user with the phone ' + userPhone;
  const event = await new Parse.Query('AGENDA_ITEM_KEY').get(objectID, { useMasterKey: true });
  for (const user of users) {
    const attendees = event.get('attendeeList') || [], going = event.get('attendeeListID') || [];
    if (attendees.includes(user.id))
      continue;
    event.set('attendeeList', [...attendees, user.id]);
    event.set('attendeeListID', [...going, false]);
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
}

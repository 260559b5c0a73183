// Cloud code of the Dordatix back end, loaded by index.js (parse-server's `cloud` option).
// The app's cloud functions go here: the app calls them by name with ParseCloud.callFunctionInBackground
// from src/main/java/com/dordatix/Model/Server.java (shareGroupEvent, inviteGroupEvent, requestFollow, shareEvent,
// sendEmailInventation, ...).

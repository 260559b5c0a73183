// Local Parse back end for the Dordatix app: the real parse-server on PostgreSQL, with stand-in mail and push
// adapters (mail-adapter.js, push-adapter.js) and files stored on disk. Started by start.sh, stopped by stop.sh.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const OutboxMailAdapter = require('./mail-adapter');
const LogPushAdapter = require('./push-adapter');

// The files adapter keeps files under ./files (relative to the working folder), so work from this folder.
process.chdir(__dirname);

const port = Number(process.env.PORT || 1337);
const serverURL = process.env.SERVER_URL || `http://localhost:${port}/parse`;

const server = new ParseServer({
  appId: 'dordatix',
  appName: 'Dordatix',
  masterKey: process.env.MASTER_KEY || 'dordatix-master-key',
  clientKey: 'dordatix-client-key',
  serverURL,
  publicServerURL: serverURL,
  databaseURI: process.env.DATABASE_URI || 'postgres://dordatix:dordatix@localhost:5432/dordatix',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // Cloud code reaches the server over HTTP: parse-server 8's in-process router fails on every cloud-code request.
  directAccess: false,
  allowClientClassCreation: true,
  // The app finds other users by phone number and name, so new users stay publicly readable.
  enforcePrivateUsers: false,
  fileUpload: {
    enableForPublic: true,
    enableForAnonymousUser: true,
    enableForAuthenticatedUser: true,
  },
  // Files land in files/ beside this file, or in files/$FILES_SUBDIR.
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: process.env.FILES_SUBDIR || '' }),
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  emailAdapter: new OutboxMailAdapter(),
  push: { adapter: new LogPushAdapter() },
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, 'localhost', () => {
    console.log(`parse-server running on ${serverURL}`);
  });
}).catch(error => {
  console.error('parse-server failed to start:', error);
  process.exit(1);
});

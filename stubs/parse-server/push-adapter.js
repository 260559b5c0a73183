// Stand-in for device push delivery (Google's and Apple's push services, which can't be had here).
// Implements parse-server's push adapter interface. Each push is appended as one JSON line
// {audience: [{installationId, userID, deviceType}], data} to the push log (env PUSH_LOG, default push/sent.jsonl
// beside this file), so a test can read it and hand the data to the app's push receiver as the system would.
const fs = require('fs');
const path = require('path');

class LogPushAdapter {
  constructor(options = {}) {
    this.log = options.log || process.env.PUSH_LOG || path.join(__dirname, 'push', 'sent.jsonl');
  }

  getValidPushTypes() {
    return ['android', 'ios'];
  }

  async send(body, installations) {
    const audience = installations.map(installation => ({
      installationId: installation.installationId,
      userID: installation.userID,
      deviceType: installation.deviceType,
    }));
    await fs.promises.mkdir(path.dirname(this.log), { recursive: true });
    await fs.promises.appendFile(this.log, JSON.stringify({ audience, data: body.data }) + '\n');
    return installations.map(installation => ({
      device: { deviceType: installation.deviceType, deviceToken: installation.deviceToken },
      transmitted: true,
    }));
  }
}

module.exports = LogPushAdapter;

// Stand-in for an e-mail delivery service (the hosted Parse back end sent the app's mails; no mail service can be had here).
// Implements parse-server's mail adapter interface: parse-server builds the verification and password reset mails itself
// (with their links) and hands them to sendMail({to, subject, text}). Each message is appended as one JSON line
// {to, subject, text} to the outbox file (env MAIL_OUTBOX, default mail/outbox.jsonl beside this file), where a test or
// a person reads it.
const fs = require('fs');
const path = require('path');

class OutboxMailAdapter {
  constructor(options = {}) {
    this.outbox = options.outbox || process.env.MAIL_OUTBOX || path.join(__dirname, 'mail', 'outbox.jsonl');
  }

  async sendMail({ to, subject, text }) {
    await fs.promises.mkdir(path.dirname(this.outbox), { recursive: true });
    await fs.promises.appendFile(this.outbox, JSON.stringify({ to, subject, text }) + '\n');
  }
}

module.exports = OutboxMailAdapter;

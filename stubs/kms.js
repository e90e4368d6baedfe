// Stand-in for AWS KMS (no registry serves one): the two calls of the JSON 1.1 protocol that the
// DynamoDB encryption client's DirectKmsMaterialProvider makes, TrentService.GenerateDataKey and
// TrentService.Decrypt. It holds one master key, made at start, under the ARN given in
// EVERTEC_CUSTOMER_MASTER_KEY_ARN; data keys are wrapped with AES-256-GCM under it, with the
// encryption context bound as associated data.
// Usage: node kms.js PORT
'use strict';
const http = require('http');
const crypto = require('crypto');

const keyArn = process.env.EVERTEC_CUSTOMER_MASTER_KEY_ARN;
const masterKey = crypto.randomBytes(32);
const port = Number(process.argv[2]);

// Associated data: the key's ARN and the context's pairs in key order, so that neither can change
function associatedData(context) {
  const pairs = Object.keys(context || {}).sort().map((k) => [k, context[k]]);
  return Buffer.from(JSON.stringify([keyArn, pairs]), 'utf8');
}

function wrap(plaintext, context) {
  const iv = crypto.randomBytes(12);
  const cipher = crypto.createCipheriv('aes-256-gcm', masterKey, iv);
  cipher.setAAD(associatedData(context));
  const body = Buffer.concat([cipher.update(plaintext), cipher.final()]);
  return Buffer.concat([iv, cipher.getAuthTag(), body]);
}

function unwrap(blob, context) {
  const decipher = crypto.createDecipheriv('aes-256-gcm', masterKey, blob.subarray(0, 12));
  decipher.setAAD(associatedData(context));
  decipher.setAuthTag(blob.subarray(12, 28));
  return Buffer.concat([decipher.update(blob.subarray(28)), decipher.final()]);
}

class KmsError extends Error {
  constructor(type, message) {
    super(message);
    this.type = type;
  }
}

function checkKeyId(keyId) {
  if (keyId !== undefined && keyId !== keyArn) {
    throw new KmsError('NotFoundException', `Key '${keyId}' does not exist`);
  }
}

const operations = {
  GenerateDataKey(request) {
    checkKeyId(request.KeyId || '');
    const size = request.NumberOfBytes || (request.KeySpec === 'AES_128' ? 16 : 32);
    if (!Number.isInteger(size) || size < 1 || size > 1024) {
      throw new KmsError('ValidationException', 'NumberOfBytes must be between 1 and 1024');
    }
    const dataKey = crypto.randomBytes(size);
    return {
      KeyId: keyArn,
      Plaintext: dataKey.toString('base64'),
      CiphertextBlob: wrap(dataKey, request.EncryptionContext).toString('base64'),
    };
  },
  Decrypt(request) {
    checkKeyId(request.KeyId);
    let plaintext;
    try {
      plaintext = unwrap(Buffer.from(request.CiphertextBlob || '', 'base64'), request.EncryptionContext);
    } catch (e) {
      throw new KmsError('InvalidCiphertextException', 'The ciphertext or its encryption context is invalid');
    }
    return { KeyId: keyArn, Plaintext: plaintext.toString('base64') };
  },
};

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const operation = String(req.headers['x-amz-target'] || '').replace(/^TrentService\./, '');
    let status = 200;
    let answer;
    try {
      if (!Object.prototype.hasOwnProperty.call(operations, operation)) {
        throw new KmsError('UnknownOperationException', `Operation '${operation}' is not served`);
      }
      answer = operations[operation](JSON.parse(Buffer.concat(chunks).toString('utf8') || '{}'));
    } catch (e) {
      status = e instanceof KmsError ? 400 : 500;
      answer = { __type: e.type || 'KMSInternalException', message: e.message };
    }
    const body = JSON.stringify(answer);
    res.writeHead(status, {
      'Content-Type': 'application/x-amz-json-1.1',
      'Content-Length': Buffer.byteLength(body),
      'x-amzn-RequestId': crypto.randomUUID(),
    });
    res.end(body);
  });
}).listen(port, '127.0.0.1', () => console.log(`KMS stand-in listening at: http://127.0.0.1:${port}`));

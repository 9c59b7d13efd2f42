/*
 * Recovers an FCM project private key from a response in two steps. An RSA step with the given
 * public key yields AES key bytes, and those bytes then decrypt the private key field. The result
 * is returned as JSON text with a single private_key field.
 */
package com.me.mdm.server.fcmsecrets;

import com.me.mdm.certificate.CryptographyUtil;

import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class FCMSecretsHandler {

  private static Logger logger = Logger.getLogger("MDMLogger");

  public static final String FCM_ENCRYPTION_KEY = "fcm_encryption_key";
  public static final String FCM_PROJECT_PRIVATE_KEY = "fcm_project_private_key";

  public String decryptFCMSecrets(JSONObject responseJSON, String mdmPublicKey) throws Exception {
    logger.log(Level.INFO, "[decryptFCMSecrets] FCM Project's private Key decryption starts...");
    // Both fields must be present and Base64-encoded. getString throws if a field is missing, and
    // the decoder throws on invalid Base64; the method lets both errors propagate.
    byte[] keybyte = CryptographyUtil.decryptWithPublicKey(mdmPublicKey, Base64.getDecoder().decode(responseJSON.getString(FCM_ENCRYPTION_KEY)), "RSA");
    byte[] decryptedPrivateKey = CryptographyUtil.decryptWithAESKeyV1(Base64.getDecoder().decode(responseJSON.getString(FCM_PROJECT_PRIVATE_KEY)), new SecretKeySpec(keybyte, "AES"));
    // Decrypted bytes become text in the platform default charset and are trimmed before wrapping.
    String privatekeyString = new String(decryptedPrivateKey).trim();
    logger.log(Level.INFO, "[decryptFCMSecrets] Successful decryption FCM Project's private Key");
    return String.valueOf(new JSONObject().put("private_key", privatekeyString));
  }
}

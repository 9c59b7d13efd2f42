package com.me.mdm.server.fcmsecrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The FCM project key as the vendor's server sends it: an AES key wrapped with its RSA private key. */
class FCMSecretsHandlerTest {

    @Test
    void privateKeyIsUnwrappedWithThePublicKeyAndAKeyOfAnotherPairFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        SecretKey aesKey = KeyGenerator.getInstance("AES").generateKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] cipherText = aes.doFinal("-----BEGIN PRIVATE KEY-----\nMIIEg6\n-----END PRIVATE KEY-----\n".getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + cipherText.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(cipherText, 0, data, 16, cipherText.length);
        JSONObject response = new JSONObject().put("fcm_encryption_key", Base64.getEncoder().encodeToString(wrappedKey))
                .put("fcm_project_private_key", Base64.getEncoder().encodeToString(data));
        String publicKey = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----";

        String secrets = new FCMSecretsHandler().decryptFCMSecrets(response, publicKey);
        assertEquals("-----BEGIN PRIVATE KEY-----\nMIIEg6\n-----END PRIVATE KEY-----", new JSONObject(secrets).getString("private_key"));

        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        assertThrows(Exception.class, () -> new FCMSecretsHandler().decryptFCMSecrets(response, otherKey));
    }
}

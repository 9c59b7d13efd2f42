package com.me.mdm.certificate;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption helpers for secrets the vendor's server sends.
 */
public class CryptographyUtil {

    /**
     * Decrypts data the sender encrypted with its private key, using the matching public key
     * (Base64 X.509 SubjectPublicKeyInfo, PEM armour allowed).
     */
    public static byte[] decryptWithPublicKey(String publicKey, byte[] encryptedData, String algorithm) throws Exception {
        String keyText = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(keyText)));
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encryptedData);
    }

    /**
     * Decrypts AES data in the V1 layout: a 16-byte IV followed by the AES/CBC/PKCS5Padding
     * cipher text.
     */
    public static byte[] decryptWithAESKeyV1(byte[] encryptedData, SecretKeySpec secretKey) throws Exception {
        byte[] iv = Arrays.copyOfRange(encryptedData, 0, 16);
        byte[] cipherText = Arrays.copyOfRange(encryptedData, 16, encryptedData.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(cipherText);
    }
}

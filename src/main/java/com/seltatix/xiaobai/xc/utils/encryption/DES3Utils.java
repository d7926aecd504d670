/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS7 padding, and carries the
 * ciphertext as Base64 text. Both methods build the key from the raw bytes of the key string and
 * use the same fixed IV, so text encrypted by encryptDES with a key is read back by decryptDES
 * with the same key.
 */
package com.seltatix.xiaobai.xc.utils.encryption;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {
    private static String cipherAlgorithm = "DESede/CBC/PKCS7Padding";

    public static String encryptDES(String encryptString, String keyString) throws Exception{
        // The key string's bytes are used directly, so their count must be a length Triple DES
        // accepts, or cipher.init throws.
        Key key = new SecretKeySpec(keyString.getBytes(), cipherAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        // CBC needs an IV of one 8-byte block; the eight-character literal gives exactly eight
        // bytes.
        IvParameterSpec iv = new IvParameterSpec("00000000".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline; decryptDES
        // decodes with the same flag.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    public static String decryptDES(String decryptString, String keyString) throws Exception{
        // Decoding and init run outside the try, so bad Base64 or an unusable key is thrown to the
        // caller instead of giving the placeholder.
        byte[] byteMi = Base64.decode(decryptString, Base64.DEFAULT);
        Key key = new SecretKeySpec(keyString.getBytes(), cipherAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        IvParameterSpec iv = new IvParameterSpec("00000000".getBytes());
        cipher.init(Cipher.DECRYPT_MODE,key, iv);
        byte[] decryptedData = null;
        // Only a failing doFinal, such as a wrong key or bad padding, leaves this placeholder as
        // the result.
        String decryptedStr = "{解密失败}";
        try {
            decryptedData = cipher.doFinal(byteMi);
            decryptedStr = new String(decryptedData);
        }
        catch (Exception e){
            // 解密失败时返回默认提示文本
        }
        return decryptedStr;
    }
}

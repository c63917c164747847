package com.lorritor;

import android.util.Base64;

import com.lorritor.util.ULog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens an encrypted answer: the service encrypts it with the request's own key and iv. The sign
 * only names the request in the log. An answer that can't be opened gives "".
 */
public class ResponseDecryptor {

    /**
     * key and iv are the Base64 texts stored on the ApiRequest. Any failure, such as bad Base64, a
     * wrong key or bad padding, is logged and yields "".
     */
    public static String decrypt(String payload, String key, String iv, String sign) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(payload, Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            ULog.e("ResponseDecryptor", "answer to " + sign + " not opened: " + e);
            return "";
        }
    }
}

package com.lorritor;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts a request body with AES-128/CBC under a fresh key and iv. The body sent carries key, iv,
 * sign (SHA-256 of the plain body) and the payload, all Base64 or hex text.
 */
public class RequestEncryptor {

    public static String encrypt(ApiRequest request) throws Exception {
        // A fresh 16-byte key and iv per call; AES-128 needs exactly 16 bytes of each.
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        byte[] plain = request.body.getBytes("utf-8");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: a 20-byte body gives 32 bytes of
        // payload.
        byte[] payload = cipher.doFinal(plain);

        StringBuilder sign = new StringBuilder();
        // The sign is hashed from the plain body, not the payload, as two lowercase hex digits per
        // byte: 64 characters for SHA-256.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(plain)) {
            sign.append(String.format("%02x", b));
        }
        // NO_WRAP keeps each Base64 value on one line inside the JSON.
        request.key = Base64.encodeToString(key, Base64.NO_WRAP);
        request.iv = Base64.encodeToString(iv, Base64.NO_WRAP);
        request.sign = sign.toString();

        JSONObject body = new JSONObject();
        body.put("key", request.key);
        body.put("iv", request.iv);
        body.put("sign", request.sign);
        body.put("payload", Base64.encodeToString(payload, Base64.NO_WRAP));
        return body.toString();
    }
}

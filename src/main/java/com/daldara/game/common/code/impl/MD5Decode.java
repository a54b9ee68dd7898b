/*
 * Reverses MD5Encode.authEncode. It splits the Base64 payload into salt, check and cipher bytes,
 * and rebuilds the key stream from the key hash and salt. The plaintext is returned only if its
 * recomputed check value matches.
 */
package com.daldara.game.common.code.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * {@link MD5Encode} 的解密：密钥错误或密文格式不对时返回 ""。
 */
public class MD5Decode {

    public String authcodeDecode(String text, String key) {
        if (text == null || text.length() == 0) {
            return "";
        }
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return "";
        }
        // Fewer than 12 bytes cannot hold the salt plus the check; exactly 12 bytes means an empty
        // plaintext.
        int head = MD5Encode.SALT_LENGTH + MD5Encode.CHECK_LENGTH;
        if (data == null || data.length < head) {
            return "";
        }
        byte[] salt = new byte[MD5Encode.SALT_LENGTH];
        byte[] check = new byte[MD5Encode.CHECK_LENGTH];
        byte[] cipher = new byte[data.length - head];
        System.arraycopy(data, 0, salt, 0, salt.length);
        System.arraycopy(data, salt.length, check, 0, check.length);
        System.arraycopy(data, head, cipher, 0, cipher.length);

        byte[] keyHash = MD5Encode.md5(MD5Encode.bytes(key));
        byte[] plain = MD5Encode.crypt(cipher, keyHash, salt);
        // Constant-time comparison. With a wrong key or altered bytes, the 4-byte check matches
        // only by about a 1 in 2^32 chance, so the result is "".
        if (!MessageDigest.isEqual(check, MD5Encode.checkValue(salt, plain, keyHash))) {
            return "";
        }
        return new String(plain, StandardCharsets.UTF_8);
    }
}

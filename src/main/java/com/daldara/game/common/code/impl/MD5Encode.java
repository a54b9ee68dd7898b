/*
 * Produces the payload that MD5Decode reads. The key is hashed once and a fresh 8-byte random salt
 * is drawn for each call. The plaintext is XORed with a key stream built from MD5 blocks, then
 * salt, check and ciphertext are joined and Base64-encoded without line breaks. bytes, md5,
 * checkValue and crypt are package-visible so the decoder can rebuild the same bytes.
 */
package com.daldara.game.common.code.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 可逆加密：以 MD5(key) 为密钥，随机盐生成 MD5 密钥流与明文异或，附校验值，输出 Base64。
 * 格式：Base64(盐 8 字节 + 校验 4 字节 + 密文)，校验为 MD5(盐 + 明文 + MD5(key)) 的前 4 字节。
 * 解密见 {@link MD5Decode}。
 */
public class MD5Encode {
    /**
     * MD5Decode splits payloads using these same sizes, so changing either one stops payloads made
     * before the change from decoding.
     */
    static final int SALT_LENGTH = 8;
    static final int CHECK_LENGTH = 4;
    private static final SecureRandom sRandom = new SecureRandom();

    public String authEncode(String text, String key) {
        if (text == null) {
            return "";
        }
        // A null key is hashed exactly like an empty one, because bytes() maps null to a
        // zero-length array.
        byte[] keyHash = md5(bytes(key));
        byte[] plain = bytes(text);
        byte[] salt = new byte[SALT_LENGTH];
        sRandom.nextBytes(salt);

        // Before Base64 the length is 12 plus the plaintext bytes; for example, 5 UTF-8 bytes give
        // 17 bytes, which encode to 24 characters.
        byte[] out = new byte[SALT_LENGTH + CHECK_LENGTH + plain.length];
        System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
        System.arraycopy(checkValue(salt, plain, keyHash), 0, out, SALT_LENGTH, CHECK_LENGTH);
        System.arraycopy(crypt(plain, keyHash, salt), 0, out, SALT_LENGTH + CHECK_LENGTH, plain.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Feeding the parts in order equals hashing their concatenation, so md5(a, b) is md5 of a
     * followed by b. Java requires every platform to provide MD5, so the catch is not expected to
     * run.
     */
    static byte[] md5(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 校验值：MD5(盐 + 明文 + 密钥哈希) 的前 CHECK_LENGTH 字节 */
    static byte[] checkValue(byte[] salt, byte[] plain, byte[] keyHash) {
        byte[] check = new byte[CHECK_LENGTH];
        System.arraycopy(md5(salt, plain, keyHash), 0, check, 0, CHECK_LENGTH);
        return check;
    }

    /** 与密钥流异或（加密解密相同）：第 i 块密钥流为 MD5(密钥哈希 + 盐 + i) */
    static byte[] crypt(byte[] data, byte[] keyHash, byte[] salt) {
        byte[] out = new byte[data.length];
        byte[] block = null;
        // Block n is fed as 4 big-endian bytes, so byte index 20 uses block 1 at position 4. Empty
        // data returns an empty array without any hashing.
        for (int i = 0; i < data.length; i++) {
            int pos = i % 16;
            if (pos == 0) {
                int n = i / 16;
                block = md5(keyHash, salt, new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
            }
            out[i] = (byte) (data[i] ^ block[pos]);
        }
        return out;
    }
}

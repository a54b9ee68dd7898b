/*
 * Checks the MD5Encode and MD5Decode round trip: text encoded under one key differs from the input
 * and decodes back with the same key, while a different key or malformed input decodes to an empty
 * string.
 */
package com.daldara.game.common.code.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void decodesWithTheSameKeyOnly() {
        String encoded = new MD5Encode().authEncode("密码pass123", "device-1");
        assertNotEquals("密码pass123", encoded);
        assertEquals("密码pass123", new MD5Decode().authcodeDecode(encoded, "device-1"));
        assertEquals("", new MD5Decode().authcodeDecode(encoded, "device-2"));
        assertEquals("", new MD5Decode().authcodeDecode("not*base64", "device-1"));
    }
}

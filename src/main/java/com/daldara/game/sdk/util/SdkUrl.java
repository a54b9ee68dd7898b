/*
 * Holds the server base address as a mutable static and joins it to a request path by plain
 * concatenation.
 */
package com.daldara.game.sdk.util;

/**
 * SDK 服务器地址
 */
public class SdkUrl {
    public static boolean DEBUG;
    /**
     * SDK 服务器地址（设置项），默认指向本机
     */
    public static String BASE_URL = "http://127.0.0.1:8787";

    /**
     * No slash is inserted, so paths must bring their own leading "/".
     */
    public static String getNewUserUrl(String path) {
        return BASE_URL + path;
    }
}

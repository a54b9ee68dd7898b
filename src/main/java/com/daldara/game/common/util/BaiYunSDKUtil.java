package com.daldara.game.common.util;

/**
 * SDK 公共常量
 */
public class BaiYunSDKUtil {
    /**
     * SDK 存储目录名
     */
    public static final String FileDirName = "DaldaRaSdk";
}

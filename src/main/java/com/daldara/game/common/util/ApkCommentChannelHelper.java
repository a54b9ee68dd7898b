/*
 * Reads the zip comment of the app's own installed package and returns it trimmed as the channel.
 * A missing comment, a blank comment or any error gives null.
 */
package com.daldara.game.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 从安装包（APK）的 zip 注释中读取渠道号
 */
public class ApkCommentChannelHelper {

    /**
     * @return 去掉首尾空白的注释；没有注释或读取失败时为 null
     */
    public static String getChannel(Context context) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getPackageCodePath());
            String comment = zipFile.getComment();
            if (comment == null) {
                return null;
            }
            comment = comment.trim();
            return TextUtils.isEmpty(comment) ? null : comment;
        } catch (Exception e) {
            return null;
        } finally {
            // The zip file is closed on every path, and a failure while closing is ignored.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

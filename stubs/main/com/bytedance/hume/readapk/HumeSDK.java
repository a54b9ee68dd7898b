// Stand-in for the ByteDance Hume ad-attribution SDK (com.bytedance.hume.readapk.HumeSDK), which reads
// the channel an ad platform wrote into the APK. There is no such channel here.
package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * 广告归因渠道（替身）：没有渠道
 */
public class HumeSDK {

    /**
     * @return ""（没有广告归因渠道）
     */
    public static String getChannel(Context context) {
        return "";
    }
}

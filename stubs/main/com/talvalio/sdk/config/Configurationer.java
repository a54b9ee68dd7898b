// Stand-in for the channel plug-in host's Configurationer (the host program is not part of this
// project): the host reads the channel's JSON config; here the host example or a test hands it in
// with setChannelConfig.
package com.talvalio.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道配置：宿主提供的 JSON 配置
 */
public class Configurationer {
    private static ChannelConf mChannelConf = new ChannelConf(new JSONObject());

    /**
     * 宿主交入渠道配置，例如 {"appid":"1001","appkey":"abc"}
     */
    public static void setChannelConfig(String json) throws JSONException {
        mChannelConf = new ChannelConf(new JSONObject(json));
    }

    public static ChannelConf getChannelConf() {
        return mChannelConf;
    }

    /**
     * 一份渠道配置
     */
    public static class ChannelConf {
        private final JSONObject mConfig;

        ChannelConf(JSONObject config) {
            mConfig = config;
        }

        /**
         * 配置中没有 key 时抛出 JSONException
         */
        public Object getValue(String key) throws JSONException {
            return mConfig.get(key);
        }
    }
}

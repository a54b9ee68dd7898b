// Stand-in for the Android_CN_OAID library's result callback (com.github.gzuliyujiang.oaid.IGetter).
package com.weltania.github.gzuliyujiang.oaid;

/**
 * OAID 获取结果回调（替身）
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}

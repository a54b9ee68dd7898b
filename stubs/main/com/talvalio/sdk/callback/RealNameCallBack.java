// Stand-in for the channel plug-in host's RealNameCallBack (the host program is not part of this project).
package com.talvalio.sdk.callback;

/**
 * 实名认证结果回调
 */
public interface RealNameCallBack {
}

// Stand-in for the channel plug-in host's ExitListener (the host program is not part of this project).
package com.talvalio.sdk.callback;

/**
 * 退出游戏回调
 */
public interface ExitListener {
}

/*
 * Attaches one lazily created floating button to the activity's content FrameLayout, or detaches
 * it. The view is kept after a hide, so the next show reuses the same instance, params and
 * position. refItemsData does nothing before the first show.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 把悬浮按钮加到当前 Activity 的内容布局上；菜单项由调用方（SdkManager.showFloatingButton）随后刷新
 */
public class FloatingViewWindow {
    private Activity mActivity;
    private FloatingView mFloatingView;

    public FloatingViewWindow(Activity activity) {
        mActivity = activity;
    }

    public void showFloatingView() {
        if (mFloatingView == null) {
            mFloatingView = new FloatingView(mActivity);
            // 移除后再加回来时沿用同一个 LayoutParams，位置不变
            mFloatingView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // The view is added only when it has no parent, so repeated shows do not throw, since a
        // view can have only one parent.
        if (mFloatingView.getParent() == null) {
            FrameLayout content = mActivity.findViewById(android.R.id.content);
            content.addView(mFloatingView);
        }
    }

    public void hideFloatingView() {
        // The view is removed from whatever parent holds it, and mFloatingView is kept for the
        // next show.
        if (mFloatingView != null && mFloatingView.getParent() != null) {
            ((ViewGroup) mFloatingView.getParent()).removeView(mFloatingView);
        }
    }

    public void refItemsData() {
        if (mFloatingView != null) {
            mFloatingView.refItemsData();
        }
    }
}

/*
 * Turns touch events on the floating button into either a drag or a tap. ACTION_DOWN records the
 * finger's screen position and the view's margins. Moves beyond the system touch slop shift those
 * margins by the finger's offset, clamped so the icon stays inside its parent. On release, a
 * dragged button snaps to the nearer side edge, while an undragged tap calls changeUserCenterShow
 * with the side the button is on.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 悬浮按钮触摸处理：拖动跟随手指，松手吸附到较近的一边，点击打开或关闭菜单
 */
public class FloatingOnTouchListener implements View.OnTouchListener {
    private FloatingView mFloatingView;
    private int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private int mDownLeft;
    private int mDownTop;
    /**
     * Once set, this stays true for the rest of the gesture, so a finger that comes back near its
     * start point still counts as a drag.
     */
    private boolean isMoved;

    public FloatingOnTouchListener(Activity activity, FloatingView view) {
        mFloatingView = view;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Parent and params are read from the floating view, not from v; before the view is
        // attached, false lets the event pass on.
        View parent = (View) mFloatingView.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatingView.getLayoutParams();
        if (parent == null || params == null) {
            return false;
        }
        // These are the largest margins that keep the whole icon inside the parent, or 0 when the
        // parent is smaller than the icon; for example, width 1080 with icon 150 gives maxX 930.
        int maxX = Math.max(0, parent.getWidth() - mFloatingView.getIconSize());
        int maxY = Math.max(0, parent.getHeight() - mFloatingView.getIconSize());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                // The start margins are kept so each move is measured from the gesture start and
                // not added up step by step.
                mDownLeft = params.leftMargin;
                mDownTop = params.topMargin;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Jitter within the slop on both axes moves nothing and keeps the gesture a tap.
                if (!isMoved && Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
                    break;
                }
                isMoved = true;
                // For example, with mDownLeft 900 and dx +200, the sum 1100 is clamped to maxX
                // 930.
                int x = Math.min(maxX, Math.max(0, mDownLeft + (int) dx));
                int y = Math.min(maxY, Math.max(0, mDownTop + (int) dy));
                mFloatingView.updateViewPosition(x, y, -1, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is picked by the icon centre against the parent midline: width 1080 and
                // icon 150 with left margin 460 give centre 535 < 540, so the left side.
                boolean left = params.leftMargin + mFloatingView.getIconSize() / 2 < parent.getWidth() / 2;
                int side = left ? FloatingView.SHOW_LEFT : FloatingView.SHOW_RIGHT;
                if (isMoved) {
                    // The button snaps horizontally to 0 or maxX and keeps its current top margin.
                    mFloatingView.updateViewPosition(left ? 0 : maxX, params.topMargin, side, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mFloatingView.changeUserCenterShow(side);
                }
                break;
            default:
                break;
        }
        // Every event is consumed so that the view keeps receiving the rest of the gesture after
        // DOWN.
        return true;
    }
}

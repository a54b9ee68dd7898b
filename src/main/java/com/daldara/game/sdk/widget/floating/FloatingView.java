/*
 * Runs a draggable floating icon for an Activity. The icon carries a red-dot badge. When idle it
 * fades and slides off its screen edge, then slides back in as a smaller "close" icon. On request
 * it opens a PopupWindow holding a row of menu items taken from the login data. Moves from outside
 * go through updateViewPosition, which shifts the view within its FrameLayout parent, tracks the
 * left or right side, and restarts or cancels the idle animation. The flags isShowPopup,
 * isStickEdge, isPlayStickEdgeAnimatorIng and mCurShowFlag are shared by the touch path, the
 * delayed handler message, the animation callbacks and the popup dismiss callback.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.FloatingItemInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatingView extends FrameLayout {
    /**
     * Side values passed as direction; updateViewPosition treats -1 as "side unchanged".
     */
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_RIGHT = 2;
    /**
     * Message code for the delayed start of the idle edge animation; at most one such message is
     * pending at a time.
     */
    private static final int HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM = 1001;
    private Activity mActivity;
    /**
     * Filled by refItemsData, or loaded lazily by refShowNewMsgTips when still null.
     */
    private List<FloatingItemInfo> mFloatingItemList;

    // 主体图标的 控件
    private FrameLayout mFlMainIconContainer;
    private ImageView mIvFloatingIcon;
    private View mRedPointView;
    /**
     * The same params object stays attached to the dot, so later changes to its leftMargin take
     * effect on the next layout even when setLayoutParams is skipped.
     */
    private FrameLayout.LayoutParams mRedPointViewParams;

    // 弹出框
    private PopupWindow mPopupWindow;
    private FrameLayout mFlPopupViewContainer;
    private LinearLayout mLlPopupView;

    // 图标的大小
    private int mFloatingIconSize;
    // 图标关闭时的大小
    private int mFloatingCloseIconSize;
    // 红点在收起图标状态下，距离左右的偏移量
    private int mRedPointViewMarginOffsetSize;
    // 红点的大小
    private int mRedPointViewSize;
    // 功能菜单之间的 间距
    private int mMenuMargin;
    // 弹出框与图标的左右间距
    private int mPopupXOffsetSize;
    // 弹出框与图标的上下间距
    private int mPopupYOffsetSize;

    // 主体图标是否是吸附在边缘的状态
    private boolean isStickEdge = false;
    // 功能菜单，是否弹出
    private boolean isShowPopup = false;
    // 当前悬浮按钮，是在左侧还是右侧
    private int mCurShowFlag = SHOW_LEFT;
    // 是否正在播放收起图标的动画
    private boolean isPlayStickEdgeAnimatorIng = false;

    /**
     * Holds the view only through a WeakReference, so a pending delayed message does not keep a
     * discarded view from being collected.
     */
    private MyHandler mHandler = new MyHandler(this);

    public FloatingView(Activity activity) {
        super(activity);
        mActivity = activity;

        mFloatingIconSize = UtilDPI.dip2px(activity, 50);
        mFloatingCloseIconSize = UtilDPI.dip2px(activity, 20.5f);
        mRedPointViewMarginOffsetSize = UtilDPI.dip2px(activity, 2);
        mRedPointViewSize = UtilDPI.dip2px(activity, 8);
        mMenuMargin = UtilDPI.dip2px(activity, 10);
        mPopupXOffsetSize = UtilDPI.dip2px(activity, 13);
        // Used both to lift the popup up over the icon and to size its side padding; e.g. if 50dp
        // is 100px and 1dp is 2px, this is 98px.
        mPopupYOffsetSize = mFloatingIconSize - UtilDPI.dip2px(activity, 1);


        mFlMainIconContainer = new FrameLayout(activity);
        addView(mFlMainIconContainer);

        mRedPointView = new View(activity);
        mRedPointView.setBackgroundResource(UtilResources.getDrawableId("br_shape_red_dot"));
        mRedPointViewParams = new FrameLayout.LayoutParams(mRedPointViewSize, mRedPointViewSize);
        mRedPointViewParams.topMargin = UtilDPI.dip2px(activity, 5);
        mRedPointView.setLayoutParams(mRedPointViewParams);
        // Start on the left side: 50dp - 2*8dp = 34dp puts the dot near the icon's right (inner)
        // edge.
        resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
        // Hidden until refShowNewMsgTips finds an item with a new message.
        mRedPointView.setVisibility(View.GONE);

        mIvFloatingIcon = new ImageView(activity);
        mIvFloatingIcon.setLayoutParams(new FrameLayout.LayoutParams(mFloatingIconSize, mFloatingIconSize));
        // Forced because isStickEdge already equals false, which would otherwise make switchIcon
        // return without setting any image.
        switchIcon(true, false);
        mFlMainIconContainer.addView(mIvFloatingIcon);
        // Added after the icon so the dot draws on top of it.
        mFlMainIconContainer.addView(mRedPointView);
        setOnTouchListener(new FloatingOnTouchListener(activity, this));

        initPop();
    }

    /**
     * Builds the popup once; showPop reuses it, only changing its background, padding, animation
     * style and offsets.
     */
    private void initPop() {
        mFlPopupViewContainer = new FrameLayout(mActivity);
        mLlPopupView = new LinearLayout(mActivity);
        mLlPopupView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llPopupViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UtilDPI.dip2px(mActivity, 48));
        mLlPopupView.setLayoutParams(llPopupViewParams);
        mFlPopupViewContainer.addView(mLlPopupView);
        // The last argument makes the window focusable, so it takes input while shown.
        mPopupWindow = new PopupWindow(mFlPopupViewContainer, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        // Lets the popup extend past the screen bounds when the icon sits near an edge.
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setTouchInterceptor(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A non-null background lets outside touches dismiss the window; a transparent one keeps
        // it invisible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /**设置弹窗关闭事件*/
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Cleared before refreshing so the badge can reappear, and before the timer so the
                // idle animation is not skipped.
                isShowPopup = false;
                refShowNewMsgTips(true);
                startStickEdgeAnim();
            }
        });

        // Clicks on the container's padding around the menu row close the popup.
        mFlPopupViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // Schedules the first idle animation 3 seconds after construction.
        startStickEdgeAnim();
    }

    public int getIconSize() {
        return mFloatingIconSize;
    }

    /**
     * Rebuilds the menu row from the current item list and then refreshes the badge.
     */
    public void refItemsData() {
        mLlPopupView.removeAllViews();
        mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        // One-based so the last item is detected: with 3 items, items 1 and 2 get a right margin
        // and item 3 does not.
        int index = 1;
        for (final FloatingItemInfo info : mFloatingItemList) {
            // A click clears the item's new-message flag, hides its bubble, refreshes the badge,
            // opens the item's link, then closes the popup.
            mLlPopupView.addView(genFloatingItemView(info, index == mFloatingItemList.size(), new OnClickListener() {
                public void onClick(View v) {
                    if (info.isHasNewMsg()) {
                        info.setHasNewMsg(false);
                        showOrHideNewMsgTips(info);
                        refShowNewMsgTips(true);
                    }
                    SDKActivity.loadUrl(mActivity, info.getLinkUrl());
                    mPopupWindow.dismiss();
                }
            }));
            index++;
        }

        refShowNewMsgTips(true);
    }

    /**
     * Inflated against mLlPopupView without attaching, so the root receives LinearLayout params
     * that the margin cast relies on.
     */
    private View genFloatingItemView(FloatingItemInfo info, boolean isEnd, OnClickListener listenner) {
        View view = LayoutInflater.from(mActivity).inflate(
                UtilResources.getLayoutId("br_floating_item_view"),
                mLlPopupView, false);
        if (!isEnd) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.rightMargin = mMenuMargin;
        }
        // The name tag is how showOrHideNewMsgTips finds this row later; with duplicate names only
        // the first matching row is found.
        view.setTag(info.getName());
        ImageView ivFloatingItemIcon = view.findViewById(UtilResources.getId("br_floatingItemIcon"));
        TextView tvFloatingItemName = view.findViewById(UtilResources.getId("br_floatingItemName"));
        View tvFloatingItemBubble = view.findViewById(UtilResources.getId("br_floatingItemBubble"));
        tvFloatingItemBubble.setVisibility(info.isHasNewMsg() ? VISIBLE : GONE);
        tvFloatingItemName.setText(info.getName());
        ImageHelper.with(mActivity).load(info.getIcon())
                .placeholder(UtilResources.getDrawableId("br_floating_menu_def_icon"))
                .error(UtilResources.getDrawableId("br_floating_menu_def_icon"))
                .into(ivFloatingItemIcon);
        // The click listener goes on the inner layout, not on the inflated root.
        View layoutView = view.findViewById(UtilResources.getId("br_floatingItemLayout"));
        layoutView.setOnClickListener(listenner);
        return view;
    }

    /**
     * Linear search of the row by name tag; stops at the first match and does nothing if no row
     * matches.
     */
    private void showOrHideNewMsgTips(FloatingItemInfo info) {
        int childCount = mLlPopupView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mLlPopupView.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && info.getName().equals(tag.toString())) {
                View tvFloatingItemBubble = view.findViewById(UtilResources.getId("br_floatingItemBubble"));
                tvFloatingItemBubble.setVisibility(info.isHasNewMsg() ? VISIBLE : GONE);
                break;
            }
        }
    }

    /**
     * Sets the badge from whether any item has a new message. When forceUpdate is false and the
     * popup is open, it also syncs every row's bubble.
     */
    private void refShowNewMsgTips(boolean forceUpdate) {
        if (mFloatingItemList == null) {
            mFloatingItemList = LoginDataContainer.getInstance().getFloatingItemList();
        }
        boolean isHasNewMsg = false;
        for (FloatingItemInfo info : mFloatingItemList) {
            if (info.isHasNewMsg()) {
                isHasNewMsg = true;
            }
            if (forceUpdate == false && isShowPopup) {
                showOrHideNewMsgTips(info);
            }
        }

        // The badge stays hidden while the menu is open, even with new messages.
        if (isShowPopup) {
            mRedPointView.setVisibility(View.GONE);
        } else {
            mRedPointView.setVisibility(isHasNewMsg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Assumes FrameLayout layout params and a FrameLayout parent. Placement is skipped if either
     * is absent.
     */
    public void updateViewPosition(int x, int y, int direction, boolean isEdge) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null && getParent() != null) {
            params.leftMargin = x;
            params.topMargin = y;
            FrameLayout parent = (FrameLayout) getParent();
            parent.updateViewLayout(this, params);
        }

        // While the menu is open, only the position changes; side, icon and animation are left as
        // they are.
        if (isShowPopup) {
            return;
        }

        // On a side change, moves the badge to the inner edge of the full icon: 34dp on the left,
        // 8dp on the right.
        if (direction != -1 && mCurShowFlag != direction) {
            mCurShowFlag = direction;
            if (mCurShowFlag == SHOW_LEFT) {
                resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
            } else {
                resetRedPointViewMargin(mRedPointViewSize);
            }
        }

        // At an edge the 3-second timer restarts. Elsewhere any running animation stops and the
        // full icon is restored at once.
        if (isEdge) {
            mCurShowFlag = direction;
            startStickEdgeAnim();
        } else {
            stopStickEdgeAnim();
            switchIcon(false);
        }
    }

    /**
     * Does nothing when the requested state equals the current one.
     */
    private void switchIcon(boolean isStickEdge) {
        switchIcon(false, isStickEdge);
    }

    /**
     * isForce skips the no-change check. The badge margin follows the icon shape. Left close icon:
     * 20.5 - 8 - 2 = 10.5dp. Right close icon: 50 - 20.5 + 2 = 31.5dp.
     */
    private void switchIcon(boolean isForce, boolean isStickEdge) {
        if (!isForce && this.isStickEdge == isStickEdge) {
            return;
        }

        if (isStickEdge) {
            if (mCurShowFlag == SHOW_LEFT) {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon_close_left"));
                resetRedPointViewMargin(mFloatingCloseIconSize - mRedPointViewSize - mRedPointViewMarginOffsetSize);
            } else {
                mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon_close_right"));
                resetRedPointViewMargin(mFloatingIconSize - mFloatingCloseIconSize + mRedPointViewMarginOffsetSize);
            }
        } else {
            mIvFloatingIcon.setImageResource(UtilResources.getDrawableId("br_floating_main_icon"));
            if (mCurShowFlag == SHOW_LEFT) {
                resetRedPointViewMargin(mFloatingIconSize - mRedPointViewSize * 2);
            } else {
                resetRedPointViewMargin(mRedPointViewSize);
            }
        }

        // Recorded only after the image and margin are updated, so the no-change check reflects
        // what is shown.
        this.isStickEdge = isStickEdge;
    }

    /**
     * Only stores the margin while the dot is GONE. The attached params object still carries it to
     * the next layout.
     */
    private void resetRedPointViewMargin(int leftMargin) {
        mRedPointViewParams.leftMargin = leftMargin;
        if (mRedPointView.getVisibility() == View.GONE) {
            return;
        }

        mRedPointView.setLayoutParams(mRedPointViewParams);
    }

    /**
     * Removes any pending message first, so repeated calls leave a single start 3 seconds after
     * the last call.
     */
    private void startStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM, 3000);
    }

    /**
     * Skips while the menu is open or an animation is already running, so overlapping timer
     * messages cannot start two sequences.
     */
    private void handlerStartStickEdgeAnim() {
        if (isShowPopup || isPlayStickEdgeAnimatorIng) {
            return;
        }

        isPlayStickEdgeAnimatorIng = true;

        // Phase one timeline: alpha goes 1.0 to 0.3 over 0-600ms, then the slide runs over
        // 600-1200ms. fillAfter holds the faded, shifted state until phase two starts.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(600);
        TranslateAnimation translateAnimation;
        // Moves the container by its own full width toward the left screen edge; the else branch
        // moves it toward the right edge.
        if (mCurShowFlag == SHOW_LEFT) {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
        }
        translateAnimation.setDuration(600);
        translateAnimation.setStartOffset(600);
        // 将两个Animation加入到AnimationSet中
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Phase two: bails out if the menu opened or stopStickEdgeAnim cleared the flag during
            // phase one. Otherwise it swaps to the close icon and slides back in over 600ms.
            // Starting it replaces the set, so the faded alpha no longer applies.
            public void onAnimationEnd(Animation animation) {
                if (isShowPopup || !isPlayStickEdgeAnimatorIng) {
                    return;
                }
                switchIcon(true);
                TranslateAnimation translateAnimation;
                if (mCurShowFlag == SHOW_LEFT) {
                    translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, -1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
                } else {
                    translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
                }
                translateAnimation.setDuration(600);
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag here lets the next scheduled message play the sequence
                        // again.
                        isPlayStickEdgeAnimatorIng = false;
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mFlMainIconContainer.startAnimation(translateAnimation);
            }
        });
        mFlMainIconContainer.startAnimation(animationSet);
    }

    /**
     * Cancels the pending start. If a sequence is running, the flag is cleared before
     * clearAnimation so any end callback of the interrupted animation returns without starting
     * phase two.
     */
    private void stopStickEdgeAnim() {
        mHandler.removeMessages(HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM);
        if (isPlayStickEdgeAnimatorIng) {
            isPlayStickEdgeAnimatorIng = false;
            mFlMainIconContainer.clearAnimation();
            mFlMainIconContainer.postInvalidate();
        }
    }

    /**
     * Opens the menu level with the icon by lifting it mPopupYOffsetSize. The padding on the icon
     * side, 49dp - 13dp = 36dp, keeps the menu row clear of the icon.
     */
    private void showPop(int direction) {
        isShowPopup = true;
        if (direction == SHOW_LEFT) {
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("br_floating_menu_bg_left"));
            mFlPopupViewContainer.setPadding(mPopupYOffsetSize - mPopupXOffsetSize, 0, 0, 0);
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("br_floating_menu_anim_style_left"));
            mPopupWindow.showAsDropDown(mFlMainIconContainer, 0, -mPopupYOffsetSize);
        } else {
            mLlPopupView.setBackgroundResource(UtilResources.getDrawableId("br_floating_menu_bg_right"));
            mFlPopupViewContainer.setPadding(0, 0, mPopupYOffsetSize - mPopupXOffsetSize, 0);
            // Measured first because the right-side x offset needs the popup width before it is
            // shown.
            mFlPopupViewContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int width = mFlPopupViewContainer.getMeasuredWidth();
            mPopupWindow.setAnimationStyle(UtilResources.getStyleId("br_floating_menu_anim_style_right"));
            // The x offset puts the popup's right edge at anchorLeft + 49dp, about the icon's
            // right edge (50dp).
            mPopupWindow.showAsDropDown(mFlMainIconContainer, -(width - mPopupYOffsetSize), -mPopupYOffsetSize);
        }
    }

    /**
     * Toggles the menu. Dismissing leaves cleanup to the dismiss listener. Opening stops the idle
     * animation, shows the full icon, then syncs the row bubbles while hiding the badge.
     */
    public void changeUserCenterShow(int direction) {
        mCurShowFlag = direction;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            stopStickEdgeAnim();
            switchIcon(false);
            showPop(direction);
            refShowNewMsgTips(false);
        }
    }

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so messages
     * run on that thread.
     */
    static class MyHandler extends Handler {
        private WeakReference<FloatingView> viewRef;

        public MyHandler(FloatingView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view may already be gone by the time a delayed message arrives, and then the
            // message is dropped.
            FloatingView view = viewRef.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case HANDLER_WHAT_KEY_START_STICK_EDGE_ANIM:
                    view.handlerStartStickEdgeAnim();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Builds the account-and-password login screen, prefills it from saved login histories loaded on a
 * worker thread, and posts credentials to the login endpoint. initViews inflates the layout, wires
 * the clickable views to onClick and starts HistoriesRunnable, which hands its result to
 * HistoriesHandler on the looper of the thread that built the view. onClick either runs
 * doLoginUser, forwards a numeric code to OnLoginTypeListener, or opens a dialog or web page. The
 * history dialog sends a chosen account back through SelectHandler. mLoginHistories is shared by
 * the worker thread, the handler and that dialog.
 */
package com.daldara.game.sdk.view.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Created with the hosting Activity, which serves as the inflation context, the dialog owner and
 * the key source for the device id.
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;

    private TextView mOneKeyRegister;
    private TextView mPhoneNumberRegister;
    private TextView mUserNameRegister;

    private Button mEnterGame;
    private EditText mEdtLoginUserName;
    private EditText mEdtLoginUserPassword;
    private TextView mBrGamePlatform;
    private TextView mtvForgetPassword;
    private ImageView mAccountListArrow;

    private MD5Encode mMd5Encode;

    private JsonObjectCoder mJsonObjectCoder;

    /**
     * Receives the "histories loaded" message (what == 1) from the worker thread; it must be
     * assigned before that thread starts.
     */
    private Handler mHandler;
    /**
     * Written by HistoriesRunnable on a background thread and stays null if loading throws; index
     * 0 is treated as the entry to prefill.
     */
    private List<LoginHistory> mLoginHistories;

    /**
     * Passed to SelectHistoriesUserDialog, which reports the picked account and password to it in
     * a Bundle.
     */
    private Handler mSelectHandler;

    private OnLoginSuccessListener mOnLoginSuccessListener;
    private OnLoginTypeListener mOnLoginTypeListener;

    private TextView mKFTips;

    private TextView mStatement;

    private TextView mUserLoginProtocol;
    private TextView mUserLoginPolicy;

    public UserLoginView(Activity activity, OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener listener) {
        super(activity);

        this.mActivity = activity;
        this.mOnLoginTypeListener = onLoginTypeListener;
        this.mOnLoginSuccessListener = listener;

        mMd5Encode = new MD5Encode();
        mJsonObjectCoder = new JsonObjectCoder();

        this.initViews();
    }

    private void initViews() {
        // Resource ids are looked up by name through UtilResources, so the layout must define
        // every id used below.
        inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);
        mBrGamePlatform = findViewById(UtilResources.getId("br_userLoginPlatform"));
        mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
        mtvForgetPassword = findViewById(UtilResources.getId("br_userLoginForgot"));
        mtvForgetPassword.setOnClickListener(this);
        mOneKeyRegister = findViewById(UtilResources.getId("br_userQuickRegister"));
        mPhoneNumberRegister = findViewById(UtilResources.getId("br_userPhoneRegister"));
        mUserNameRegister = findViewById(UtilResources.getId("br_userAccountRegister"));
        mKFTips = findViewById(UtilResources.getId("br_userLoginTipMsg"));
        mStatement = findViewById(UtilResources.getId("br_userLoginStatement"));
        mUserLoginProtocol = findViewById(UtilResources.getId("br_userLoginProtocol"));
        mUserLoginPolicy = findViewById(UtilResources.getId("br_userLoginPolicy"));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is given
        // a fixed 60x60 pixel box before it is attached above its text.
        Drawable quickLogin = getResources().getDrawable(UtilResources.getDrawableId("br_ic_fast_register_orange"));
        quickLogin.setBounds(0, 0, 60, 60);
        mOneKeyRegister.setCompoundDrawables(null, quickLogin, null, null);

        Drawable phoneLogin = getResources().getDrawable(UtilResources.getDrawableId("br_ic_phone_orange"));
        phoneLogin.setBounds(0, 0, 60, 60);
        mPhoneNumberRegister.setCompoundDrawables(null, phoneLogin, null, null);

        Drawable userNameLogin = getResources().getDrawable(UtilResources.getDrawableId("br_ic_user_name"));
        userNameLogin.setBounds(0, 0, 60, 60);
        mUserNameRegister.setCompoundDrawables(null, userNameLogin, null, null);

        // The layout's default tip text is kept when the configured tip is null or empty.
        String tips = InitDataContainer.getInstance().getLoginFbTips();
        if (!TextUtils.isEmpty(tips)) {
            mKFTips.setText(tips);
        }

        mEdtLoginUserName = findViewById(UtilResources.getId("br_userLoginAccount"));
        mEdtLoginUserPassword = findViewById(UtilResources.getId("br_userAccountPassword"));
        mEnterGame = findViewById(UtilResources.getId("br_userAccountSubmit"));
        mAccountListArrow = findViewById(UtilResources.getId("br_userAccountArrow"));

        mEnterGame.setOnClickListener(this);
        mOneKeyRegister.setOnClickListener(this);
        mPhoneNumberRegister.setOnClickListener(this);
        mUserNameRegister.setOnClickListener(this);
        mAccountListArrow.setOnClickListener(this);

        // These three views are null-checked because findViewById returns null when the inflated
        // layout lacks them.
        if (mStatement != null) {
            mStatement.setOnClickListener(this);
        }

        if (mUserLoginProtocol != null) {
            mUserLoginProtocol.setOnClickListener(this);
        }

        if (mUserLoginPolicy != null) {
            mUserLoginPolicy.setOnClickListener(this);
        }

        // Both handlers take the looper of the thread running initViews, so their dispatchMessage
        // code runs there rather than on the worker thread.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();

        // Reads stored histories off the calling thread; the result reaches the fields only
        // through mHandler.
        new Thread(new HistoriesRunnable()).start();
    }

    /**
     * Views are matched by identity; the three register entries forward the codes 1, 2 and 4
     * unchanged to mOnLoginTypeListener, and the clause entries open a dialog with a fixed title
     * and a URL from InitDataContainer.
     */
    @Override
    public void onClick(View v) {
        if (v == mEnterGame) {
            this.doLoginUser();
        } else if (v == mOneKeyRegister) {
            mOnLoginTypeListener.onLoginClickListener(1);
        } else if (v == mPhoneNumberRegister) {
            mOnLoginTypeListener.onLoginClickListener(2);
        } else if (v == mUserNameRegister) {
            mOnLoginTypeListener.onLoginClickListener(4);
        } else if (v == mAccountListArrow) {
            // The dialog gets mLoginHistories as it currently stands, which is null until the
            // background load has set it.
            new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();
        } else if (v == mStatement) {
            new UserClauseDialog(mActivity, "网络游戏行业防沉迷自律公约", InitDataContainer.getInstance().getStatementUrl()).show();
        } else if (v == mtvForgetPassword) {
            SDKActivity.loadUrl(mActivity, InitDataContainer.getInstance().getForgotPwdUrl());
        } else if (v == mUserLoginPolicy) {
            new UserClauseDialog(mActivity, "隐私政策", InitDataContainer.getInstance().getLoginPolicyUrl()).show();
        } else if (v == mUserLoginProtocol) {
            new UserClauseDialog(mActivity, "用户注册服务协议", InitDataContainer.getInstance().getLoginProtocolUrl()).show();
        }
    }

    /**
     * Validates both fields, sends the account and an encoded password to /v2/login, and passes
     * the decoded response to mOnLoginSuccessListener. If either Utils check returns false the
     * method stops with no request sent.
     */
    private void doLoginUser() {
        String account = mEdtLoginUserName.getText().toString();
        final String password = mEdtLoginUserPassword.getText().toString();
        if (!Utils.getInstance().formatUser(mActivity, account)) {
            return;
        }
        if (!Utils.getInstance().formatPass(mActivity, password)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("userName", account);
        // The plain password is never put in the map; only its authEncode output under a fixed key
        // is sent as "userTemp".
        map.put("userTemp", mMd5Encode.authEncode(password, "AUTH_KEY_PLACEHOLDER"));

        Utils.getInstance().showProgress(mActivity, "正在登录");

        String url = SdkUrl.getNewUserUrl("/v2/login");
        // The progress dialog shown just above is tied to this response handler type, which
        // receives the activity for that purpose.
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(map), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                // The body is decoded before the status code is checked, so a non-200 response is
                // still decoded even though only the generic toast follows.
                Map<String, Object> result = mJsonObjectCoder.decode(new String(content), null);
                if (statusCode == 200) {
                    // "status" is parsed from its string form; a value of 1 means success, and the
                    // listener gets the plain password typed by the user, not the encoded one.
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        mOnLoginSuccessListener.onLoginSuccess(result, password);
                    } else {
                        Utils.getInstance().toast(mActivity, result.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "登录失败，请重试");
                }
            }
        });
    }

    /**
     * Overrides dispatchMessage, so every message is treated as a selection and fills both fields
     * from the Bundle keys "account" and "password".
     */
    private class SelectHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = msg.getData();

            mEdtLoginUserName.setText(bundle.getString("account"));
            mEdtLoginUserPassword.setText(bundle.getString("password"));
        }
    }

    /**
     * An exception from LoginHistoryService is printed and swallowed, and the message is still
     * sent so the handler always runs, with mLoginHistories possibly null.
     */
    private class HistoriesRunnable implements Runnable {
        @Override
        public void run() {
            try {
                mLoginHistories = new LoginHistoryService(mActivity).getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // obtainMessage reuses a pooled Message already targeted at mHandler; what = 1 is the
            // only code HistoriesHandler acts on.
            Message message = mHandler.obtainMessage();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Overrides dispatchMessage and acts only on what == 1, registering the submit button and
     * account arrow again and then prefilling from the first history entry.
     */
    @SuppressLint("HandlerLeak")
    private class HistoriesHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                mEnterGame.setOnClickListener(UserLoginView.this);
                mAccountListArrow.setOnClickListener(UserLoginView.this);

                // An empty or null list leaves both fields as they are; otherwise the stored
                // password is decoded with the device id as key, so it only decodes on the device
                // that stored it.
                if (mLoginHistories != null && mLoginHistories.size() > 0) {
                    mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                    mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
                }
            }
        }
    }

    /**
     * Called from the HTTP response callback after a status of 1, with the full decoded response
     * map and the password as the user typed it.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> data, String password);
    }

}

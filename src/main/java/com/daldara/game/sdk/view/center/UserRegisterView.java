/*
 * One registration screen serves three modes chosen by the type passed in. Type 4 shows the
 * account fields and posts to /v2/register. Type 2 shows the phone fields with a send-code button
 * and posts to /v2/phone_register. Any other value is the one-click mode, which posts to
 * /v2/quick_register with no form fields. A reply status of 1 counts as success: the SDK's
 * registration listener gets 200 with the data as text, and the login-success listener gets the
 * whole result and the password, so the new user is logged in straight away.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面，三种注册共用：4 账号注册，2 手机注册，1 一键注册（服务器生成账号和密码）。
 * 注册成功即按登录成功处理。
 */
public class UserRegisterView extends FrameLayout {
    /**
     * Only these two types are named; type 1 and any other value fall through to the one-click
     * branch.
     */
    private static final int TYPE_PHONE = 2;
    private static final int TYPE_ACCOUNT = 4;

    private Activity mActivity;
    private int mType;
    /**
     * Called after a successful registration with the decoded reply and the password used, so
     * registration also serves as login.
     */
    private UserLoginView.OnLoginSuccessListener mOnLoginSuccessListener;

    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private EditText mEdtPasswordAgain;
    private EditText mEdtPhone;
    private EditText mEdtCode;
    private EditText mEdtPhonePassword;
    /**
     * Shown only in one-click mode, where it is filled with the account and password that the
     * server generated.
     */
    private TextView mTvQuickInfo;

    public UserRegisterView(Activity activity, int type, UserLoginView.OnLoginSuccessListener listener) {
        super(activity);
        mActivity = activity;
        mType = type;
        mOnLoginSuccessListener = listener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_user_register"), this);
        TextView title = findViewById(UtilResources.getId("br_userRegisterTitle"));
        Button submit = findViewById(UtilResources.getId("br_userRegisterSubmit"));
        mEdtAccount = findViewById(UtilResources.getId("br_userRegisterAccount"));
        mEdtPassword = findViewById(UtilResources.getId("br_userRegisterPassword"));
        mEdtPasswordAgain = findViewById(UtilResources.getId("br_userRegisterPasswordAgain"));
        mEdtPhone = findViewById(UtilResources.getId("br_userRegisterPhone"));
        mEdtCode = findViewById(UtilResources.getId("br_userRegisterCode"));
        mEdtPhonePassword = findViewById(UtilResources.getId("br_userRegisterPhonePassword"));
        mTvQuickInfo = findViewById(UtilResources.getId("br_userRegisterQuickInfo"));

        // Only the group that matches the type is made visible here; the others keep the
        // visibility set in the layout.
        if (mType == TYPE_ACCOUNT) {
            title.setText("账号注册");
            submit.setText("注册并进入游戏");
            findViewById(UtilResources.getId("br_userRegisterAccountLayout")).setVisibility(VISIBLE);
        } else if (mType == TYPE_PHONE) {
            title.setText("手机注册");
            submit.setText("注册并进入游戏");
            findViewById(UtilResources.getId("br_userRegisterPhoneLayout")).setVisibility(VISIBLE);
            findViewById(UtilResources.getId("br_userRegisterSendCode")).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPhoneCode();
                }
            });
        } else {
            // 1：一键注册
            title.setText("一键注册");
            submit.setText("一键注册");
            mTvQuickInfo.setVisibility(VISIBLE);
        }
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    /**
     * Validates the trimmed number, then asks /v2/phone_code to send a code. The server's msg is
     * toasted whatever the outcome, and nothing in the view changes.
     */
    private void sendPhoneCode() {
        String phone = mEdtPhone.getText().toString().trim();
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        Utils.getInstance().showProgress(mActivity, "正在发送验证码");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/phone_code"), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        Map<String, Object> result = new JsonObjectCoder().decode(new String(content), null);
                        Object msg = result == null ? null : result.get("msg");
                        Utils.getInstance().toast(mActivity, msg == null ? "验证码发送失败，请重试" : msg.toString());
                    }
                });
    }

    private void doRegister() {
        Utils utils = Utils.getInstance();
        Map<String, String> map = new HashMap<>();
        // Declared final so the response callback can read it. It stays null only in the one-click
        // branch, and onSuccess uses that to recognise the mode.
        final String password;
        String path;
        if (mType == TYPE_ACCOUNT) {
            String account = mEdtAccount.getText().toString().trim();
            // Passwords are not trimmed, unlike the account, phone and code, so leading and
            // trailing spaces are kept and sent.
            password = mEdtPassword.getText().toString();
            // Checks run left to right and stop at the first one that fails; in that case no
            // request is sent.
            if (!utils.formatUserName(mActivity, account) || !utils.formatPass(mActivity, password)
                    || !utils.formatPassAgain(mActivity, password, mEdtPasswordAgain.getText().toString())) {
                return;
            }
            map.put("userName", account);
            map.put("password", password);
            path = "/v2/register";
        } else if (mType == TYPE_PHONE) {
            String phone = mEdtPhone.getText().toString().trim();
            String code = mEdtCode.getText().toString().trim();
            password = mEdtPhonePassword.getText().toString();
            if (!utils.formatPhone(mActivity, phone) || !utils.formatPhoneCode(mActivity, code)
                    || !utils.formatPhonePassword(mActivity, password)) {
                return;
            }
            map.put("phone", phone);
            map.put("code", code);
            map.put("password", password);
            path = "/v2/phone_register";
        } else {
            // One-click mode sends only the common parameters, because map stays empty.
            password = null;
            path = "/v2/quick_register";
        }

        utils.showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl(path), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        Map<String, Object> result = new JsonObjectCoder().decode(new String(content), null);
                        // A missing status, or one that is not "1" as text, counts as failure. The
                        // server's msg or a default is toasted, and neither listener is called.
                        if (result == null || !"1".equals(String.valueOf(result.get("status")))) {
                            Object msg = result == null ? null : result.get("msg");
                            Utils.getInstance().toast(mActivity, msg == null ? "注册失败，请重试" : msg.toString());
                            return;
                        }
                        Object data = result.get("data");
                        String loginPassword = password;
                        // The one-click fields are read only when data is an org.json JSONObject;
                        // otherwise loginPassword stays null. optString gives "" for an absent
                        // key, so a reply without a password logs in with "".
                        if (password == null && data instanceof JSONObject) {
                            // 一键注册：账号和密码由服务器生成，展示给玩家
                            JSONObject json = (JSONObject) data;
                            loginPassword = json.optString("password");
                            String info = "账号：" + json.optString("account") + "\n密码：" + loginPassword;
                            mTvQuickInfo.setText(info);
                            Utils.getInstance().toast(mActivity, "注册成功，请牢记\n" + info);
                        }
                        // getOnRegListener is used without a null check, so a registration
                        // listener must be set on the SDK before registering; it receives 200 and
                        // the data as text.
                        SdkManager.defaultSDK().getOnRegListener().callBack(200, String.valueOf(data));
                        // The login-success listener is called last, after any one-click account
                        // details have been shown.
                        mOnLoginSuccessListener.onLoginSuccess(result, loginPassword);
                    }
                });
    }
}

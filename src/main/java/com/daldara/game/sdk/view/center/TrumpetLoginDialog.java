/*
 * Shows a dialog listing the current user's trumpet entries fetched from the server, and lets the
 * user add one, rename one in place, log in as one, or switch accounts. Listing, adding, renaming
 * and logging in each post to a user endpoint through TwitterRestClient. Each response handler
 * parses a JSON body whose status must equal 1; otherwise it throws the server msg into its own
 * onFailure, and results reach the UI thread through Worker. TrumpetListAdapter owns the list and
 * toggles the empty and loaded views handed to it in initView, while each row's TrumpetHolder
 * reports clicks through the shared OnTrumpetActionCallback. A successful login stores the trumpet
 * token, reports the result through the SDK listener and finishes the host activity.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetLoginDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = TrumpetLoginDialog.class.getSimpleName();
    private final Activity mActivity;
    private LinearLayout regLayout;
    private final AutoLoginView.OnSwitchAccountListener switchAccount;
    private LinearLayout descLayout;
    private TextView username;
    private TextView logout;
    private TextView add;
    private EditText input;
    private TextView register;
    private ListView accounts;
    private TextView stateView;
    private TrumpetListAdapter trumpetAdapter;
    /**
     * This one callback is shared by every row. It wraps login and update so that any exception
     * thrown while building a request becomes a failure toast instead of escaping the click
     * handler.
     */
    private final OnTrumpetActionCallback actionCallback = new OnTrumpetActionCallback() {
        // Holds the row currently in edit mode, so at most one row is edited at a time. It is null
        // until the first edit.
        private TrumpetListAdapter.TrumpetHolder editHolder;

        @Override
        public void onTrumpetLogin(Trumpet trumpet, View v) {
            try {
                TrumpetLoginDialog.this.onTrumpetLogin(trumpet);
            } catch (Throwable th) {
                th.printStackTrace();
                Utils.getInstance().toast(mActivity, "\u767b\u5f55\u5931\u8d25");
            }
        }

        @Override
        public void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder trumpetHolder) {
            // Opening a second row puts the previous one back in display mode with its buttons
            // re-enabled. Opening the same row again does nothing extra.
            if (this.editHolder != null && this.editHolder != trumpetHolder) {
                this.editHolder.restoreItem();
            }
            this.editHolder = trumpetHolder;
        }

        @Override
        public void onTrumpetUpdate(final Trumpet trumpet, final String remark,
                                    final TrumpetListAdapter.TrumpetHolder trumpetHolder) {
            try {
                TrumpetLoginDialog.this.onTrumpetUpdate(trumpet, remark, trumpetHolder);
            } catch (Throwable th) {
                th.printStackTrace();
                Utils.getInstance().toast(mActivity, "\u4fee\u6539\u5931\u8d25");
            }
        }
    };

    public TrumpetLoginDialog(Activity activity, AutoLoginView.OnSwitchAccountListener switchAccountListener) {
        super(activity, UtilResources.getStyleId("br_dialog_trumpet_login"));
        this.switchAccount = switchAccountListener;
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        setContentView(View.inflate(this.mActivity, UtilResources.getLayoutId("br_trumpet_login"), null));
        // The width comes from UtilDPI for 400 and is applied with setAttributes so the window
        // picks up the new value.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = UtilDPI.getInt(this.mActivity, 400);
        getWindow().setAttributes(attributes);
        // With both flags false, neither outside touches nor the back key close the dialog. It
        // closes only through the switch button or a successful login.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.username = findViewById(UtilResources.getId("br_trumpetLoginAccount"));
        this.logout = findViewById(UtilResources.getId("br_trumpetLoginSwitch"));
        this.descLayout = findViewById(UtilResources.getId("br_trumpetLoginDescribe"));
        this.add = findViewById(UtilResources.getId("br_trumpetLoginAdd"));
        this.regLayout = findViewById(UtilResources.getId("br_trumpetLoginAddLayout"));
        this.input = findViewById(UtilResources.getId("br_trumpetLoginInput"));
        this.register = findViewById(UtilResources.getId("br_trumpetLoginRegister"));
        this.accounts = findViewById(UtilResources.getId("br_trumpetLoginAccounts"));
        this.stateView = findViewById(UtilResources.getId("br_trumpetLoginLoading"));
        this.logout.setOnClickListener(this);
        this.add.setOnClickListener(this);
        this.register.setOnClickListener(this);
        // The header shows the account currently stored in UserCookies.
        this.username.setText(UserCookies.getInstance(this.mActivity).getAccount());
        this.accounts.setAdapter(this.trumpetAdapter = new TrumpetListAdapter(this.mActivity));
        // stateView is shown while the list is empty, and the account list and description layout
        // are shown when it isn't.
        this.trumpetAdapter.setStateView(this.stateView, this.accounts, this.descLayout);
        this.trumpetAdapter.setTrumpetAction(this.actionCallback);
        // The first fetch starts during construction, before show() is called.
        onTrumpetListRequest();
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name through UtilResources on every click rather than cached.
        if (view.getId() == UtilResources.getId("br_trumpetLoginAdd")) {
            toggleRegLayout();
        } else if (view.getId() == UtilResources.getId("br_trumpetLoginRegister")) {
            onRegisterTrumpet();
        } else if (view.getId() == UtilResources.getId("br_trumpetLoginSwitch")) {
            // The listener is told first, then the dialog closes.
            this.switchAccount.onSwitchAccountListener();
            dismiss();
        } else if (view.getId() == UtilResources.getId("br_trumpetLoginLoading")) {
            this.stateView.setOnClickListener(null);
            this.stateView.setText("\u52a0\u8f7d\u4e2d");
            onTrumpetListRequest();
        }
    }

    private void toggleRegLayout() {
        // Closing the add form clears its input. Opening it is refused once the limit is reached,
        // and otherwise focuses the input.
        if (this.regLayout.getVisibility() == View.VISIBLE) {
            this.regLayout.setVisibility(View.GONE);
            this.descLayout.setVisibility(View.VISIBLE);
            this.input.setText("");
        } else if (!isTrumpetsMax()) {
            this.descLayout.setVisibility(View.GONE);
            this.regLayout.setVisibility(View.VISIBLE);
            this.input.requestFocus();
        }
    }

    private boolean isTrumpetsMax() {
        // With 9 entries this returns false; with 10 or more it shows a toast and returns true.
        if (this.trumpetAdapter.getCount() < 10) {
            return false;
        }
        Utils.getInstance().toast(this.mActivity,
                "\u5c0f\u53f7\u6570\u91cf\u5df2\u8fbe10\u4e2a\uff0c\u65e0\u6cd5\u7ee7\u7eed\u521b\u5efa");
        return true;
    }

    private boolean isValidRemark(String remark) {
        // Accepts one or more ASCII letters, digits or characters in U+4E00 to U+9FA5. For example
        // "abc12" passes, while "" or "a b" fails and shows a toast.
        if (!TextUtils.isEmpty(remark) && remark.matches("^[0-9A-Za-z\u4e00-\u9fa5]+$")) {
            return true;
        }
        Utils.getInstance().toast(this.mActivity, "\u5c0f\u53f7\u53ea\u80fd\u7531\u5b57\u6bcd\u3001\u6570\u5b57\u3001\u6c49\u5b57\u7ec4\u6210");
        return false;
    }

    /**
     * Locks the add form while a request is in flight and swaps the button text. Both the success
     * and failure paths of onRegisterTrumpet call this again with true.
     */
    private void setRegisterTrumpetEnable(boolean enabled) {
        this.input.setEnabled(enabled);
        this.register.setEnabled(enabled);
        this.register.setText(enabled ? "\u786e\u8ba4\u6dfb\u52a0" : "\u6b63\u5728\u63d0\u4ea4");
    }

    private void onTrumpetListRequest() {
        // The list request carries only the common params from NewFetchSdkUrlParams, since the
        // extra map is null.
        String newUserUrl = SdkUrl.getNewUserUrl("/v2/user/trumpet_list");
        TwitterRestClient.post(newUserUrl, new NewFetchSdkUrlParams(this.mActivity).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error) {
                        // On failure a retry message is put on the state view and the view becomes
                        // clickable. This also runs when onSuccess rethrows.
                        Log.e(TAG, "onFailure.response: " + new String(content));
                        error.printStackTrace();
                        setStateView("\u83b7\u53d6\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        try {
                            JSONObject response = new JSONObject(new String(content));
                            if (response.getInt("status") == 1) {
                                JSONArray data = response.getJSONArray("data");
                                List<Trumpet> trumpets = new ArrayList<>();
                                // Entries missing trumpetToken or remark fail to parse and are
                                // skipped, so the list can be shorter than the array.
                                for (int i = 0; i < data.length(); i++) {
                                    try {
                                        trumpets.add(new Trumpet(data.getJSONObject(i)));
                                    } catch (JSONException e) {
                                    }
                                }
                                // Adapter changes touch views, so they are posted to the UI
                                // thread.
                                mActivity.runOnUiThread(new Worker() {

                                    @Override
                                    protected void onCalling() throws Throwable {
                                        trumpetAdapter.setTrumpetData(trumpets);
                                    }
                                });
                                return;
                            }
                            // Any status other than 1, or a missing status field, becomes an
                            // exception carrying the server msg and is routed to onFailure.
                            throw new IllegalStateException(response.getString("msg"));
                        } catch (Throwable th) {
                            onFailure(statusCode, headers, content, th);
                        }
                    }

                    private void setStateView(final String text) {
                        mActivity.runOnUiThread(new Worker() {

                            @Override
                            public void onCalling() throws Throwable {
                                stateView.setOnClickListener(TrumpetLoginDialog.this);
                                stateView.setText(text);
                            }
                        });
                    }
                });
    }

    private void onRegisterTrumpet() {
        final String remark = String.valueOf(this.input.getText());
        // The limit is checked again at submit time, then the remark; each guard shows its own
        // toast on failure.
        if (!isTrumpetsMax() && isValidRemark(remark)) {
            // The form is disabled before posting so a second tap can't send the same remark
            // twice. setAddResult re-enables it.
            setRegisterTrumpetEnable(false);
            Map<String, String> params = new HashMap<>();
            params.put("remark", remark);
            String newUserUrl = SdkUrl.getNewUserUrl("/v2/user/trumpet_add");
            TwitterRestClient.post(newUserUrl, new NewFetchSdkUrlParams(this.mActivity).fetchParams(params),
                    new SdkAsyncHttpStandardResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error) {
                            Log.e(TAG, "onFailure.response: " + new String(content));
                            try {
                                // The toast shows the server's msg if the body is JSON with a msg
                                // field, and a fixed fallback otherwise.
                                setAddResult(new JSONObject(new String(content)).getString("msg"));
                            } catch (Throwable e) {
                                setAddResult("\u5c0f\u53f7\u521b\u5efa\u5931\u8d25");
                            }
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                            try {
                                JSONObject response = new JSONObject(new String(content));
                                Log.e(TAG, response.toString());
                                if (response.getInt("status") == 1) {
                                    // The new entry comes back in data and is built the same way
                                    // as list entries.
                                    setAddResult(new Trumpet(response.getJSONObject("data")));
                                    return;
                                }
                                throw new IllegalStateException(response.getString("msg"));
                            } catch (Throwable th) {
                                onFailure(statusCode, headers, content, th);
                            }
                        }

                        // Takes either a String, which is toasted, or the added Trumpet. On
                        // success the entry goes to the top of the list, and toggleRegLayout
                        // closes the still-open form and clears its input.
                        private void setAddResult(final Object result) {
                            mActivity.runOnUiThread(new Worker() {

                                @Override
                                public void onCalling() throws Throwable {
                                    if (result instanceof String) {
                                        Utils.getInstance().toast(mActivity, (String) result);
                                    } else {
                                        trumpetAdapter.addTrumpetData((Trumpet) result);
                                        toggleRegLayout();
                                    }
                                    setRegisterTrumpetEnable(true);
                                }
                            });
                        }
                    });
        }
    }

    private void onTrumpetUpdate(final Trumpet trumpet, final String remark,
                                 final TrumpetListAdapter.TrumpetHolder trumpetHolder) {
        // An invalid remark undoes the row's submitting state at once, because
        // TrumpetHolder.onClick already disabled the submit button before calling here.
        if (!isValidRemark(remark)) {
            trumpetHolder.restoreBtn();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The entry is identified by its token, with the new remark sent alongside.
        params.put("mTrumpetToken", trumpet.trumpetToken);
        params.put("remark", remark);
        String newUserUrl = SdkUrl.getNewUserUrl("/v2/user/trumpet_update");
        TwitterRestClient.post(newUserUrl, new NewFetchSdkUrlParams(this.mActivity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error) {
                        Log.e(TAG, "onFailure.response: " + new String(content));
                        try {
                            setUpdateResult(new JSONObject(new String(content)).getString("msg"));
                        } catch (Throwable e) {
                            setUpdateResult("\u5c0f\u53f7\u66f4\u65b0\u5931\u8d25");
                        }
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        try {
                            JSONObject response = new JSONObject(new String(content));
                            Log.e(TAG, response.toString());
                            if (response.getInt("status") == 1) {
                                // This is the same instance held in the adapter list, so setting
                                // remark here updates the list without a reload.
                                trumpet.remark = remark;
                                setUpdateResult(trumpet);
                                return;
                            }
                            throw new IllegalStateException(response.getString("msg"));
                        } catch (Throwable th) {
                            onFailure(statusCode, headers, content, th);
                        }
                    }

                    // A String is toasted and the row stays in edit mode. A Trumpet rebinds the
                    // row, which also returns it to display mode. The submit button is restored
                    // either way.
                    private void setUpdateResult(final Object result) {
                        mActivity.runOnUiThread(new Worker() {

                            @Override
                            public void onCalling() throws Throwable {
                                if (result instanceof String) {
                                    Utils.getInstance().toast(mActivity, (String) result);
                                } else {
                                    trumpetHolder.setTrumpet((Trumpet) result);
                                }
                                trumpetHolder.restoreBtn();
                            }
                        });
                    }
                });
    }

    /**
     * Login posts the entry's token. Unlike add and update, no button is disabled while the
     * request runs.
     */
    private void onTrumpetLogin(Trumpet trumpet) {
        Map<String, String> params = new HashMap<>();
        params.put("mTrumpetToken", trumpet.trumpetToken);
        String newUserUrl = SdkUrl.getNewUserUrl("/v2/user/trumpet_enter");
        TwitterRestClient.post(newUserUrl, new NewFetchSdkUrlParams(this.mActivity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error) {
                        try {
                            Log.e(TAG, "onFailure.response: " + new String(content));
                            setEnterResult(new JSONObject(new String(content)).getString("msg"));
                        } catch (Throwable e) {
                            setEnterResult("\u5c0f\u53f7\u767b\u5f55\u5931\u8d25");
                        }
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        try {
                            JSONObject response = new JSONObject(new String(content));
                            // The response carries login tokens, so only the status is logged
                            Log.e(TAG, "trumpet_enter status: " + response.optInt("status"));
                            if (response.getInt("status") == 1) {
                                setEnterResult(response.getJSONObject("data"));
                                return;
                            }
                            throw new IllegalStateException(response.getString("msg"));
                        } catch (Throwable th) {
                            onFailure(statusCode, headers, content, th);
                        }
                    }
                });
    }

    /**
     * Runs on the UI thread. A String is a message to toast, and a JSONObject is the successful
     * login data.
     */
    private void setEnterResult(final Object result) {
        mActivity.runOnUiThread(new Worker() {

            @Override
            public void onCalling() throws Throwable {
                if (result instanceof String) {
                    Utils.getInstance().toast(mActivity, (String) result);
                    return;
                }
                JSONObject data = (JSONObject) result;
                // All three fields (trumpetToken, openId, token) are read before dismiss. A
                // missing key therefore throws into onFailure and leaves the dialog open with a
                // fallback toast.
                String trumpetToken = data.getString("trumpetToken");
                LoginDataContainer.getInstance().setTrumpetToken(trumpetToken);
                // Builds the result handed to the login listener: a fixed msg, plus userId taken
                // from openId, plus token.
                String loginResult = new JSONObject().put("msg", "\u767b\u5f55\u6210\u529f").put("userId", data.getString("openId")).put("token", data.getString("token")).toString();
                // The dialog is dismissed before the listener is called with code 210, and the
                // host activity is finished after that.
                dismiss();
                SdkManager.defaultSDK().getOnTrumpetLoginListener().callBack(210, loginResult);
                mActivity.finish();
            }

            @Override
            protected void onFailure(Throwable th) {
                th.printStackTrace();
                setEnterResult("\u5c0f\u53f7\u767b\u5f55\u5931\u8d25");
            }
        });
    }

    /**
     * Edit tells the dialog which row opened its editor. Login carries the row's entry. Update
     * carries the entry, the typed remark and the row to restore afterwards.
     */
    public interface OnTrumpetActionCallback {

        void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder trumpetHolder);

        void onTrumpetLogin(Trumpet trumpet, View view);

        void onTrumpetUpdate(Trumpet trumpet, String remark, TrumpetListAdapter.TrumpetHolder trumpetHolder);
    }

    /**
     * Keeps its own list and overrides getCount, getItem and getItemId, so the ArrayAdapter's
     * internal storage stays empty.
     */
    private static class TrumpetListAdapter extends ArrayAdapter<Trumpet> {

        private final List<Trumpet> trumpetList = new ArrayList<>();
        private OnTrumpetActionCallback actionCallback;
        private TextView loading;
        private View[] showViews;

        /**
         * Binds one row: a display layout with name, pen and login button, and an edit layout with
         * input, cancel and submit.
         */
        private static class TrumpetHolder implements View.OnClickListener {

            OnTrumpetActionCallback actionCallback;
            Trumpet trumpetData;
            View showLayout;
            View editLayout;
            TextView trumpet;
            View pen;
            TextView login;
            EditText input;
            TextView cancel;
            TextView submit;

            TrumpetHolder(View view) {
                this.showLayout = view.findViewById(UtilResources.getId("br_itemTrumpetLayout"));
                this.editLayout = view.findViewById(UtilResources.getId("br_itemTrumpetEditor"));
                this.trumpet = view.findViewById(UtilResources.getId("br_itemTrumpetName"));
                this.pen = view.findViewById(UtilResources.getId("br_itemTrumpetEdit"));
                this.login = view.findViewById(UtilResources.getId("br_itemTrumpetLogin"));
                this.input = view.findViewById(UtilResources.getId("br_itemTrumpetInput"));
                this.cancel = view.findViewById(UtilResources.getId("br_itemTrumpetCancel"));
                this.submit = view.findViewById(UtilResources.getId("br_itemTrumpetSubmit"));
            }

            /**
             * Rebinding resets the row to display mode and overwrites the input with the stored
             * remark. An unfinished edit is lost whenever the row is recycled or rendered again.
             */
            void setTrumpet(Trumpet trumpet) {
                this.trumpetData = trumpet;
                this.trumpet.setText(trumpet.remark);
                this.trumpet.setOnClickListener(this);
                this.pen.setOnClickListener(this);
                this.login.setOnClickListener(this);
                this.input.setText(trumpet.remark);
                this.cancel.setOnClickListener(this);
                this.submit.setOnClickListener(this);
                showAndHideItem(this.showLayout, this.editLayout);
            }

            private void showAndHideItem(View shown, View hidden) {
                shown.setVisibility(View.VISIBLE);
                hidden.setVisibility(View.GONE);
                // Focus is only requested when switching into edit mode.
                if (shown == this.editLayout) {
                    this.input.requestFocus();
                }
            }

            void setTrumpetAction(OnTrumpetActionCallback onTrumpetActionCallback) {
                this.actionCallback = onTrumpetActionCallback;
            }

            @Override
            public void onClick(View view) {
                // Tapping either the name or the pen icon opens the editor.
                if (view.getId() == UtilResources.getId("br_itemTrumpetName") || view.getId() == UtilResources.getId("br_itemTrumpetEdit")) {
                    showAndHideItem(this.editLayout, this.showLayout);
                    this.actionCallback.onTrumpetEdit(this);
                } else if (view.getId() == UtilResources.getId("br_itemTrumpetLogin")) {
                    this.actionCallback.onTrumpetLogin(this.trumpetData, view);
                } else if (view.getId() == UtilResources.getId("br_itemTrumpetCancel")) {
                    // Cancel discards typed text by restoring the stored remark.
                    this.input.setText(this.trumpetData.remark);
                    showAndHideItem(this.showLayout, this.editLayout);
                } else if (view.getId() == UtilResources.getId("br_itemTrumpetSubmit")) {
                    // The button is locked before the callback so a second tap can't resubmit. The
                    // dialog's update path is responsible for calling restoreBtn.
                    submitBtn();
                    String remark = String.valueOf(this.input.getText());
                    this.actionCallback.onTrumpetUpdate(this.trumpetData, remark, this);
                }
            }

            void submitBtn() {
                this.cancel.setVisibility(View.GONE);
                this.submit.setText("\u6b63\u5728\u63d0\u4ea4");
                this.submit.setEnabled(false);
            }

            void restoreBtn() {
                this.cancel.setVisibility(View.VISIBLE);
                this.submit.setText("\u63d0\u4ea4");
                this.submit.setEnabled(true);
            }

            /**
             * Called when another row starts editing; it leaves the input text as typed.
             */
            void restoreItem() {
                showAndHideItem(this.showLayout, this.editLayout);
                restoreBtn();
            }
        }

        TrumpetListAdapter(Context context) {
            // The layout id passed to super is the same row layout that getView inflates.
            super(context, UtilResources.getLayoutId("br_item_user_trumpet"));
        }

        @Override
        public int getCount() {
            return this.trumpetList.size();
        }

        @Override
        public Trumpet getItem(int position) {
            return this.trumpetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            TrumpetHolder trumpetHolder;
            // A holder is created once per inflated row and kept in the view tag, so recycled rows
            // reuse it.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(UtilResources.getLayoutId("br_item_user_trumpet"), viewGroup, false);
                trumpetHolder = new TrumpetHolder(view);
                view.setTag(trumpetHolder);
            } else {
                trumpetHolder = (TrumpetHolder) view.getTag();
            }
            // The action and data are rebound on every call because a recycled row may have shown
            // a different entry.
            trumpetHolder.setTrumpetAction(this.actionCallback);
            trumpetHolder.setTrumpet(this.trumpetList.get(position));
            return view;
        }

        void setTrumpetAction(OnTrumpetActionCallback onTrumpetActionCallback) {
            this.actionCallback = onTrumpetActionCallback;
        }

        /**
         * setStateView must have been called first, or the loading view and the shown views are
         * null.
         */
        void setTrumpetData(List<Trumpet> list) {
            this.trumpetList.clear();
            this.trumpetList.addAll(list);
            checkTrumpetListState();
            notifyDataSetChanged();
        }

        void addTrumpetData(Trumpet trumpet) {
            // New entries go to position 0, the front of the list.
            this.trumpetList.add(0, trumpet);
            checkTrumpetListState();
            notifyDataSetChanged();
        }

        /**
         * An empty list shows the state view with the empty message and hides the list and
         * description. A non-empty list does the reverse and shows the loaded message.
         */
        private void checkTrumpetListState() {
            boolean hasTrumpets = !this.trumpetList.isEmpty();
            this.loading.setVisibility(hasTrumpets ? View.GONE : View.VISIBLE);
            for (View view : this.showViews) {
                view.setVisibility(hasTrumpets ? View.VISIBLE : View.GONE);
            }
            this.loading.setText(hasTrumpets ? "\u5c0f\u53f7\u83b7\u53d6\u6210\u529f" : "\u6ca1\u6709\u76f8\u5173\u5c0f\u53f7");
        }

        /**
         * The views passed here are always toggled opposite to loading.
         */
        void setStateView(TextView loading, View... showViews) {
            this.loading = loading;
            this.showViews = showViews;
        }
    }

    static class Trumpet {

        String remark;
        String trumpetToken;

        public Trumpet() {
        }

        /**
         * Both keys are required; getString throws JSONException if either is absent.
         */
        public Trumpet(JSONObject json) throws JSONException {
            this.trumpetToken = json.getString("trumpetToken");
            this.remark = json.getString("remark");
        }
    }

    /**
     * A Runnable for runOnUiThread that routes any Throwable from onCalling to onFailure, which by
     * default ignores it. setEnterResult's worker overrides it to show a toast.
     */
    public static abstract class Worker implements Runnable {

        public final void run() {
            try {
                onCalling();
            } catch (Throwable th) {
                onFailure(th);
            }
        }

        protected abstract void onCalling() throws Throwable;

        protected void onFailure(Throwable th) {
        }
    }
}

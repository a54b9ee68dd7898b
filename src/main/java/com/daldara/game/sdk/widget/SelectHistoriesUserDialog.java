/*
 * Dialog listing saved login accounts. Tapping a row decodes that account's stored password with
 * the device id as key, sends both to the caller's Handler in a Bundle under "account" and
 * "password", then closes. With a null or empty list, the list view is hidden, an empty-state view
 * is shown instead, and no click handler is set. The Handler is the only channel back to the
 * caller.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史账号列表：选中后通过 Handler 发回账号和解密后的密码
 */
public class SelectHistoriesUserDialog extends Dialog {
    private Activity mActivity;
    private Handler mHandler;
    private List<LoginHistory> mHistories;

    public SelectHistoriesUserDialog(Activity activity, Handler handler, List<LoginHistory> histories) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mActivity = activity;
        mHandler = handler;
        mHistories = histories;
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_select_histories"), null));
        ListView listView = findViewById(UtilResources.getId("br_selectHistoriesList"));
        if (histories == null || histories.isEmpty()) {
            listView.setVisibility(View.GONE);
            findViewById(UtilResources.getId("br_selectHistoriesEmpty")).setVisibility(View.VISIBLE);
            return;
        }
        // Account names are copied in the same order as histories, so an adapter position maps
        // directly to mHistories.get(position).
        List<String> accounts = new ArrayList<>();
        for (LoginHistory history : histories) {
            accounts.add(history.getAccount());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, accounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginHistory history = mHistories.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("account", history.getAccount());
                // The device id is the decode key, so a password stored under another key decodes
                // to an empty string, as the cipher test shows, rather than throwing.
                bundle.putString("password", new MD5Decode().authcodeDecode(history.getPassword(),
                        Utils.getInstance().getDeviceId(mActivity)));
                // The message comes from this Handler with what and args left at their defaults,
                // so the receiver reads only the data Bundle.
                Message message = mHandler.obtainMessage();
                message.setData(bundle);
                mHandler.sendMessage(message);
                // Dismissed after sending, so one tap delivers exactly one message.
                dismiss();
            }
        });
    }
}

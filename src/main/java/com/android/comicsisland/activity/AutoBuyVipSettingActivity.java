/*
 * Manages auto-renewing monthly VIP channels. onCreate wires a RecyclerView to AutoBuyAdapter and
 * calls loadChannels, whose response fills the list or shows the empty view with an open-VIP link.
 * Tapping a row's state control either confirms and cancels a signed channel or opens the VIP
 * order screen. Cancelling runs showLoading, the cancel request, then handleCancelResponse, which
 * marks the item unsigned, refreshes its row and shows the empty view once no signed channel is
 * left. loadingDialog is shared by showLoading, dismissLoading and onDestroy.
 */
package com.android.comicsisland.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.AutoBuyAdapter;
import com.android.comicsisland.bean.AutoBuyChannelBean;
import com.android.comicsisland.tools.LoadingProgressDialog;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DialogUtil;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.TextTipDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 自动续费包月VIP设置界面
 */
public class AutoBuyVipSettingActivity extends BaseActivity {
    private DatabaseHelper databaseHelper;
    private Button backButton;

    private RecyclerView recyclerView;
    private AutoBuyAdapter adapter;
    private ProgressDialog loadingDialog;
    private View emptyView;
    private TextView openVipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autobuyvip_setting);

        databaseHelper = DatabaseHelper.getInstance(AutoBuyVipSettingActivity.this);
        databaseHelper.open();

        recyclerView = (RecyclerView)findViewById(R.id.support_recyclerview);
        adapter = new AutoBuyAdapter(R.layout.layout_autobuyvip_item);
        // Clicks on each item's state view go to stateClickListener.
        adapter.addChildClickListener(R.id.autobuyVipChannel_state, stateClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        emptyView = findViewById(R.id.autobuyVipChannel_emptyLay);
        openVipView = (TextView)findViewById(R.id.autobuyVipChannel_openVip);
        loadChannels();
    }

    public void loadChannels() {
        ApiClient.getAutoBuyChannels(this, AppConfig.UserInfo2.uid,
                new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        handleChannelsResponse(response);
                    }
                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        // A failed request shows the empty view.
                        showEmptyView();
                    }
                }
        );
    }

    public void handleChannelsResponse(String response) {
        // Only code "200" is handled; any other code leaves the list and the empty view as they
        // are.
        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
            Type type = new TypeToken<List<AutoBuyChannelBean>>() {}.getType();
            // The info field is parsed as a JSON list of AutoBuyChannelBean. A null result shows
            // the empty view, while an empty list is still set and hides it.
            List<AutoBuyChannelBean> listBean = (List<AutoBuyChannelBean>)
                    JsonParser.fromJson(CommonUtils.getJsonValue(response, "info"), type);
            if (null != listBean) {
                emptyView.setVisibility(View.GONE);
                adapter.setNewData(listBean);
            } else {
                showEmptyView();
            }
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // The listener is set again on each call, and it opens the order screen with no channel.
        openVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openVip(null);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The row position is read from the tag of the clicked view.
            int position = (Integer)v.getTag();
            AutoBuyChannelBean bean = adapter.getItem(position);
            if (null != bean) {
                // Signed channels ask before cancelling; unsigned ones go to the VIP order screen.
                if (bean.isSigned()) {
                    confirmCancelSign(bean, position);
                } else {
                    openVip(bean);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public void confirmCancelSign(final AutoBuyChannelBean bean, final int position) {
        final TextTipDialog dialog = new TextTipDialog(this);
        dialog.setTitle(getResources().getString(R.string.auto_buy_monthVip_cancel));
        dialog.setContent(getResources().getString(R.string.auto_buy_monthVipCancelInfo));
        dialog.setOkBtnText(getResources().getString(R.string.sureCancel));
        dialog.setCancelBtnText(getResources().getString(R.string.clickError));
        // The cancel button only closes the dialog; OK closes it and then starts the cancel
        // request.
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                cancelSign(bean, position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialog.show();
    }

    public void openVip(AutoBuyChannelBean bean) {
        // Starts the VIP order screen with "1" and false, then closes this one.
        OrderVipActivity.start(this, "1", false);
        finish();
    }

    public void cancelSign(AutoBuyChannelBean bean, final int position) {
        // The loading dialog stays up until either callback dismisses it.
        showLoading();
        ApiClient.cancelAutoBuy(this, AppConfig.UserInfo2.uid, bean.getChannelId(),
                new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        handleCancelResponse(response, position);
                    }
                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        dismissLoading();
                    }
                }
        );
    }

    public void showLoading() {
        // Skipped while finishing, so no dialog is attached to a window that is going away; each
        // call builds a new dialog into the field.
        if (!isFinishing()) {
            loadingDialog = new LoadingProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        DialogUtil.dismiss(loadingDialog);
    }

    public void handleCancelResponse(String response, int position) {
        // The dialog is closed before the code is checked, so it goes away on success and error
        // codes alike.
        dismissLoading();
        if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
            emptyView.setVisibility(View.GONE);
            if (null != adapter && null != adapter.getItem(position)) {
                // Adapter positions count a header row when one exists, so the notified index is
                // shifted: data position 2 with a header refreshes adapter item 3, and without one
                // item 2.
                boolean hasHeader = (null != adapter.getHeaderLayout());
                adapter.getItem(position).updateSigned(false);
                adapter.notifyItemChanged(position + (hasHeader ? 1 : 0));
                // After the change, the whole list is checked for any channel that is still
                // signed.
                updateEmptyState(adapter.getData());
            }
            ToastUtils.show(this,
                    getResources().getString(R.string.auto_buy_monthVip_cancel_suc));
        } else {
            // On any other code the server's code_msg is shown.
            ToastUtils.show(this, CommonUtils.getJsonValue(response, "code_msg"));
        }
    }

    /**
     * Shows the empty view when the list is null, empty or has no signed item; for example signed
     * states [false, false] show it and [false, true] do not. It never hides the view.
     */
    public void updateEmptyState(List<AutoBuyChannelBean> beans) {
        boolean hasSignedChannel = false;
        if (null != beans) {
            for (AutoBuyChannelBean bean : beans) {
                if (null != bean && bean.isSigned()) {
                    hasSignedChannel = true;
                    break;
                }
            }
        }
        if (!hasSignedChannel) {
            showEmptyView();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy so it does not outlive the activity window.
        dismissLoading();
        super.onDestroy();
    }
}

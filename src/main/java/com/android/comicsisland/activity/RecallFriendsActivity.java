/*
 * Lists the current user's invitation rewards from the server page by page and lets the user claim
 * each one. onResume reloads page 1. Scrolling the NestedScrollView to its bottom requests the
 * next page. handleShareList either replaces or appends the rows, adds a closing footer once a
 * short page arrives, and toggles the empty view. Tapping a row calls receiveRecallAward. A
 * response containing info.present opens a reward dialog and marks that row claimed in place.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.adapter.ShareListAdapter;
import com.android.comicsisland.bean.ShareListBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.TaskAwardDialog;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecallFriendsActivity extends BaseActivity implements View.OnClickListener, ShareListAdapter.ShareItemClickListener {


    /**
     * 返回按钮
     */
    private Button backButton;
    /**
     * 邀请规则
     */
    private TextView ruleDetailText;
    /**
     * 邀请奖励列表
     */
    private RecyclerView recyclerView;


    /**
     * page is 1-based. pageSize (20) is both the request size and the threshold below which a page
     * is treated as the last one.
     */
    private int page = 1, pageSize = 20;
    private ShareListAdapter adapter;
    private NestedScrollView scrollView;
    private DisplayImageOptions imageOptions;
    private TextView emptyView;
    private View footerView;
    /**
     * Holds the most recently shown reward dialog so that onDestroy can dismiss it.
     */
    private TaskAwardDialog awardDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recall_friends);
        imageOptions = new ImageOptionsBuilder()
                .build(R.drawable.loading_bookrack);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        emptyView = (TextView) findViewById(R.id.tv_emptyview);
        scrollView = (NestedScrollView) findViewById(R.id.mNestedScrollView);
        ruleDetailText = (TextView) findViewById(R.id.tv_rule_detail);
        ruleDetailText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rlv_awards_recall_friends);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built with imageOptions, so onCreate must build the options before
        // calling initViews.
        adapter = new ShareListAdapter(this,R.layout.items_recall_friends_sharelist,imageOptions);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setShareItemClickListener(this);
        scrollView.setOnScrollChangeListener(scrollListener);
        // The footer is inflated once with no parent. It is attached to the adapter only when
        // handleShareList decides the last page has been reached.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_rule_detail:
                MobclickAgent.onEvent(this, "", "");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("contenturl", "https://m.comics.example/h5/share-rules.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts again from the first page. Because page 1 uses setData, rows changed
        // elsewhere are replaced rather than duplicated.
        page = 1;
        loadShareList();
    }

    @Override
    public void onClick(final int position) {
        // position comes from the adapter's click callback. A null item is ignored and no request
        // is sent.
        ShareListBean bean = adapter.getItem(position);
        if(bean != null){
            showToast("");
            ApiClient.receiveRecallAward(this, bean.userid, bean.inviteeid, bean.type, bean.inviteeip, new ResponseCallback() {
                @Override
                public void onResponseSuc(String obj) {
                    handleClaimResponse(obj,position);
                }
                @Override
                public void onResponseFail(Throwable t, String errorMsg) {
                    // Every failure shows the same "already claimed" toast; errorMsg is not shown.
                    showAlreadyReceived(errorMsg);
                }
            });
        }
    }

    private void showAlreadyReceived(String errorMsg){
        showToast("您已经领取过奖励了哟！");
    }

    /**
     * 处理领取奖励请求响应数据
     * @param jsonStr
     */
    private void handleClaimResponse(String jsonStr,int position) {
        // Only a response with a non-empty info.present shows the dialog and marks the row. Any
        // other success response leaves the row unchanged and shows nothing.
        if (!TextUtils.isEmpty(jsonStr)) {
            String info = JsonUtils.getString(jsonStr,"info");
            if(!TextUtils.isEmpty(info)){
                String present = JsonUtils.getString(info,"present");
                if(!TextUtils.isEmpty(present)){
                    showAwardDialog(present);
                    markItemClaimed(position);
                }
            }
        }
    }


    /**
     * 领取成功弹窗奖励
     *
     * @param present
     */
    public void showAwardDialog(String present) {

        // A new dialog is created on each successful claim, and the field is pointed at it.
        awardDialog = new TaskAwardDialog(this);
        awardDialog.setTitle(getString(R.string.activity_finish_title));
        awardDialog.setGift(present + "");
        awardDialog.setCancelable(true);
        awardDialog.setCanceledOnTouchOutside(true);
        awardDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awardDialog.dismiss();
            }
        });
        awardDialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (awardDialog != null && awardDialog.isShowing()) {
            awardDialog.dismiss();
        }
    }

    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // This fires when the scroll offset reaches the last reachable position. For example,
            // with content 3000 px tall in a 1000 px view, it fires at scrollY 2000.
            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                // page is advanced before the request is made, and the failure path only prints
                // the error, so a failed page is not requested again.
                page++;
                loadShareList();
            }
        }
    };


    private void loadShareList() {
        ApiClient.getShareList(this, AppConfig.UserInfo2.uid, page, pageSize, new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String responseString) {
                handleShareList(responseString);
            }

            @Override
            public void onResponseFail(Throwable e, String responseString) {
                e.printStackTrace();
            }
        });

    }

    private void handleShareList(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            String info = JsonUtils.getString(jsonStr, "info");
            if(!TextUtils.isEmpty(info)){
                String sharelist = JsonUtils.getString(info,"sharelist");
                if(!TextUtils.isEmpty(sharelist)){
                    List<ShareListBean> list = JsonUtils.fromJson(sharelist,new TypeToken<ArrayList<ShareListBean>>() {}.getType());
                    if (list != null && !list.isEmpty()){
                        // Page 1 replaces the adapter's data and later pages append to it. An
                        // empty or null list leaves the current rows as they are.
                        if (page == 1) {
                            adapter.setData(list);
                        } else {
                            adapter.addItems(list);
                        }
                    }
                    // With pageSize 20, a page of 12 items or an empty page adds the footer. The
                    // getFooterView check stops the footer from being added twice.
                    if ((list == null || list.isEmpty() || list.size() < pageSize) && adapter.getFooterView() == null) {
                        adapter.addFooterView(footerView);
                    }
                }
            }
        }
        // This runs for every response, including empty or unparsable ones, so the empty view
        // always follows the adapter's current data count.
        if (adapter.getDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * 标记领取过奖励
     *
     * @param position 下标
     */
    private void markItemClaimed(int position) {
        ShareListBean bean = adapter.getItem(position);
        // The bean is changed in place and passed as the payload, so only this row is rebound with
        // the claimed status.
        bean.status = "2";
        adapter.notifyItemChanged(position, bean);
    }

}

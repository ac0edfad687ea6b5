/*
 * Lists the logged-in user's vouchers in a vertical RecyclerView and opens related screens from
 * it. A row opens the voucher's comic screen, its use button opens a book detail page, and two
 * header views open the history screen with or without the "missed" tag. The list loads on every
 * resume through loadVouchers. When no uid is set, that method starts login with request code 20
 * instead. onActivityResult and the returnedFromLogin flag make sure a return from login reloads
 * at most once and does not reopen login straight away.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.comicsisland.adapter.VoucherListAdapter;
import com.android.comicsisland.bean.VoucherListBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 我的抵用券页面
 */
@NBSInstrumented
public class VoucherMainActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener {

	private VoucherListAdapter adapter;
	private RecyclerView recyclerView;
	private DisplayImageOptions imageOptions;
	private RelativeLayout emptyView;
	private Button backButton = null;
	/**
	 * Set by onActivityResult, which runs before onResume, and cleared by the next onResume, so
	 * that one resume skips its reload.
	 */
	private boolean returnedFromLogin = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_main);
		// Built before initViews because the adapter receives these options when it is constructed
		// there.
		imageOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// Registration here is paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		initViews();
		bindListeners();

		findViewById(R.id.clickView_has_used).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // A missing uid opens login with request code 20. onActivityResult reloads the
                // list on return if the user is now logged in.
                if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    startActivityForResult(new Intent(VoucherMainActivity.this, LoginActivity.class), 20);
                    ToastUtils.show(VoucherMainActivity.this, getString(R.string.needlogin));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
				startActivity(new Intent(VoucherMainActivity.this, VoucherHistoryTabActivity.class));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		findViewById(R.id.clickView_has_missed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    startActivityForResult(new Intent(VoucherMainActivity.this, LoginActivity.class), 20);
                    ToastUtils.show(VoucherMainActivity.this, getString(R.string.needlogin));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
				startActivity(new Intent(VoucherMainActivity.this, VoucherHistoryTabActivity.class).putExtra("tag","missed"));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
	public void initViews(){
		backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Needs imageOptions to be non-null already, hence the order of calls in onCreate.
		adapter = new VoucherListAdapter(R.layout.voucher_main_item, imageOptions, this);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume, except the one right after returning from login, which
		// onActivityResult already handled.
		if (returnedFromLogin) {
			returnedFromLogin = false;
		} else {
			loadVouchers();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void loadVouchers(){
        // Same login redirect as the header clicks. The request code 20 is what onActivityResult
        // checks.
        if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
            ToastUtils.show(this, getString(R.string.needlogin));
            return;
        }
		ApiClient.getVoucherList(this, AppConfig.UserInfo2.uid, new ResponseCallback2(this) {
			@Override
			public void onResponseSuc(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						// Only a "200" code changes the views. Any other code leaves the previous
						// list or empty view on screen.
						if ("200".equals(JsonUtils.getValue(result, "code"))) {
							List<VoucherListBean> info = JsonUtils.fromJson(CommonUtils.getJsonValue(result, "info"), new TypeToken<ArrayList<VoucherListBean>>() {
							}.getType());
							// A missing or empty info array swaps the list for the empty view, so
							// the screen never shows a blank list.
							if (info == null || info.isEmpty()) {
								recyclerView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								adapter.setData(info);
								recyclerView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseFail(Throwable e, String response) {

			}

		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void bindListeners() {
        adapter.setOnItemClickListener(this);
		// Clicks on the view with id voucher_use inside a row go to useClickListener rather than
		// to the row's OnItemClick.
		adapter.setChildClickListener(R.id.voucher_use, useClickListener);
	}

    /**
     * 使用按钮的点击事件
     */
    View.OnClickListener useClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            //进入书籍详情页面
            int viewPosition = (Integer) v.getTag();
        	viewPosition = adapter.getDataPosition(viewPosition);
            VoucherListBean mVoucherListBean = adapter.getItem(viewPosition);
            // Only the voucher's storebookid is passed on, with a single space as the second
            // argument.
            BookDetailActivity.start(VoucherMainActivity.this, " ", mVoucherListBean.storebookid);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

	/**
	 * This String event handler is the one EventBus finds on this subscriber, and it does nothing
	 * with the event.
	 */
	public void onEventMainThread(String event) {

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void OnItemClick(View v, int adapterPosition) {
		// Converts the adapter position into a data index before reading the item, the same way
		// useClickListener does.
		int position = adapter.getDataPosition(adapterPosition);
		VoucherListBean temp = adapter.getItem(position);
		Intent intent = new Intent(this,VoucherComicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mVoucherListBean", temp);
		// The voucher travels inside a nested Bundle, so the receiving screen must read "mBundle"
		// first and then "mVoucherListBean".
		intent.putExtra("mBundle", bundle);
		startActivity(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // Set even when login was cancelled. Otherwise onResume would call loadVouchers, find
            // no uid and open login again in a loop.
            returnedFromLogin = true;
            if (!TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                loadVouchers();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

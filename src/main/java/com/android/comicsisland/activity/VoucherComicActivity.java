/*
 * Lists the comics covered by one voucher. The VoucherListBean is passed in through the
 * "mVoucherListBean" entry of the intent's "mBundle" bundle. Without it the activity finishes at
 * once. Otherwise its details feed a VoucherAdapter in a vertical RecyclerView, and the back
 * button or back key closes the screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.comicsisland.adapter.VoucherAdapter;
import com.android.comicsisland.bean.VoucherListBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class VoucherComicActivity extends BaseActivity implements View.OnClickListener{

	private Button backButton = null;
	private RecyclerView recyclerView;
	private VoucherAdapter adapter;
	private DisplayImageOptions coverOptions;
	public DatabaseHelper dataManager;
	private VoucherListBean voucher;

	public VoucherComicActivity(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.activity_voucher_comic);
		// Gets the shared database helper from the application context and opens it.
		dataManager = DatabaseHelper.getInstance(this.getApplicationContext());
		dataManager.open();
		coverOptions = new ImageOptionsBuilder().buildOptions(R.drawable.loading_bookrack,true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		Bundle bundle = getIntent().getBundleExtra("mBundle");
		if(bundle != null){
			if(bundle.getSerializable("mVoucherListBean") != null){
				voucher = (VoucherListBean)bundle.getSerializable("mVoucherListBean");
			}
		}
		// Stops before initViews, which needs the voucher because it passes voucher.bookname to
		// the adapter.
		if(voucher == null){
			finish();
			return;
		}
		initViews();

		// Runs after initViews because the adapter is only created there.
		adapter.setItems(voucher.details);

	}

	public  void  initViews(){
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Each row uses voucher_comic_item and is given the voucher's book name.
		adapter = new VoucherAdapter(R.layout.voucher_comic_item,this,voucher.bookname);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled; other keys go to the default
		// handling.
		boolean ret = false;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish();
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
}

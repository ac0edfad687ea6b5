/*
 * Lists channels for applying to host a topic area. onCreate builds image options and calls
 * initViews, which sets the title from the "topicName" extra and fills a ListView from
 * ChannelAdapter. Tapping any row opens ApplyTopicHostHintActivity with the same topic name and a
 * customer-service contact extra, then closes this screen. The back button and back key also close
 * it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

/**
 * 申请专区房主-选择渠道
 * 
 */
public class ApplyTopicHostActivity extends BaseActivity {

	private Button backButton;
	private TextView titleView;
	private ListView channelList;
	private ChannelAdapter adapter;
	private DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host);

		// Placeholder shown while loading and on failure, disc cache, exact scaling, and RGB_565
		// bitmaps, which take half the memory of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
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

	public void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Title comes from the topicName extra passed by the caller.
		titleView.setText(getIntent().getStringExtra("topicName"));

		channelList = (ListView) findViewById(R.id.apply_host_channels);
		adapter = new ChannelAdapter();
		channelList.setAdapter(adapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// Every row leads to the same hint screen whatever its position; finish() then
				// takes this list off the back stack, so back from the hint skips it.
				Intent intent = new Intent(ApplyTopicHostActivity.this, ApplyTopicHostHintActivity.class);
				intent.putExtra("topicName", getIntent().getStringExtra("topicName"));
				intent.putExtra("custom_service_QQ", "123456789");
				startActivity(intent);
				finish();
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches a row's views so a recycled row skips its findViewById lookups.
	 */
	class ChannelViewHolder{
		private ImageView icon;
		private TextView nameView;
		private TextView contentView;
		private ImageView arrowView;
	}

	class ChannelAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The list always has exactly six rows.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// There are no backing items: getItem is null and every id is 0, so nothing reads row
			// data from the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelViewHolder holder;
			// A new row is inflated and its views are cached in a holder set as its tag; a
			// recycled row reuses the holder from its tag.
			if(null == convertView){
				convertView = View.inflate(ApplyTopicHostActivity.this, R.layout.listview_apply_topic_host_channel, null);
				holder = new ChannelViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.item_right_arrow);
				convertView.setTag(holder);
			}else{
				holder = (ChannelViewHolder) convertView.getTag();
			}

			return convertView;
		}
	}

}

/*
 * Lists the delivery records for one book, identified by the "bigbookid" intent extra. onCreate
 * wires the views and the adapter first, then issues one GET request with that id when the network
 * is up. The reply arrives in onRequestError, which checks for code "200", uses Gson to
 * deserialize the "toudi" array inside "info", and appends the rows to DeliveryAdapter. Each row
 * shows a name, a part name after a string resource, and the creation time cut down to its day. A
 * header button opens DeliverMethodActivity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DeliverBean;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeliverDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton;
	private Button methodButton;
	private ListView listView;
	private DeliveryAdapter adapter;

	private String bigBookId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_details);
		// initViews must run before loadDeliverList because it sets bigBookId, which the request
		// sends, and creates the adapter that the reply fills.
		initViews();

		loadDeliverList();
	}

	private void initViews() {
		Intent intent = getIntent();
		bigBookId = intent.getStringExtra("bigbookid");

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		methodButton = (Button) findViewById(R.id.deliver_method);
		methodButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.deliver_listview);
		adapter = new DeliveryAdapter();
		listView.setAdapter(adapter);
	}

	private void loadDeliverList() {
		// With no network nothing is requested and no message is shown, so the list simply stays
		// empty.
		if (CommonUtils.isNetworkAvailable(this)) {
			// params is not declared here but inherited, so it is cleared first to keep values
			// from an earlier request out of this one.
			params.clear();
			putParam("bigbookid", bigBookId);
			doGet("http://api.service.example/comic/toudilist", true, this, -1);
		}
	}

	/**
	 * Parses a timestamp in the pattern yyyy-MM-dd HH:mm:ss and reformats it as yyyy-MM-dd,
	 * dropping the time. Any failure, including null input, is swallowed and the input string is
	 * returned unchanged.
	 */
	private String formatDate(String postTime) {
		String result = postTime;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(postTime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf2.format(date);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onRequestError(String json, int flagId) {
		super.onRequestError(json, flagId);
		try {
			if (json == null) {
				showToast("亲！服务器出问题了，请稍后再试！",
						Toast.LENGTH_SHORT);
			}

			if (!"200".equals(CommonUtils.getJsonValue(json, "code"))) {
				showToast("亲！服务器出问题了，请稍后再试！",
						Toast.LENGTH_SHORT);
				return;
			}

			String info = CommonUtils.getJsonValue(json, "info");
			String deliverStr = CommonUtils.getJsonValue(info, "toudi");
			// A value of two characters or fewer, such as an empty array "[]", counts as no data
			// and leaves the list untouched.
			if (deliverStr != null
					&& deliverStr.length() > 2) {
				Type fandomsType = new DeliverListToken(this).getType();
				ArrayList<DeliverBean> deliveryList = new Gson().fromJson(
						deliverStr, fandomsType);
				if (deliveryList != null && !deliveryList.isEmpty()
						&& adapter != null) {
					// Rows are appended and never replaced, which works because loadDeliverList is
					// only called from onCreate.
					adapter.addItems(deliveryList);
					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			showToast("亲！服务器出问题了，请稍后再试！",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.deliver_method:
			Intent intent = new Intent(this, DeliverMethodActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds its own list of DeliverBean rows. Each addItems call must be followed by
	 * notifyDataSetChanged for the ListView to redraw.
	 */
	class DeliveryAdapter extends BaseAdapter {
		private List<DeliverBean> commentList = new ArrayList<DeliverBean>();

		public void addItems(List<DeliverBean> fandomsList) {
			commentList.addAll(fandomsList);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeliverBean item = commentList.get(position);
			DeliveryViewHolder holder = null;
			// View-holder pattern: the three TextViews are looked up once per inflated row and
			// cached in its tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new DeliveryViewHolder();
				convertView = LayoutInflater.from(DeliverDetailsActivity.this)
						.inflate(R.layout.deliverdetail_listview_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.source_name);
				holder.updatePartView = (TextView) convertView
						.findViewById(R.id.source_updatepart);
				holder.updateTimeView = (TextView) convertView
						.findViewById(R.id.source_updatetime);
				convertView.setTag(holder);
			} else {
				holder = (DeliveryViewHolder) convertView.getTag();
			}

			holder.nameView.setText(item.name);
			holder.updatePartView.setText(getString(R.string.deliver_message1)
					+ item.partname);
			holder.updateTimeView.setText(formatDate(item.createtime));

			return convertView;
		}

		private class DeliveryViewHolder {
			TextView nameView;
			TextView updatePartView;
			TextView updateTimeView;
		}
	}

	/**
	 * The back key closes the screen directly and is consumed; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

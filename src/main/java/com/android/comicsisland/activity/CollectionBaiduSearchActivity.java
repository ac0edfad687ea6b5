/*
 * Saves a page as an entry in the SEARCH_COLLECTION table. The launching intent supplies an image
 * URI, a name and the page URL, shown as a preview image, an editable name and a read-only URL.
 * Tapping Add writes one row. On a non-zero insert id it shows a toast, posts the string "1" on
 * the default EventBus and closes.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

@NBSInstrumented
public class CollectionBaiduSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private TextView urlView;
	private TextView addButton;
	private ImageView imageView;
	private DisplayImageOptions displayOptions;
	private DatabaseHelper database;
	private String imageUri;
	private String name;
	private String currentUrl;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_baidu_search);
		
		// One shared helper instance, opened here and used both for the count query below and for
		// the insert in onClick.
		database = DatabaseHelper.getInstance(getApplicationContext());
		database.open();
		
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.shdow)
		.showImageOnFail(R.drawable.shdow)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Order matters: readIntent fills imageUri, name and currentUrl, initViews loads imageUri
		// into the image view, and fillFields needs the views that initViews looked up.
		readIntent();
		initViews();
		fillFields();
		
		// Reads every row only to log how many collections exist; the cursor is closed straight
		// after.
		Cursor countCursor = database.rawQuery("select * from SEARCH_COLLECTION", (String[]) null);
		LogUtils.log("devtag", "collections search ==============" + countCursor.getCount());
		countCursor.close();
	}

	public void readIntent(){
		Intent intent = getIntent();
		Uri uri = (Uri) intent.getParcelableExtra("imageuri");
		// A missing image extra becomes an empty string, which the image loader receives as is and
		// which onClick stores as an empty path.
		imageUri = uri != null ? uri.toString() : "";
		name = intent.getStringExtra("name");
		currentUrl = intent.getStringExtra("currenturl");
	}

	public void initViews(){
		addButton = (TextView) findViewById(R.id.add);
		addButton.setOnClickListener(this);

		urlView = (TextView) findViewById(R.id.url);

		nameEdit = (EditText) findViewById(R.id.editText);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageLoader.displayImage(imageUri, imageView, displayOptions, null);

	}

	public void fillFields(){
		nameEdit.setText(name);
		urlView.setText(currentUrl);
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
	/**
	 * Back is consumed and closes without saving; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.add:
			ContentValues values = new ContentValues();
			values.put("URL", currentUrl);  
			values.put("TYPE", 1);
			values.put("IMAGEPAHT", !TextUtils.isEmpty(imageUri) ? imageUri.substring(7) : "");
			values.put("NAME", nameEdit != null ? nameEdit.getText().toString().trim() : "");
			long insertId = database.insert("SEARCH_COLLECTION", values);
			LogUtils.log("devtag", "URL=======insert==========" + currentUrl);

			// When insert returns 0, no toast or event follows and the screen stays open.
			if(insertId != 0) {
				ToastUtils.showToast(this, getString(R.string.search_collection));
				EventBus.getDefault().post("1");
				finish();
			}
			break;
		case R.id.back:
			finish();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}

/*
 * Lets the user describe one chosen image and queue it for posting to a community discussion. The
 * image URI and community ids come from the launching intent, and a missing uid opens
 * LoginActivity; a login result of 2 refreshes the uid. A debounced send turns the URI into a
 * local path, builds a form map and a local DiscussBookListBean, hands the upload to a service,
 * closes the screen and posts the bean on EventBus.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**发布图片
 * @ClassName PhotoUploader
 */
@NBSInstrumented
public class PhotoUploader extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private Uri imageUri;
	private String from,communityId,userId,communitySectionId,toAllDiscuss;
	/**
	 * Request code for LoginActivity; onActivityResult does not compare against it and reacts to
	 * the result code alone.
	 */
	private int loginRequestCode = 1;
	private long lastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photouploader);
		readIntentExtras();
		initViews();
		// Set before any user action, so the caller gets result code 2 unless something later sets
		// another.
		setResult(2);
	}
	
	private void readIntentExtras(){
		Intent intent = getIntent();
		imageUri = intent.getData();
		from = intent.getStringExtra("from");
		communityId = intent.getStringExtra("communityid");
		communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		// The uid comes from shared app state, not from the intent; a null uid is treated as
		// logged out here and again in submitDiscuss.
		userId = AppConfig.UserInfo2.uid;
		
		if(userId==null){
			Intent intent2=new Intent(this, LoginActivity.class);
	    	startActivityForResult(intent2, loginRequestCode);
			Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		ImageView backView = (ImageView) findViewById(R.id.back);
		ImageView sendView = (ImageView) findViewById(R.id.btnRight);
		ImageView imageView = (ImageView) findViewById(R.id.img);
		sendView.setVisibility(View.VISIBLE);
		sendView.setImageResource(R.drawable.btn_finish);
		titleView.setText("图片描述");
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		imageView.setImageURI(imageUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnRight:
			long timeMillis = System.currentTimeMillis();
			// Presses within 1500 ms of the last accepted one are dropped: after an accepted press
			// at 10000 ms, one at 11000 ms is ignored and one at 11600 ms sends again.
			if(timeMillis-lastClickTime>1500){
			lastClickTime = timeMillis;
			submitDiscuss();
			}
			break;
		default:
			break;
		}
	}

	private void submitDiscuss() { 
		MobclickAgent.onEvent(this,"send_discuss",this.getResources().getString(R.string.sendview));
		String path = "";
		// "picture" URIs, and "camera" ones that are content URIs (as MediaStore.insertImage gives
		// them), are resolved to a file path through the MediaStore DATA column. Other "camera"
		// URIs use their path directly. A null or other value leaves path empty, and it is still
		// uploaded. A failed query uploads nothing.
		if (userId==null) {
			// Checked again because the user may come back from login without signing in; nothing
			// is sent and the login screen opens once more.
			startActivityForResult(new Intent(this, LoginActivity.class), loginRequestCode);
			Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
			return;
		}
		// && binds tighter than ||, so any "picture" URI is queried, while a "camera" URI is
		// queried only when its scheme is content; getScheme is not called for "picture".
		if (from!=null&&(from.equals("picture")||from.equals("camera")&&"content".equals(imageUri.getScheme()))) {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(imageUri,proj, null, null, null);
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (from!=null&&from.equals("camera")) {
			path = imageUri.getPath();
		}
		// An exception here is only printed, and the screen stays open, because finish is reached
		// only inside startUploadService.
		try {
			startUploadService(path, AppConfig.discussUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动服务上传图片
	 * @param path
	 * @param url
	 * @throws Exception
	 */
	public void startUploadService(String path,String url) throws Exception{
        DiscussBookListBean discussBookListBean = new DiscussBookListBean();
  		Map<String, String> contentmap = new HashMap<String, String>();
  		List<String> imagelist = new ArrayList<String>();
  		contentmap.put("key", CommonUtils.encodeKey((AppConfig.keyPrefix+userId).getBytes()));
  		contentmap.put("userid", userId);
  		contentmap.put("communityid", communityId);
		// A null or empty section id is left out of the form, while communityid is put even when
		// it is null.
		if(!TextUtils.isEmpty(communitySectionId)){
	  		contentmap.put("communitysectionid", communitySectionId);
		}
  		contentmap.put("discusstype", "2");
  		String contentString = contentEdit.getText().toString();
  		try{
			// Only the form value is URL-encoded as UTF-8; if encoding throws, the raw text is
			// sent. The bean below keeps the unencoded text.
			if(!TextUtils.isEmpty(contentString))
				contentString = URLEncoder.encode(contentString, "utf-8");
  		}catch(Exception e){
  			
  		}
		contentmap.put("content", contentString);
  		imagelist.add(path);
		// The posted bean is the local copy of the post, as NoticeSendActivity builds one: id "-1"
		// marks it local, and an open community screen shows it at the top of its list.
		discussBookListBean.id = "-1";
		discussBookListBean.userid = userId;
		discussBookListBean.screenname = AppConfig.UserInfo2.screenname;
		discussBookListBean.profileimageurl = AppConfig.UserInfo2.profileimageurl;
		discussBookListBean.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		discussBookListBean.content = contentEdit.getText().toString();
		discussBookListBean.discusstype = "2";
		discussBookListBean.communityid = communityId;
		discussBookListBean.communitysectionid = communitySectionId;
		// The same local path is passed as both PicUrlBean arguments.
		discussBookListBean.picurls = Collections.singletonList(new PicUrlBean(path, path));
  		Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
  		// Limiting the action to this package makes the service intent explicit, which Android 5.0
  		// and later require for startService.
  		intent.setPackage(this.getPackageName());
  		intent.putExtra("type", 15);
  		Bundle bundle = new Bundle();
  		bundle.putSerializable("contentmap", (Serializable) contentmap);
  		bundle.putStringArrayList("imagelist", (ArrayList<String>) imagelist);
  		intent.putExtra("content", bundle);
  		startService(intent);
		// The bean is posted once the upload has been queued.
		this.finish();
		// finish only schedules the close, so this post still runs after it.
		EventBus.getDefault().post(discussBookListBean);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 refreshes the uid, whatever the request code; any other result leaves
		// userId unchanged, so a null uid makes the next send open login again.
		if (resultCode == 2) {
			 userId = AppConfig.UserInfo2.uid;
			 Log.i("photo_upload", "result=="+userId);
		}
	}
}

/*
 * Edits a topic's details: its name, whose hint comes from the topicName extra, a signature, a
 * cover image and a grid of eight category checkboxes. The upload button opens a dialog whose
 * picture entry launches the system gallery. onActivityResult turns the returned content URI into
 * a file path through MediaStore and hands an existing file to uploadImage. uploadImage writes
 * files over 1 MB to a scaled sibling file and fills request parameters with a digest key, the
 * user id and the file. submitTopic posts parameters with a 30-second timeout and checks both the
 * HTTP status and the JSON code.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

@NBSInstrumented
public class WeiboTopicEditActivity extends BaseActivity implements OnClickListener {

	private Button backButton;
	private TextView saveButton;
	private TextView titleText;

	private EditText topicNameEdit;
	private ImageView topicImage;
	private TextView upLoadButton;
	private EditText signatureEdit;

	private GridView classifyGrid;
	private ClassifyGridAdapter classifyAdapter;

	public static final String APP_PACKAGE = "com.android.comicsisland";
	/**
	 * Request code for the gallery pick; onActivityResult acts only on this code, and only with
	 * RESULT_OK.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	private String pendingTopicName;
	private String pendingSignature;
	private String pendingClassify;

	private DisplayImageOptions imageOptions;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_topic_edit);
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves
		// decoded bitmap memory.
		imageOptions = new ImageOptionsBuilder().build(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
        super.onResume();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.tv_title);

		saveButton = (TextView) findViewById(R.id.tv_save);
		topicNameEdit = (EditText) findViewById(R.id.edit_topic_name);
		// The current topic name is shown only as a hint, so the field's actual text starts empty.
		topicNameEdit.setHint(getIntent().getStringExtra("topicName"));

		topicImage = (ImageView) findViewById(R.id.topic_image);

		upLoadButton = (TextView) findViewById(R.id.upload_image);

		signatureEdit = (EditText) findViewById(R.id.topic_signature_editview);

		classifyGrid = (GridView) findViewById(R.id.topic_classify);
		classifyAdapter = new ClassifyGridAdapter();
		classifyGrid.setAdapter(classifyAdapter);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		upLoadButton.setOnClickListener(this);
	}

	private void uploadImage(String imagePath) {
        // The key is a digest of the configured prefix joined to the user's uid; getBytes encodes
        // that string with the platform default charset.
        String uploadKey = CommonUtils.digest((AppConfig.keyPrefix + AppConfig.userInfo.uid).getBytes());
        RequestParams params = new RequestParams();
		try {
			File file = new File(imagePath);
			//图片文件大于1MB时，先缩放压缩再上传
			if (file.length() > 1024*1024) {
				Bitmap bitmap = CommonUtils.decodeBitmap(imagePath);
				// The insertion index is the last dot only when it comes after the last slash:
				// /sdcard/pic/a.jpg passes the dot's index 13, while /sdcard/x.dir/img has no dot
				// in its file name and passes -1.
				String scaledPath = CommonUtils.insertAt(imagePath, "_", imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/") ? imagePath.lastIndexOf(".") : -1);
                CommonUtils.saveBitmap(bitmap, scaledPath);
				// From here the scaled copy goes into the params instead of the original, which is
				// not deleted here.
				file = new File(scaledPath);
			}
			params.put("key", uploadKey);
			params.put("userid", AppConfig.userInfo.uid);
			// A failure while decoding, saving or adding params is caught and printed, which can
			// leave params partly filled.
			params.put("avatar", file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading indicator, then posts with a new client and a 30,000 ms timeout; the info
	 * field is read only when the status is 200 and the JSON code field equals the string 200.
	 */
	public void submitTopic(Context mContext, String url, RequestParams params,String methodName) {
        showLoading();
		HttpClient mClient = new HttpClient();
		mClient.setTimeout(30 * 1000);
		mClient.post(this, url, params, new ResponseHandler() {

			@Override
            public void onFailure(Throwable error, String content) {
                
            }
            @Override
			public void onSuccess(int statusCode, String content) {
                try {
					if (statusCode == 200) {
                        if("200".equals(JsonUtils.getString(content, "code"))){
                            JsonUtils.getString(content, "info");
                        }

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
	}

	@Override
	protected void loadData(String methodName,final int msgId) {
		super.loadData(methodName, msgId);
	}

	class ClassifyViewHolder {
		public TextView label;
		public CheckBox checkBox;
	}

	/**
	 * Fixed at eight cells; getItem and getItemId return placeholders, so no data can be looked up
	 * by position.
	 */
	class ClassifyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View oldView, ViewGroup viewGroup) {
            ClassifyViewHolder holder;
            // A holder is inflated and tagged only for a new cell; recycled cells reuse the holder
            // from their tag, so each cell's views are looked up once.
            if (oldView == null) {
                oldView = View.inflate(WeiboTopicEditActivity.this, R.layout.item_topic_classify, null);
                holder = new ClassifyViewHolder();
                holder.label = (TextView)oldView.findViewById(R.id.item_topic_classify_tv);
                holder.checkBox = (CheckBox)oldView.findViewById(R.id.item_topic_classify_cb);
                oldView.setTag(holder);
            } else {
                holder = (ClassifyViewHolder)oldView.getTag();
            }
            // The label goes on the checkbox text, numbered from 1: position 0 shows 话题1 and
            // position 7 shows 话题8.
            holder.checkBox.setText("话题" + (position + 1));
			return oldView;
		}

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		
		case R.id.upload_image:
			 showAvatarDialog();
			break;
		
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();;
	}

	private void showAvatarDialog() {
        // A new dialog is built on each tap and can be dismissed by touching outside it; the
        // picture entry dismisses it first and then starts the gallery pick.
        final Dialog avatarDialog = new Dialog(this, R.style.WhiteDialog);
        avatarDialog.setContentView(R.layout.dialog_change_avatar);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.findViewById(R.id.dialog_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSEventTraceEngine.onClickEventEnter(v, this);;
                    avatarDialog.dismiss();
            	NBSEventTraceEngine.onClickEventExit();;
            }
        });

        avatarDialog.findViewById(R.id.dialog_picture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSEventTraceEngine.onClickEventEnter(v, this);;
                avatarDialog.dismiss();
                openGallery();
                NBSEventTraceEngine.onClickEventExit();;
            }
        });

        avatarDialog.show();
    }

    private void openGallery() {
        // ACTION_PICK on the external images URI asks the system picker for one image; the result
        // comes back to onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a different result code and is ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    Uri uri = data.getData();
                    //通过ContentProvider查询路径
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(uri, null, null, null, null);
                    String img = null;
                    if (cursor != null) {
                        // getColumnIndex returns -1 when the provider has no DATA column, which
                        // leaves img null; once a cursor exists it is closed either way.
                        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (dataIndex >= 0 && cursor.moveToNext()) {
                            img = cursor.getString(dataIndex);
                        }
                        cursor.close();
                    }
                    // Uploads only when a path was found and that file exists on disk.
                    if (img != null && new File(img).exists()) {
                        uploadImage(img);
                    }
                    break;
            }
        }
    }
}

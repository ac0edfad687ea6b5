/*
 * Lets the user compose a reply to a blog post: text, emoticons, #topics#, @mentions, book titles
 * and up to four pictures. Picker screens return topics, mentions and book titles through
 * onActivityResult; each is inserted at the cursor, and topic and mention ids are kept in
 * topicList and atList. On send, the final text is scanned for topic and mention offsets. Any
 * pictures are uploaded one at a time with retries, and then a JSON reply is posted. A successful
 * response broadcasts refresh events, updates a per-user daily post counter and closes the screen.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseHandler;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageFileUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.helper.ChatHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复
 */
public class BlogReplyActivity_old extends BaseActivity implements View.OnClickListener{

	private ImageView topicBackBtn, pictureBtn, photoBtn, topicBtn, blogAtBtn, faceBtn, blogBookBtn;
	private TextView topicShowTv;
	private GridView pictureGrid;
	private GridView emojiGrid;	// 表情Grid
	private EditText contentEt;	// 输入内容区域
	private KeyboardListenRelativeLayout keyboardLayout;    //自定义布局，用来监听键盘弹出与隐藏

	/**
	 * File URI of temp.jpg in external storage. cropImage writes the decoded picture to this same
	 * path, and the REQ_CROP result reads it back through cameraUri.
	 */
	private final static String tempPhotoUri = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
	/**
	 * Upper bound on the picture list; every add path trims the adapter back to this count, and
	 * retryCounts is sized by it.
	 */
	private static final int MAX_PICTURES = 4;	// 最大上传图片数

	private ReplyImageAdapter imageAdapter;
	private DisplayImageOptions imageOptions;

	private String communityId;
	private String communitySectionId;
	/**
	 * Only forwarded to DiyActivity in the REQ_CROP branch.
	 */
	private String toAllDiscuss;	// 是否同步到所有讨论
	/**
	 * Adapter position of the picture being cropped, so the REQ_DIY result replaces that same
	 * slot.
	 */
	private int selectedPosition;	// 选择图片的位置

	private Uri cameraUri;

	private String blogId, blogType, typeTagId, typeTagName, blogUserId, replyContent, tagId;	// 动态id,类型,类型标签id,类型标签name,楼主id,回复内容,标签id
	/**
	 * True only when both the type tag id and name are non-empty and the blog type is "1"; it adds
	 * a reply prefix, an extra mention and tag fields to the request.
	 */
	boolean isTypeTagReply;	// 是否是类型标签回复

	/**
	 * Request codes that route onActivityResult; REQ_CROP and REQ_DIY form a two-step chain
	 * started from a picture tap.
	 */
	private final int REQ_PHOTO = 1;	// 拍照
	private final int REQ_TOPIC = 2;    // topic
	private final int REQ_AT = 3;  // at
	private final int REQ_CROP = 4; // 裁剪
	private final int REQ_DIY = 5; // 用户自定义大小
	private final int REQ_BOOK = 6; // 选书

	/**
	 * Increasing sequence number handed to each new ReplyImageItem; it is never reset while the
	 * activity lives.
	 */
	private int nextIndex = 0;
	/**
	 * Snapshot of the picture count taken at send time; the upload chain submits the reply once
	 * uploadIndex reaches it.
	 */
	private int imageCount = 0;
	/**
	 * Position of the picture currently being uploaded; it only advances after a successful
	 * upload.
	 */
	private int uploadIndex = 0;
	String signKey;    // 图片上传验证key
	/**
	 * Server results for uploaded pictures in upload order; it stays null until the first upload
	 * starts, so a text-only reply sends no picture list.
	 */
	private List<DiscussPicBean> uploadedPictures = null;
	/**
	 * Retry count for each picture slot, reset by startUpload; a slot is given up after three
	 * retries.
	 */
	private int retryCounts[] = new int[MAX_PICTURES];

	/**
	 * Topics returned by the topic picker, used by parseTopics to give matched #...# text its id.
	 */
	private List<SearchTopicBean> topicList = new ArrayList<SearchTopicBean>();
	private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();

	/**
	 * Users returned by the mention picker, with no duplicate ids; parseAtUsers looks for each
	 * screen name in the final text.
	 */
	private List<SearchAtBean> atList = new ArrayList<SearchAtBean>();
	private List<AtItemBean> atItems = new ArrayList<AtItemBean>();

	/**
	 * Read from the intent extra; only an empty block in the send handler checks it.
	 */
	boolean hasReply = false;

	/**
	 * @category 表情数据源
	 */
	private String emoticons[] = {
			" ,,Ծ‸Ծ,,  ",
			"╬▔皿▔) ",
			"Σ( ° △ °|||)",
			"（￣工￣lll）",
			" ( ＿ ＿)ノ｜",
			"ˋ▽ˊ　",
			" _(:3 」∠)_  ",
			"（´∀｀*) ",
			"(*′▽`)",
			"╮（╯＿╰）╭",
			"(o>▽<)",
			"(>◇< )",
			"(>▽<)",
			"(;>△<)",
			"( >з<)",
			"(o>ェ<)",
			"(＞д＜)",
			"(>皿<)",
			"(/_＜。)",
			"(ノ_<)",
			"(＞。☆)",
            "(-ω- )",
            "(*ω* )",
            "( ^ω^)",
            "(;ω;)",
			"(。ω。)",
			"(￣ω￣)",
			"(〃ω〃)",
			"(≧ω≦)",
			"( ＞ω＜)",
			"(′ω`)",
			"(/ω＼)",
			"(/ω＼)",
			"(/ω＼)",
			"(ΦωΦ)",
			"(Ｕ△Ｕ●)",
			"(ＵДＵ◎)",
            "(′▽`〃)",
            "(　′ｏ`)",
            "(′ε` )",
            "(′ー`)",
            "( ′θ`)",
            "(*′ノ0`)",
            "( ′ロ` )",
            "(′～`；）",
            "(′︿`)",
            " (｀･д･´) ",
            "(′ｍ`）",
            "(′0ノ`*)",
            "（´∀｀*) ",
            "(●′ω`●) ",
            " (′へ`、 )",
            "(　；′⌒`)"
            };

	/**
	 * initTopicViews must run before the adapter is created because it is what finds pictureGrid;
	 * the EventBus registration here is undone in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_reply);
		initTopicViews();

		EventBus.getDefault().register(this);

		imageOptions = new ImageOptionsBuilder().build(R.color.new_text_color1, false, false);
		imageAdapter = new ReplyImageAdapter();
		pictureGrid.setAdapter(imageAdapter);

		cameraUri = Uri.parse(tempPhotoUri);

		initBlogViews();
	}


	/**
	 * Finds the toolbar buttons and reads the intent extras that describe the blog being replied
	 * to; a missing "bloguserid" becomes an empty string.
	 */
	private void initBlogViews() {
		pictureBtn = (ImageView)findViewById(R.id.blog_picture_bt);
		photoBtn = (ImageView)findViewById(R.id.blog_photo_bt);
		faceBtn = (ImageView)findViewById(R.id.blog_face_btn);
		topicBtn = (ImageView)findViewById(R.id.blog_topic_btn);
		blogAtBtn = (ImageView)findViewById(R.id.blog_at_btn);
		blogBookBtn = (ImageView)findViewById(R.id.blog_book_btn);

		blogAtBtn.setOnClickListener(this);
		pictureBtn.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		faceBtn.setOnClickListener(this);
		topicBtn.setOnClickListener(this);
		blogBookBtn.setOnClickListener(this);
		try{
			// 相册按钮仅在第一个类型为5的功能已拥有时显示
			boolean showAlbum = false;
			for(int i=0;i<ChatHelper.userFunctions.size();i++){
				if (ChatHelper.userFunctions.get(i).userfunctiontype.equals("5")) {
					showAlbum = ChatHelper.userFunctions.get(i).own.equals("1");
					break;
				}
			}
			pictureBtn.setVisibility(showAlbum ? View.VISIBLE : View.GONE);
		}catch (Exception e){
			e.printStackTrace();
		}
		blogId = getIntent().getStringExtra("blogid");
		blogType = getIntent().getStringExtra("type");
		typeTagId = getIntent().getStringExtra("typetagid");
		typeTagName = getIntent().getStringExtra("typetagname");
		blogUserId = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");
		if(TextUtils.isEmpty(typeTagId) || TextUtils.isEmpty(typeTagName) || !blogType.equals("1")){
			isTypeTagReply = false;
		}else{
			isTypeTagReply = true;
		}
		hasReply = getIntent().getBooleanExtra("hasReply", false);
		tagId = getIntent().getStringExtra("tagid");
	}

	/**
	 * Finds the input and picture views and wires the emoticon grid. A tapped emoticon is inserted
	 * only while the input has focus, and the cursor then moves to the end of the text.
	 */
	private void initTopicViews() {
		contentEt = (EditText) findViewById(R.id.topic_content_et);
		pictureGrid = (GridView)findViewById(R.id.topic_small_picture_show);
		topicBackBtn = (ImageView) findViewById(R.id.topic_back);
		topicShowTv = (TextView) findViewById(R.id.topic_show_tv);

		topicBackBtn.setOnClickListener(this);
		topicShowTv.setOnClickListener(this);

		emojiGrid = (GridView)findViewById(R.id.gridView);
		emojiGrid.setAdapter(new FaceGridAdapter(emoticons));
		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {
				if (contentEt != null && contentEt.hasFocus()) {
					// 根据光标的位置判断是在哪里插入表情
					int index = contentEt.getSelectionStart();
					String emojiChar = emoticons[position];
					String currentText = contentEt.getText().toString();
					currentText = CommonUtils.insertString(currentText, emojiChar, index);
					contentEt.setText(currentText);
					contentEt.setSelection(currentText.length());
				}
			}
		});

		keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// Only state -3 is handled; it hides an open emoticon grid.
				switch (state) {
					case -3:
						if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
							emojiGrid.setVisibility(View.GONE);
						}
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 选择图片后事件响应
	 * @param selectList
	 */
	public void onEventMainThread(List<String> selectList) {
		if (selectList != null && !selectList.isEmpty() && imageAdapter != null) {
			List<ReplyImageItem> temList = new ArrayList<ReplyImageItem>();
			for (int i = 0; i < selectList.size(); i++) {
				temList.add(new ReplyImageItem(selectList.get(i), nextIndex++, "0"));
			}
			imageAdapter.addList(temList);

			// 选择完后判断是否超过4张
			boolean overMax = false;
			while (imageAdapter != null && imageAdapter.getCount() > MAX_PICTURES) {
				overMax = true;
				imageAdapter.removeItem(imageAdapter.getCount()-1);
			}

			if (overMax) {
				ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_photo_over4));
			}
		}
	}

	/**
	 *
	 * @param source	原图
	 * @param reqCode	裁剪以后的页面
	 */
	public void cropImage(Uri source, int reqCode) {
		String SDPath = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
		Bitmap bitmap = BitmapUtils2.decodeUri(source, this, true);
		if (bitmap == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BlogReplyActivity_old.this);
			builder.setMessage("解码图片失败(图片尺寸过大)");
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}else {
			BitmapUtils2.saveBitmap(bitmap, SDPath);
			Intent intent = new Intent(this, ClipPhoteActivity.class);
			intent.setData(source);
			startActivityForResult(intent, reqCode);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or one returning no Intent is ignored for every request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQ_PHOTO:
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))    {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				}else {
					// When the camera result has no URI, the Bitmap in the "data" extra is saved
					// to a directory and its URI is used instead.
					Uri uri = data.getData();
					if(uri == null){
						uri = BitmapUtils2.saveToDirectory(this, (Bitmap)data.getExtras().get("data"), Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
					}
					if (imageAdapter != null && uri != null) {
						imageAdapter.addItem(new ReplyImageItem(uri.getPath(), nextIndex++, "0"));
					}
					boolean overMax = false;
					while (imageAdapter != null && imageAdapter.getCount() > MAX_PICTURES) {
						overMax = true;
						imageAdapter.removeItem(imageAdapter.getCount() - 1);
					}
					if (overMax) {
						ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_photo_over4));
					}
				}
				break;
			case REQ_TOPIC:
				// An id of "-1" records no topic, but the returned text is still inserted; the
				// cursor ends just after the inserted text.
				String topicid = data.getStringExtra("id");
				String topiccontent = data.getStringExtra("content");
				if (!topicid.equals("-1")) {
					topicList.add(new SearchTopicBean(topicid, topiccontent));
				}
				if (contentEt != null && contentEt.hasFocus()) {
					int index = contentEt.getSelectionStart();
					String currentText = contentEt.getText().toString();
					currentText = CommonUtils.insertString(currentText, topiccontent, index);
					contentEt.setText(currentText);
					contentEt.setSelection(index + topiccontent.length());
				}
				break;
			case REQ_AT:
				String id = data.getStringExtra("id");
				String screenname = "@" + data.getStringExtra("screenname");
				// A user already in atList is not added again, but the screen name is still
				// inserted into the text each time.
				boolean isExist = false;
				for (int i = 0; i < atList.size(); i++) {
					if (id.equals(atList.get(i).id)) {
						isExist = true;
					}
				}
				if (!isExist) {
					atList.add(new SearchAtBean(id, screenname));
				}
				if (contentEt != null && contentEt.hasFocus()) {
					int index = contentEt.getSelectionStart();
					String currentText = contentEt.getText().toString();
					currentText = CommonUtils.insertString(currentText, screenname, index);
					contentEt.setText(currentText);
					contentEt.setSelection(index + screenname.length());
				}
				break;
			// Final step of the crop chain: the edited file replaces the tapped picture with
			// pictype "1", which exempts it from compression in uploadImage.
			case REQ_DIY://拍照完成，裁剪页裁剪后
				Uri diyUri = data.getData();

				if (diyUri != null) {
					//修改成裁剪图片
					imageAdapter.replaceItem(new ReplyImageItem(diyUri.getPath(), nextIndex++, "1"), selectedPosition);
				}
				break;
			// Reads the temp.jpg that cropImage saved, inserts it into the MediaStore, and hands
			// the resulting content URI to DiyActivity, whose result comes back as REQ_DIY.
			case REQ_CROP://拍照完成，裁剪页面
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				}else {
					Bitmap bt = ImageFileUtils.decodeUri(cameraUri, this);
					Uri clipUri =  Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), bt, null, null));
					Intent intent = new Intent(this, DiyActivity.class);
					intent.putExtra("communityid", communityId);
					if(!TextUtils.isEmpty(communitySectionId)){
						intent.putExtra("communitysectionid", communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					intent.setData(clipUri);
					intent.putExtra("from", "camera");
					startActivityForResult(intent, REQ_DIY);
				}
				break;
			case REQ_BOOK:
				// The book name is wrapped in 《》 before it is inserted at the cursor.
				String bookName = "《" + data.getStringExtra("bookname") + "》";
				if (contentEt != null && contentEt.hasFocus()) {
					int index = contentEt.getSelectionStart();
					String currentText = contentEt.getText().toString();
					currentText = CommonUtils.insertString(currentText, bookName, index);
					contentEt.setText(currentText);
					contentEt.setSelection(index + bookName.length());
				}
				break;
			default:
				break;
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.topic_back:
				finish();
				break;
			case R.id.topic_show_tv:
                // Sending requires a logged-in user; otherwise the login screen opens and nothing
                // is sent.
                if (AppConfig.UserInfo2.uid == null) {
                    startActivity(new Intent(BlogReplyActivity_old.this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                    return;
                }

                replyContent = contentEt.getText().toString().trim();

                if (TextUtils.isEmpty(replyContent)) {
					ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.reply_null));
					return;
				}

				// The 500-character limit applies to the trimmed typed text, before the reply
				// prefix below is added.
				if (replyContent.length() > 500) {
					ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.content_not_over_500));
					return;
				}

                showLoading();
				// The prefix is added before parsing, so all topic and mention offsets index into
				// the final string that is sent.
				if(isTypeTagReply){
					replyContent = "回复"+"@" + typeTagName + ":" + replyContent;
				}
				if(hasReply)
				{
				}
                topicItems = parseTopics(replyContent);
                atItems = parseAtUsers(replyContent);
				if(isTypeTagReply) {
					// Adds the tagged user as a mention. The third argument is the tag name length
					// plus one; for a name "abc" it is "4", the length of "@abc".
					atItems.add(new AtItemBean(typeTagId, "2", String.valueOf(typeTagName.length() + 1)));
				}
                // Without pictures the reply is posted at once; with pictures, submitBlogReply
                // runs only after the last upload succeeds.
                imageCount = imageAdapter != null ? imageAdapter.getList().size() : 0;
                //无图片
                if (imageCount == 0) {
                    submitBlogReply(replyContent);
                } else {
                    //有图片
                    startUpload();
                }
				break;
			case R.id.blog_picture_bt:
				// Started without a request code, so nothing comes back through onActivityResult.
				Intent intent = new Intent();
				intent.setClass(this, ImgFileListActivity.class);
				startActivity(intent);
				break;
			case R.id.blog_photo_bt:
				Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 打开照相机的Intent
				startActivityForResult(photoIntent, REQ_PHOTO);
				break;
			case R.id.blog_face_btn:
				// 隐藏软键盘
				KeyboardUtils.hideSoftInput(contentEt, this);
				if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
					emojiGrid.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.blog_topic_btn:
				startActivityForResult(new Intent(BlogReplyActivity_old.this, BlogTopicListActivity.class), REQ_TOPIC);
				break;
			case R.id.blog_at_btn:
				startActivityForResult(new Intent(BlogReplyActivity_old.this, BlogAtListActivity.class), REQ_AT);
				break;
			case R.id.blog_book_btn:
				Intent intent2 = new Intent(this, SelectDiscussBookActivity.class);
				intent2.putExtra("from", 1);
				startActivityForResult(intent2, REQ_BOOK);
				break;
			default:break;
		}
	}

	/**
     * 开始图片上传
     */
    public void startUpload() {
	    signKey = CommonUtils.md5((AppConfig.IMAGE_UPLOAD_KEY + AppConfig.UserInfo2.uid).getBytes());
	    uploadIndex = 0;
	    uploadedPictures = new ArrayList<DiscussPicBean>();
	    for (int i = 0; i < MAX_PICTURES; i++) {
		    retryCounts[i] = 0;
	    }
	    uploadImage(uploadIndex);
    }

	/**
     * 图片上传 对超过1M的图片进行压缩
	 * @param index 0~3
     */
	private void uploadImage(int index) {
		RequestParams bitRequestParams = new RequestParams();
		try {
			String SDPath = imageAdapter.getList().get(index).path;
			File file = new File(SDPath);
			if (file.length() > 1024*1024 && "0".equals(imageAdapter.getList().get(index).pictype)) {
				// 压缩
				Bitmap bitmap = CommonUtils.compressImage(SDPath);
				// The extension position is used only when the last dot falls after the last
				// slash; otherwise -1 is passed as the insert position.
				String target = CommonUtils.insertString(SDPath, "_",SDPath.lastIndexOf(".") > SDPath.lastIndexOf("/") ? SDPath.lastIndexOf(".") : -1);
				CommonUtils.saveBitmap(bitmap, target);
				file = new File(target);
			}
			bitRequestParams.put("key", signKey);
			bitRequestParams.put("userid", AppConfig.UserInfo2.uid);
			bitRequestParams.putFile("image" + index, file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 图片上传
		postImage(AppConfig.IMAGE_UPLOAD_URL, bitRequestParams, index);
    }

	/**
	 * Posts one picture with a 30-second timeout. A successful response is one with HTTP 200 and a
	 * JSON "code" of "200"; its "info" object becomes a DiscussPicBean tagged with the item's
	 * pictype. Every other outcome goes through the same retry rule.
	 */
	public void postImage(String pathUrl, RequestParams para, final int index){
		HttpClient client = new HttpClient();
		client.setTimeout(30 * 1000);
		client.post(this, pathUrl, para, new ResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String body) {
				if (statusCode == 200) {
					try {
						String code = JsonUtils.getString(body, "code");
						if ("200".equals(code)) {
							DiscussPicBean dpb = new DiscussPicBean();
							String info = JsonUtils.getString(body, "info");
							dpb = JsonUtils.parseObject(info, DiscussPicBean.class);
							dpb.pictype = imageAdapter.getList().get(index).pictype;
							uploadedPictures.add(dpb);
							uploadIndex += 1;
							// Uploads run one after another, so results stay in adapter order; the
							// last success triggers the reply post.
							if (uploadIndex == imageCount) {
								//图片上传完成后再提交评论
								submitBlogReply(replyContent);
							} else {
								//未完成则继续上传
								uploadImage(uploadIndex);
							}
						} else {
							// The slot's count starts at 0 and the upload is retried while it is 2
							// or less, so a picture gets four attempts in all. After that the
							// chain stops with a toast, the loading view is hidden and the reply
							// is never posted.
							if (retryCounts[index] > 2) {
								ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_fail));
								hideLoading();
							} else {
								retryCounts[index] += 1;
								uploadImage(index);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (retryCounts[index] > 2) {
							ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_fail));
							hideLoading();
						} else {
							retryCounts[index] += 1;
							uploadImage(index);
						}
					}
				} else {
					try {
						if (retryCounts[index] > 2) {
							ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_fail));
							hideLoading();
						} else {
							retryCounts[index] += 1;
							uploadImage(index);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (retryCounts[index] > 2) {
							ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_fail));
							hideLoading();
						} else {
							retryCounts[index] += 1;
							uploadImage(index);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network-level failures follow the same four-attempt rule as bad responses.
				if (retryCounts[index] > 2) {
					ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.upload_fail));
					hideLoading();
				} else {
					retryCounts[index] += 1;
					uploadImage(index);
				}
			}
		});
	}

    /**
     * 提交动态回复
	 */
	private void submitBlogReply(String content){
        if (!CommonUtils.isNetworkAvailable(BlogReplyActivity_old.this)) {
            hideLoading();
            return;
        }
        // paramList comes from BaseActivity and is cleared before this JSON post.
        paramList.clear();
        JSONObject obj = new JSONObject();
        try{
            obj.put("blogid", blogId);
            obj.put("userid", AppConfig.UserInfo2.uid);
            obj.put("type", blogType);
			obj.put("bloguserid", blogUserId);
            obj.put("content", content);

            JSONArray imgsObj = new JSONArray();
            if (uploadedPictures != null) {
                if (uploadedPictures.size() > 0) {
                    for (int i = 0; i < uploadedPictures.size(); i++) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("bigpictureurl", uploadedPictures.get(i).bigpicture); //大
                        jObj.put("smallpictureurl", uploadedPictures.get(i).smallpicture); //小
                        jObj.put("width", uploadedPictures.get(i).width);
                        jObj.put("height", uploadedPictures.get(i).height);
                        jObj.put("size", uploadedPictures.get(i).size);
	                    jObj.put("pictype", uploadedPictures.get(i).pictype);
                        imgsObj.put(jObj);
                    }
                    obj.put("listblogpic", imgsObj);
                }
            }

            JSONArray atObj = new JSONArray();
            if (atItems != null) {
                if (atItems.size() > 0) {
                    for (int i = 0; i < atItems.size(); i++) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("userid", atItems.get(i).userid);
                        jObj.put("beginindex", atItems.get(i).beginindex);
                        jObj.put("length", atItems.get(i).length);
                        atObj.put(jObj);
                    }
                    obj.put("atlist", atObj);
                }
            }

            JSONArray topicObj = new JSONArray();
            if (topicItems != null) {
                if (topicItems.size() > 0) {
                    for (int i = 0; i < topicItems.size(); i++) {
                        // Topics with no resolved id are left out, and topiclist is omitted when
                        // none remain; the id is sent as an integer.
                        if (TextUtils.isEmpty(topicItems.get(i).topicid)) {
                            continue;
                        }
                        JSONObject jObj = new JSONObject();
                        jObj.put("topiccontent", topicItems.get(i).topiccontent);
                        jObj.put("topicid", Integer.parseInt(topicItems.get(i).topicid));
                        jObj.put("beginindex", topicItems.get(i).beginindex);
                        jObj.put("length", topicItems.get(i).length);
                        topicObj.put(jObj);
                    }
                    if (topicObj.length() > 0) {
                        obj.put("topiclist", topicObj);
                    }
                }
            }

			if(isTypeTagReply){
				obj.put("typetagid", typeTagId);
				obj.put("typetagname", typeTagName);
				// tagId is sent only for type tag replies and only when the intent supplied it.
				if(tagId != null){
					obj.put("tagid", tagId);
				}
			}
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            postJson(AppConfig.BASE_URL + AppConfig.BLOG_REPLY_PATH, obj.toString(), true, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 回调
     */
    @Override
    protected void onResult(String body, int requestCode) {
        super.onResult(body, requestCode);
        hideLoading();
        if (body != null) {
            switch (requestCode) {
                case -1:
                    handleReplyResult(body);
                    break;
                default :
                    break;
            }
        }
    }

    /*
     * 回复的结果
     */
    private void handleReplyResult(String body) {
        LogUtils.d("devuser", "回复结果===============" + body);
        if (body != null) {
            try {
                String code = JsonUtils.getString(body, "code");
                if ("200".equals(code)) {
                    ToastUtils.show(BlogReplyActivity_old.this, getString(R.string.reply_success1));
					//跟新评论数量
					EventBus.getDefault().post(new EventMessage(blogId, 4, ""));
					EventBus.getDefault().post("refresh_replylist");

					// The count and date are stored per user id. When the stored date is today,
					// reportPost is called only while the count is below 2; a new day reports and
					// restarts at 1. For example, a third reply on the same day finds count 2,
					// does not report, and stores 2 again.
					int count = (int) SpUtils.getLong(this, "post_count", AppConfig.UserInfo2.uid, (long) 0);
					if(CommonUtils.isToday(SpUtils.getString(this, "post_date", AppConfig.UserInfo2.uid, ""))){
						if(count<2){
							ChatHelper.reportPost(this);
							count++;
						}
					}else{
						ChatHelper.reportPost(this);
						count = 1;
					}
					SpUtils.putLong(this, "post_count", AppConfig.UserInfo2.uid, count);
					SpUtils.putString(this, "post_date", AppConfig.UserInfo2.uid, CommonUtils.getTodayDate());
					finish();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every non-greedy #...# span becomes an item with its start offset and full length, # signs
     * included. For example, "#a# and #b#" yields offsets 0 and 8, each with length 3. An item
     * gets a topic id only when its whole matched text equals a stored topic's content; otherwise
     * its id stays empty, and submitBlogReply skips it.
     */
    private ArrayList<TopicItemBean> parseTopics(String content) {
		ArrayList<TopicItemBean> data = new ArrayList<TopicItemBean>();
		Pattern p = Pattern.compile("#(.*?)#");
		Matcher m = p.matcher(content);

		while (m.find()) {
			TopicItemBean mTopicItemEntity = null;
			String group = m.group();
			// The offset is where this match itself starts.
			int beginInt = m.start();
			int length = group.length();
			mTopicItemEntity = new TopicItemBean();
			mTopicItemEntity.beginindex = beginInt + "";
			mTopicItemEntity.length = length + "";
			mTopicItemEntity.topiccontent = group;
			mTopicItemEntity.topicid = "";
			data.add(mTopicItemEntity);
		}

		for (int i = 0; i < topicList.size(); i++) {
			for (int j = 0; j < data.size(); j++) {
				if (data.get(j).topiccontent.equals(topicList.get(i).content)) {
					data.get(j).topicid = topicList.get(i).id;
				}
			}
		}
		return data;
    }

	private ArrayList<AtItemBean> parseAtUsers(String content) {
		ArrayList<AtItemBean> data = new ArrayList<AtItemBean>();
		int startIndex = 0;
		for (int i = 0; i < atList.size(); i++) {
			startIndex = 0;
			while (content.indexOf(atList.get(i).screenname, startIndex) != -1) {
				AtItemBean item = buildAtItem(content, startIndex,
						atList.get(i).screenname, i);
				if (!BlogNoticeSendActivity.isInsideLongerAt(atList, content, content.indexOf(atList.get(i).screenname, startIndex), i))
					data.add(item);
				startIndex = content.indexOf(atList.get(i).screenname,
						startIndex) + atList.get(i).screenname.length();
			}
		}
		return data;
	}

	/**
	 * Searches again from startIndex for the same occurrence parseAtUsers just found, and fills it
	 * with the user's id, offset and screen name length. It returns null when the name is not
	 * found, which the caller's loop condition rules out.
	 */
	private AtItemBean buildAtItem(String content, int startIndex,
			String screenName, int resultIndex) {
		AtItemBean item = null;
		int startInt = content.indexOf(screenName, startIndex);
		if (startInt != -1) {
			item = new AtItemBean();
			item.userid = atList.get(resultIndex).id;
			item.beginindex = startInt + "";
			item.length = atList.get(resultIndex).screenname.length() + "";
		}
		return item;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the emoticon grid is open, any key closes it and the event is consumed instead of
		// reaching the activity.
		if (null != emojiGrid && emojiGrid.getVisibility() == View.VISIBLE) {
			emojiGrid.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 图片适配器
	 *
	 */
	class ReplyImageAdapter extends BaseListAdapter<ReplyImageItem> {

		@Override
		public List<ReplyImageItem> getList() {
			return list;
		}

		public void addItem(ReplyImageItem item) {
			if (list != null) {
				list.add(item);
				notifyDataSetChanged();
			}
		}

		public void insertItem(ReplyImageItem item, int position) {
			if (list != null) {
				list.add(position, item);
				notifyDataSetChanged();
			}
		}

		/**
		 * Keeps the slot position, so the edited picture takes the place of the one that was
		 * tapped.
		 */
		public void replaceItem(ReplyImageItem item, int position) {
			if (list != null) {
				list.remove(position);
				list.add(position, item);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getContentView() {
			return R.layout.simple_image_item_layout;
		}

		@Override
		public void initView(View view, final int position, ViewGroup parent) {
			ImageView image = (ImageView) getView(view, R.id.simple_image_item);
			ImageView delete = (ImageView) getView(view, R.id.simple_image_item_delete);

			imageLoader.displayImage("file://" + getItem(position).path, image, imageOptions, null);

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the item by equality rather than by position.
					list.remove(getItem(position));
					notifyDataSetChanged();
				}
			});

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String picPath = getItem(position).path;
					File pictureFile = new File(getItem(position).path);
					// 拍摄或者什么, 然后立即裁剪:
					Uri imageUri = ImageFileUtils.getImageContentUri(BlogReplyActivity_old.this,pictureFile);
					if(imageUri!= null){
						selectedPosition = position;
						cropImage(imageUri, REQ_CROP);
					}
				}
			});
		}

		@Override
		public void setLayoutParams(View view) {
			// Square cells, a quarter of the screen width minus 50dp. On a 1080-pixel screen at
			// density 3, (1080 - 150) / 4 gives 232 pixels, since integer division drops the half.
			int w = (screenWidth - DensityUtils.dip2px(view.getContext(), 50))/4;
			view.setLayoutParams(new AbsListView.LayoutParams(w, w));
		}
	}

	/**
	 * One picked or edited picture. The path is a plain file path; pictype is "0" for unedited
	 * pictures, which may be compressed, and "1" for pictures returned by the crop chain. The
	 * value is also sent with each uploaded picture.
	 */
	class ReplyImageItem {

        public String path;
        public int index;
		public String pictype;


        public ReplyImageItem(String path, int index, String pictype) {
            this.path = path;
            this.index = index;
			this.pictype = pictype;
        }
    }

}

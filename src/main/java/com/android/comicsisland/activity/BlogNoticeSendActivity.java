/*
 * Runs a compose screen where a signed-in user writes a post of up to 500 characters and adds
 * photos, #topic# tags, @mentions, book titles and text emoticons, then either hands the post to a
 * background service or saves it as a local draft. Photos reach the grid by three routes: path
 * lists posted on EventBus, camera results, and edited images that replace a tapped item. Every
 * grid index calculation assumes the adapter's list ends with one add-button item. Topic and
 * mention choices are recorded as the user inserts them. At submit or save, the final text is
 * re-scanned to work out each tag's begin index and length in the text that is actually sent.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageFileUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.DragGridView;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能： 发布通知
 */
@NBSInstrumented
public class BlogNoticeSendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Caps the number of real photos. The adapter also holds the trailing add button, so each
	 * trimming loop compares the item count against MAX_PHOTO_COUNT + 1.
	 */
	private static final int MAX_PHOTO_COUNT = 30;

	/**
	 * The same external-storage file that startClipPhoto writes with saveBitmap. The REQUEST_CROP
	 * branch reads it back through tempUri.
	 */
	private static final String TEMP_URI_STRING = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

	private TextView topicShowTv;

	/**
	 * Shows the current length as "n/500"; the text watcher updates it on every edit.
	 */
	private TextView countTextView;

	private EditText contentEditText;

	private DragGridView picGridView;

	private ImageView topicBackBtn;

    private ImageView blogAtBtn;

    private ImageGridAdapter imageAdapter;

    private DisplayImageOptions displayOptions;

	// 底部按钮
	private ImageView pictureBtn, photoBtn, faceBtn, topicBtn;
	private ImageView blogBookBtn;

	// 动态表情列表
	private GridView emojiGridView;

	private KeyboardListenRelativeLayout rootLayout;

	/**
	 * Emoticon strings shown in the face grid. A grid position is used directly as an index into
	 * this array, so the adapter and the click handler must see the same order.
	 */
	private String[] emojiTexts = { " ,,\u053e\u2038\u053e,,  ", "\u256c\u2594\u76bf\u2594) ", "\u03a3( \u00b0 \u25b3 \u00b0|||)",
			"\uff08\uffe3\u5de5\uffe3lll\uff09", " ( \uff3f \uff3f)\u30ce\uff5c", "\u02cb\u25bd\u02ca\u3000",
			" _(:3 \u300d\u2220)_  ", "\uff08\u00b4\u2200\uff40*) ", "(*\u2032\u25bd`)",
			"\u256e\uff08\u256f\uff3f\u2570\uff09\u256d", "(o>\u25bd<)", "(>\u25c7< )", "(>\u25bd<)", "(;>\u25b3<)",
			"( >\u0437<)", "(o>\u30a7<)", "(\uff1e\u0434\uff1c)", "(>\u76bf<)", "(/_\uff1c\u3002)", "(\u30ce_<)",
			"(\uff1e\u3002\u2606)", "(-\u03c9- )", "(*\u03c9* )", "( ^\u03c9^)", "(;\u03c9;)", "(\u3002\u03c9\u3002)",
			"(\uffe3\u03c9\uffe3)", "(\u3003\u03c9\u3003)", "(\u2267\u03c9\u2266)", "( \uff1e\u03c9\uff1c)",
			"(\u2032\u03c9`)", "(/\u03c9\uff3c)", "(/\u03c9\uff3c)", "(/\u03c9\uff3c)", "(\u03a6\u03c9\u03a6)",
			"(\uff35\u25b3\uff35\u25cf)", "(\uff35\u0414\uff35\u25ce)", "(\u2032\u25bd`\u3003)",
			"(\u3000\u2032\uff4f`)", "(\u2032\u03b5` )", "(\u2032\u30fc`)", "( \u2032\u03b8`)", "(*\u2032\u30ce0`)",
			"( \u2032\u30ed` )", "(\u2032\uff5e`\uff1b\uff09", "(\u2032\ufe3f`)", " (\uff40\uff65\u0434\uff65\u00b4) ",
			"(\u2032\uff4d`\uff09", "(\u20320\u30ce`*)", "\uff08\u00b4\u2200\uff40*) ", "(\u25cf\u2032\u03c9`\u25cf) ",
			" (\u2032\u3078`\u3001 )", "(\u3000\uff1b\u2032\u2312`)" };

    /**
     * Request codes that route onActivityResult; each value must stay distinct.
     */
    private final int REQUEST_CAPTURE = 1;

    private final int REQUEST_TOPIC = 2;

    private final int REQUEST_AT = 3;

    /**
     * Sent when a grid photo is tapped. Its result in turn opens the edit screen under
     * REQUEST_DIY.
     */
    private final int REQUEST_CROP = 4;

    private final int REQUEST_DIY = 5;
	private final int REQUEST_BOOK = 6;

	/**
	 * Parsed from TEMP_URI_STRING in onCreate; it must point at the file startClipPhoto saves.
	 */
	private Uri tempUri;

	/**
	 * Grid index of the photo last tapped for editing. The REQUEST_DIY result replaces whatever
	 * item sits at this index when the result arrives.
	 */
	private int clickedPosition;

    /**
     * Forwarded to the edit screen as extras in the REQUEST_CROP branch; the section id is added
     * only when non-empty.
     */
    private java.lang.String communitySectionId;

    private java.lang.String toAllDiscuss;

    private java.lang.String communityId;

    /**
     * Opened in onCreate. saveDraft uses it to read the highest draft ID and to insert the new
     * draft row.
     */
    public DatabaseHelper dbManager;

	/**
	 * Field rather than local, so a nested watcher call triggered by truncation updates the value
	 * the outer call uses next.
	 */
	int textLength;

    /**
     * Grows by one for each photo item created; the add button uses the fixed index 100 instead.
     */
    private int nextPhotoId = 0;

    /**
     * Recomputed at submit and at draft save as list size minus one, which leaves out the add
     * button.
     */
    private int photoCount = 0;

    /**
	 * 选择话题列表
	 */
	private List<SearchTopicBean> searchTopics = new ArrayList<SearchTopicBean>();

	/**
	 * 真实提交话题列表
	 */
	private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
	/**
	 * 选择@列表
	 */
	private List<SearchAtBean> searchAts = new ArrayList<SearchAtBean>();

	/**
	 * 真实提交@列表
	 */
	private List<AtItemBean> atItems = new ArrayList<AtItemBean>();

	/**
	 * 是否有连载功能
	 */
	private boolean haveLink = false;

    /**
     * Order matters here. The adapter gets the add button before any photo can arrive, because
     * later inserts go at count - 1. initButtons may call finish() for a signed-out user, but by
     * then EventBus is registered, so onDestroy still has a registration to undo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_notice_send);
        dbManager = DatabaseHelper.getInstance(getApplicationContext());
        dbManager.open();

        initViews();
        EventBus.getDefault().register(this);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageAdapter = new ImageGridAdapter();

        picGridView.setAdapter(imageAdapter);

        imageAdapter.addItem(addButtonItem);

        // Moves the dragged item from index from to index to by adjacent swaps, shifting the items
        // in between by one. Example: [A,B,C,D] with from=0, to=2 swaps (0,1) then (1,2), giving
        // [B,C,A,D]. Any exception is swallowed and the list stays as it was at that point.
        picGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                try {
                    PhotoItem temp = imageAdapter.getList().get(from);
                    // 直接交互item
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(imageAdapter.getList(), i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(imageAdapter.getList(), i, i - 1);
                        }
                    }
                    imageAdapter.getList().set(to, temp);
                    imageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        tempUri = Uri.parse(TEMP_URI_STRING);

		initButtons();
		checkLinkFunction();
    }

	/**
	 * 检测是否拥有连载功能
	 */
	private void checkLinkFunction() {
		// Looks for the first user function whose type is "4" and stops there. haveLink becomes
		// true only if that entry's own value is "1". If the list is null or an entry has null
		// fields, the exception is printed and haveLink stays false.
		try {
			int length = ChatHelper.userFunctions.size();
			for (int i = 0; i < length; i++) {
				if (ChatHelper.userFunctions.get(i).userfunctiontype.equals("4")) {
					if (ChatHelper.userFunctions.get(i).own.equals("1")) {
						haveLink = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 初始化bottom buttons
     */
    private void initButtons(){
        pictureBtn = (ImageView) findViewById(R.id.blog_picture_bt);
        photoBtn = (ImageView) findViewById(R.id.blog_photo_bt);
        faceBtn = (ImageView) findViewById(R.id.blog_face_btn);
        topicBtn = (ImageView) findViewById(R.id.blog_topic_btn);
        blogAtBtn = (ImageView)findViewById(R.id.blog_at_btn);
		blogBookBtn = (ImageView)findViewById(R.id.blog_book_btn);
		blogAtBtn.setOnClickListener(this);
		pictureBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        topicBtn.setOnClickListener(this);
		blogBookBtn.setOnClickListener(this);
        // A signed-out user is sent to the login screen and this screen closes. trackPage below
        // still runs before the method returns.
        if(AppConfig.UserInfo2.uid==null){
            startActivity(new Intent(BlogNoticeSendActivity.this, LoginActivity.class));
            Toast.makeText(BlogNoticeSendActivity.this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
            finish();
        }
		trackPage("BlogNoticeSendActivity");
	}

	private void initViews() {
		countTextView = (TextView) findViewById(R.id.text_count);
		contentEditText = (EditText) findViewById(R.id.topic_content_et);
		contentEditText.addTextChangedListener(textWatcher);
		picGridView = (DragGridView) findViewById(R.id.topic_small_picture_show);
		topicBackBtn = (ImageView) findViewById(R.id.topic_back);
		topicShowTv = (TextView) findViewById(R.id.topic_show_tv);
		// A FromTopic extra only changes the title and shows the topic between # marks as a hint;
		// no text is inserted.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("FromTopic"))) {
			TextView title = ((TextView)findViewById(R.id.blog_notice_send_title));
			title.setText("发布话题");
			contentEditText.setHint("#"+getIntent().getStringExtra("FromTopic")+"#");
		}
		topicBackBtn.setOnClickListener(this);
		topicShowTv.setOnClickListener(this);
        // Pre-registers a topic id and puts its title in as the starting text, with the cursor at
        // the end. parseTopics attaches this id only if the title equals a whole "#...#" match,
        // markers included.
        if(getIntent().getStringExtra("topicid")!=null&&getIntent().getStringExtra("title")!=null){
            String topicId = getIntent().getStringExtra("topicid");
            String topicName = getIntent().getStringExtra("title");
            SearchTopicBean bean = new SearchTopicBean(topicId,topicName);
            searchTopics.add(bean);
            contentEditText.setText(topicName);
            contentEditText.setSelection(topicName.length());

        }
		emojiGridView = (GridView) findViewById(R.id.gridView);
		emojiGridView.setAdapter(new FaceGridAdapter(emojiTexts));
		rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

		emojiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// Inserts only when the text field has focus, at the cursor position. The cursor
				// then moves to the end of the whole text, not to just after the emoticon. Errors
				// are swallowed.
				if (contentEditText != null && contentEditText.hasFocus()) {
					// 获取光标位置
					try {
						int index = contentEditText.getSelectionStart();
						String content = CommonUtils.insertText(contentEditText.getText().toString(), emojiTexts[position], index);
						contentEditText.setText(content);
						contentEditText.setSelection(content.length());
					} catch (Exception e) {

					}
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// Only state -3 is handled; every other state leaves the face grid as it is.
				switch (state) {
				// 键盘收起时隐藏表情
				case -3:
					if (emojiGridView != null && emojiGridView.getVisibility() == View.VISIBLE) {
						emojiGridView.setVisibility(View.GONE);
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
     * Receives picked image paths on the main thread. It takes the add button off the end, appends
     * the paths as type "0" items, then puts the button back. Trimming removes the item just
     * before the button, so the newest picks are dropped first. Example: 29 photos plus 5 picks
     * gives 34 photos; four removals keep the first 30 and show one toast. An empty or null event
     * changes nothing.
     */
    public void onEventMainThread(List<String> event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        if (imageAdapter == null) {
            return;
        }
        List<PhotoItem> items = new ArrayList<PhotoItem>();
        for (int i = 0; i < event.size(); i++) {
            items.add(new PhotoItem(event.get(i), nextPhotoId++,"0"));
        }

        imageAdapter.removeItem(imageAdapter.getCount() - 1); // remove the add button item

        imageAdapter.addList(items);

        imageAdapter.addItem(addButtonItem); // add the add button item back

        boolean isToast = false;

        while (imageAdapter != null && imageAdapter.getCount() > MAX_PHOTO_COUNT + 1) {
            isToast = true;
            imageAdapter.removeItem(imageAdapter.getCount() - 2);
        }

        if (isToast) {
            ToastUtils.showTip(this, getString(R.string.upload_photo_over21));
        }

    }

    /**
     * Decodes the image and, on success, writes it to the temp.jpg path before opening the crop
     * screen with the original uri. On a decode failure it shows a dialog and starts nothing, so
     * no REQUEST_CROP result follows.
     */
    public void startClipPhoto(Uri uri, int requestCode) {
        // 将原始图片转为bitmap
        // 将截取后的bitmap保存在save_path目录下
        String save_path = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        final Bitmap bmp = BitmapUtils2.decodeUri(uri, this, true);
        if (bmp == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("解码图片失败(图片尺寸过大)");
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        BitmapUtils2.saveBitmap(bmp, save_path);
        Intent intent = new Intent(this, ClipPhoteActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with a data intent are handled, since -1 is Activity.RESULT_OK.
        // Cancelled or data-less results leave all state unchanged.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                // 打开相机
                case REQUEST_CAPTURE:
                    // Without mounted external storage the captured photo is ignored.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    Uri uri = data.getData();
                    // Without a uri, the capture result carries only a small bitmap under "data".
                    // It is saved to the app's image folder and the saved file's uri is used
                    // instead.
                    if (uri == null) {
                        Bundle bundle = data.getExtras();
                        Bitmap bmp = (Bitmap) bundle.get("data"); // 缩略图
                        uri = BitmapUtils2.saveBitmapToDir(this, bmp, Environment.getExternalStorageDirectory()
                                + "/manhuadao/saveimage", true);
                    }

                    if (imageAdapter != null && uri != null) {
                        // 插入到添加按钮之前
                        imageAdapter.insertItem(new PhotoItem(uri.getPath(), nextPhotoId++,"0"), imageAdapter.getCount() - 1);
                    }
                    boolean isToast = false;
                    while (imageAdapter != null && imageAdapter.getCount() > MAX_PHOTO_COUNT + 1) {
                        imageAdapter.removeItem(imageAdapter.getCount() - 2);
                        isToast = true;
                    }
                    if (isToast) {
                        ToastUtils.showTip(this, getString(R.string.upload_photo_over21));
                    }
				break;

			// 选择话题
			case REQUEST_TOPIC:
                // An id of "-1" still inserts the text but registers no topic id. A null id or
                // content throws inside the try, and the whole result is dropped.
                try {
                    String id = data.getStringExtra("id");
                    String content = data.getStringExtra("content");
                    if(!id.equals("-1")){
                        SearchTopicBean bean = new SearchTopicBean(id, content);
                        searchTopics.add(bean);
                    }

                    if (contentEditText != null && contentEditText.hasFocus()) {
                        // 获取光标位置
                        int index = contentEditText.getSelectionStart();
                        String content1 = CommonUtils.insertText(contentEditText.getText().toString(), content, index);
                        contentEditText.setText(content1);
                        // The cursor lands just after the inserted text. Example: cursor at 3 and
                        // inserting "#abc#" (length 5) puts the cursor at 8.
                        contentEditText.setSelection(index + content.length());
                    }
                } catch (Exception e) {
                }
				break;

			// 选择at阅友
			case REQUEST_AT:
                String id = data.getStringExtra("id");
                String screenname_old = data.getStringExtra("screenname");
                String screenname = "@" + screenname_old;

                // A mention is registered only once per user id, but its text is inserted every
                // time it is chosen.
                boolean exist = false;
                // 避免重复添加
                for (int i = 0; i < searchAts.size(); i++) {
                    String id_old = searchAts.get(i).id;
                    if (id.equals(id_old)) {
                        exist = true;
                    }
                }
                if (!exist) {
                    SearchAtBean bean = new SearchAtBean(id, screenname);
                    searchAts.add(bean);
                }

                if (contentEditText != null && contentEditText.hasFocus()) {
                    // 获取光标位置
                    int index = contentEditText.getSelectionStart();
                    String content = CommonUtils.insertText(contentEditText.getText().toString(), screenname, index);
                    contentEditText.setText(content);
                    contentEditText.setSelection(index + screenname.length());
                }

				break;

			// Loads the cropped image from tempUri, adds it to the media store to get a content
			// uri, and opens the edit screen with that uri. The edit screen's result comes back as
			// REQUEST_DIY. Any failure shows a toast instead.
			case REQUEST_CROP:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
					return;
				}
				try {
					Bitmap bit = ImageFileUtils.loadBitmap(tempUri, this);
					Uri uriNew = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bit, null, null));
					Intent intent = new Intent(BlogNoticeSendActivity.this, DiyActivity.class);
					intent.putExtra("communityid", communityId);
					if(!TextUtils.isEmpty(communitySectionId)) {
						intent.putExtra("communitysectionid", communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					intent.setData(uriNew);
					intent.putExtra("from", "camera");
					startActivityForResult(intent, REQUEST_DIY);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showTip(this, "图片处理失败");
				}
				break;

			case REQUEST_DIY:
				Uri diyUri = data.getData();
				if(diyUri!=null){
					// Type "1" marks an edited image. It is passed on to WeiboPicUrlBean together
					// with the path.
					imageAdapter.replaceItem(new PhotoItem(diyUri.getPath(), nextPhotoId++,"1"), clickedPosition);
				}
				break;
			case REQUEST_BOOK:
				// Book names are wrapped in 《》 and inserted at the cursor only while the text
				// field has focus.
				String bookTitle = "《" + data.getStringExtra("bookname") + "》";

				if (contentEditText != null && contentEditText.hasFocus()) {
					// 获取光标位置
					int index = contentEditText.getSelectionStart();
					String content = CommonUtils.insertText(contentEditText.getText().toString(), bookTitle, index);
					contentEditText.setText(content);
					contentEditText.setSelection(bookTitle.length() + index);
				}
			    break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {

            case R.id.topic_back:
                MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_weibo_notice_send_back));
                // Trimmed empty text closes the screen at once; otherwise the user is asked
                // whether to save a draft.
                String content = contentEditText.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    finish();
                } else {
                    showSaveDraftDialog(content);
                }
                break;
            case R.id.topic_show_tv:
                // 提交微博
                if(AppConfig.UserInfo2.uid==null){
                    startActivity(new Intent(BlogNoticeSendActivity.this, LoginActivity.class));
                    Toast.makeText(BlogNoticeSendActivity.this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    // Each early return closes the click trace itself, because the closing call at
                    // the end of onClick is skipped.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                content = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showTip(this, getString(R.string.content_null));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else if (content.length() > 500) {
                    ToastUtils.showTip(this, getString(R.string.content_not_over_500));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // parse topics
                topicItems = parseTopics(content);

                // 重新生成原文码
                StringBuffer sb = new StringBuffer(content);

                // parseTopics already shifted each offset by one for every earlier topic, so each
                // insert lands right after its own topic in the growing buffer. Example: "#a##b#"
                // gives offsets 0 and 4, and the inserts at 3 and 7 produce "#a# #b# ". There
                // "#b#" indeed starts at 4.
                for (int i = 0; i < topicItems.size(); i++) {
                    int begin = Integer.parseInt(topicItems.get(i).beginindex);
                    int length = Integer.parseInt(topicItems.get(i).length);
                    sb.insert(begin + length, " ");
                }

                String content_all = sb.toString();

                // parse ats
                atItems = parseAts(content_all);

                try {
                    // Takes the first photoCount items as photos, which relies on the add button
                    // being the last item.
                    photoCount = imageAdapter == null ? 0 : imageAdapter.getList().size() - 1;
					
					final BlogListBean blog = new BlogListBean();
					blog.id = "-1";
					
					if (photoCount >0) {
						ArrayList<WeiboPicUrlBean> picurls = new ArrayList<WeiboPicUrlBean>();
						for (int i = 0; i < photoCount; i++) {
							picurls.add(new WeiboPicUrlBean(imageAdapter.getList().get(i).path,imageAdapter.getList().get(i).type));
						}
						blog.picurls = picurls;
					}
					
					ArrayList<AtBean> ats = new ArrayList<AtBean>();
					for (int i = 0; i < atItems.size(); i++) {
						ats.add(new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid));
					}
					blog.ats = ats;
					ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
					for (int i = 0; i < topicItems.size(); i++) {
						topics.add(new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid,
								topicItems.get(i).beginindex, topicItems.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent));
					}
					blog.topics = topics;
					blog.content = content_all;
					blog.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					blog.type = "1";
					blog.userid = AppConfig.UserInfo2.uid;
					blog.profileimageurl = AppConfig.UserInfo2.profileimageurl;
					blog.screenname = AppConfig.UserInfo2.screenname;
					// Only the submitted post carries this flag; the draft path leaves it unset.
					blog.havelink = haveLink ? "1" : "0";
					
					// Both branches start the same service inside this package. The type extra
					// tells the photo-free post (23) apart from the one with images (22). The post
					// is then also posted on EventBus and the screen closes; if an exception
					// occurs first, the screen stays open.
					if (photoCount==0) {
						Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
						intent.setPackage(getPackageName());
						intent.putExtra("type", 23);
						intent.putExtra("BlogListBean", blog);
						startService(intent);
					} else {
						Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
						intent.setPackage(getPackageName());
						intent.putExtra("type", 22);
						intent.putExtra("BlogListBean", blog);
						startService(intent);
					}
					EventBus.getDefault().post(blog);
					MobclickAgent.onEvent(BlogNoticeSendActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_notice_send_finish));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

        case R.id.blog_picture_bt:
            // Started without a request code, so onActivityResult never receives this screen's
            // result.
            Intent intent = new Intent();
            intent.setClass(BlogNoticeSendActivity.this, ImgFileListActivity.class);
            startActivity(intent);
             break;

        // 调用照相机
        case R.id.blog_photo_bt:
            // No output file is given, so the capture result is handled by REQUEST_CAPTURE, which
            // falls back to the thumbnail when no uri comes back.
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intentCamera, REQUEST_CAPTURE);
             break;

			// 显示表情
		case R.id.blog_face_btn:
			// The keyboard is hidden first so the face grid can take its place; the grid is shown
			// only if it was gone.
			KeyboardUtils.hideSoftInput(contentEditText, BlogNoticeSendActivity.this);
			if (emojiGridView != null && emojiGridView.getVisibility() == View.GONE) {
				emojiGridView.setVisibility(View.VISIBLE);
			}
			break;

        // 选择话题
        case R.id.blog_topic_btn:
            startActivityForResult(new Intent(this, BlogTopicListActivity.class), REQUEST_TOPIC);
            break;
        case R.id.blog_at_btn:
            MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_weibo_blogsend_to_BlogAtListActivity));
            startActivityForResult(new Intent(this,BlogAtListActivity.class), REQUEST_AT);
            break;
		case R.id.blog_book_btn:
			Intent bookIntent = new Intent(this, SelectDiscussBookActivity.class);
			bookIntent.putExtra("from", 1);
			startActivityForResult(bookIntent, REQUEST_BOOK);
			break;
            }
        NBSEventTraceEngine.onClickEventExit();
        }

	/**
	 * The non-greedy pattern pairs # marks from left to right, so "#a#b#" yields only "#a#". Each
	 * offset is found in a copy of the text with one leading space per earlier match, which
	 * matches the spaces the caller inserts later. Ids are then copied from selected topics whose
	 * content equals the whole match; a later selection wins over an earlier one. Unmatched topics
	 * keep the id "".
	 */
	private ArrayList<TopicItemBean> parseTopics(String content) {
		ArrayList<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();

		Matcher matcher = Pattern.compile("#(.*?)#").matcher(content);
		int begin = 0;
		while (matcher.find()) {
			String result = matcher.group();
			int index = content.indexOf(result, begin);
			int length = result.length();
			TopicItemBean bean = new TopicItemBean();
			bean.beginindex = "" + (index + 0);
			bean.length = "" + length;
			bean.topiccontent = result;
			bean.topicid = "";
			topicItems.add(bean);
			begin = Integer.parseInt(bean.beginindex) + Integer.parseInt(bean.length);
			// 补偿提交时在每个话题后插入的空格
			content = " " + content;
		}

		for (int i = 0; i < searchTopics.size(); i++) {
			for (int j = 0; j < topicItems.size(); j++) {
				if (topicItems.get(j).topiccontent.equals(searchTopics.get(i).content)) {
					topicItems.get(j).topicid = searchTopics.get(i).id;
				}
			}
		}

		return topicItems;
	}

	private ArrayList<AtItemBean> parseAts(String content) {

		ArrayList<AtItemBean> ats = new ArrayList<AtItemBean>();

		for (int i = 0; i < searchAts.size(); i++) {
			int begin = 0;
			while (true) {
				if (content.indexOf(searchAts.get(i).screenname, begin) != -1) {
					if (!isInsideLongerAt(searchAts, content, content.indexOf(searchAts.get(i).screenname, begin), i)) {
						ats.add(findAtItem(content, begin, searchAts.get(i).screenname, i));
					}
					begin = content.indexOf(searchAts.get(i).screenname, begin) + searchAts.get(i).screenname.length();
				} else {
					break;
				}
			}
		}

		return ats;
	}

	/**
	 * Returns true when some other selected name is longer, begins with this name, and appears in
	 * the text starting at pos.
	 */
	static boolean isInsideLongerAt(List<SearchAtBean> ats, String content, int pos, int index) {
		String name = ats.get(index).screenname;
		for (int k = 0; k < ats.size(); k++) {
			String other = ats.get(k).screenname;
			if (other.length() > name.length() && other.startsWith(name) && content.startsWith(other, pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 具体@列表项
	 *
	 * @param content
	 * @param begin
	 * @param name
	 * @param index
	 */
	private AtItemBean findAtItem(String content, int begin, String name, int index) {
		// The caller only calls this right after indexOf found the name from the same begin, so it
		// returns a non-null bean there. The length comes from the stored screen name, which
		// includes the leading @.
		int _begin = content.indexOf(name, begin);
		AtItemBean bean = null;
		if (_begin != -1) {
			bean = new AtItemBean();
			bean.userid = searchAts.get(index).id;
			bean.beginindex = String.valueOf(_begin);
			bean.length = String.valueOf(searchAts.get(index).screenname.length());
		}
		return bean;
	}

	/**
	 * Both buttons close the screen. Saving builds the same post bean as submitting, minus the
	 * link flag, and any error is printed before the screen still closes.
	 */
	private void showSaveDraftDialog(final String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否要保存至草稿箱？");
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setPositiveButton("保存", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					topicItems = parseTopics(content);

					StringBuffer sb = new StringBuffer(content);

					for (int i = 0; i < topicItems.size(); i++) {
						int begin = Integer.parseInt(topicItems.get(i).beginindex);
						int length = Integer.parseInt(topicItems.get(i).length);
						sb.insert(begin + length, " ");
					}

					String content_all = sb.toString();

					// parse ats
					atItems = parseAts(content_all);

					photoCount = imageAdapter == null ? 0 : imageAdapter.getList().size() - 1;

					final BlogListBean blog = new BlogListBean();
					blog.id = "-1";

					if (photoCount >0) {
						ArrayList<WeiboPicUrlBean> picurls = new ArrayList<WeiboPicUrlBean>();
						for (int i = 0; i < photoCount; i++) {
							picurls.add(new WeiboPicUrlBean(imageAdapter.getList().get(i).path,imageAdapter.getList().get(i).type));
						}
						blog.picurls = picurls;
					}

					ArrayList<AtBean> ats = new ArrayList<AtBean>();
					for (int i = 0; i < atItems.size(); i++) {
						ats.add(new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid));
					}
					blog.ats = ats;
					ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
					for (int i = 0; i < topicItems.size(); i++) {
						topics.add(new TopicBean(topicItems.get(i).length, topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid,
								topicItems.get(i).beginindex, topicItems.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent));
					}
					blog.topics = topics;
					blog.content = content_all;
					blog.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					blog.type = "1";
					blog.userid = AppConfig.UserInfo2.uid;
					blog.profileimageurl = AppConfig.UserInfo2.profileimageurl;
					blog.screenname = AppConfig.UserInfo2.screenname;
					saveDraft(blog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				BlogNoticeSendActivity.this.finish();
							}
							});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				BlogNoticeSendActivity.this.finish();
							}
							});
		builder.create().show();
	}

    /**
     * The new draft ID is one more than the highest stored ID. The JSON goes into a file named by
     * that ID under the download path's draft folder. The row stores only the folder and the ID,
     * so the file is found by joining the two; any failure is printed and no row is added.
     */
    private void saveDraft(BlogListBean blog){
        int ID = 0;
        try{
            Cursor cursor = dbManager.rawQuery("select max(ID) AS IDMAX from BLOG_DRAFT", (String[]) null);
            try {
                if (cursor.moveToNext()) {
                    ID = cursor.getInt(cursor.getColumnIndex("IDMAX")) + 1;
                }
            } finally {
                cursor.close();
            }
            String json = JsonUtils.toJson(blog);
            String path = SpUtils.getString(this, "DownloadPath", "path", "");
            path = path+"/draft/";
            CommonUtils.writeFile(path,String.valueOf(ID),json);
            ContentValues cv = new ContentValues();
            cv.put("JSONPATH",path);
            cv.put("ID",ID);
            dbManager.insert("BLOG_DRAFT",cv);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * While the face grid is visible, any key only hides it and is consumed. Back otherwise
     * behaves like the back button, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;

        if (emojiGridView != null && emojiGridView.getVisibility() == View.VISIBLE) {
            emojiGridView.setVisibility(View.GONE);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            String content = contentEditText.getText().toString().trim();
            if(TextUtils.isEmpty(content)){
                finish();
            } else {
                showSaveDraftDialog(content);
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * 该初始类型为一个加号，即添加图片按钮
     */
    private PhotoItem addButtonItem = new PhotoItem("", 100,"2");

    /**
     * Grid adapter over PhotoItem with the add button kept last. Each added mutator does nothing
     * when the inherited list is null and refreshes the grid after changing it.
     */
    class ImageGridAdapter extends BaseListAdapter<PhotoItem> {

        public void addItem(PhotoItem picItem) {
            if (list != null) {
                list.add(picItem);
                notifyDataSetChanged();
            }
        }

        public void insertItem(PhotoItem picImte, int position) {
            if (list != null) {
                list.add(position, picImte);
                notifyDataSetChanged();
            }
        }

        public void replaceItem(PhotoItem picImte, int position) {
            if (list != null) {
                list.set(position,picImte);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            ImageView imageView = (ImageView) getView(convertView, R.id.simple_image_item);

            final ImageView imageDelete = (ImageView) getView(convertView, R.id.simple_image_item_delete);

            // Type "2" is the add button: it gets no delete icon and a fixed drawable instead of a
            // file image.
            if (getItem(position).type.equals("2")) {
                imageDelete.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://2130837727", imageView, (DisplayImageOptions) null);
            } else {
                imageDelete.setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + getItem(position).path, imageView, displayOptions, null);
            }

            imageDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Removes the first list entry equal to this item. PhotoItem does not override
                    // equals, so that is the same object.
                    list.remove(getItem(position));
                    notifyDataSetChanged();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The last position is the add button and opens the image picker. Any other
                    // position remembers its index and starts the crop flow for that file.
                    if(position == getCount()-1) {
                        Intent intent = new Intent();
                        intent.setClass(BlogNoticeSendActivity.this, ImgFileListActivity.class);
                        startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    } else {
                        String url = getItem(position).path;
                        Uri uri = ImageFileUtils.getFileUri(BlogNoticeSendActivity.this,
                                new File(getItem(position).path));
                        // When no uri can be made for the file, the tap does nothing.
                        if(uri!=null) {
                            clickedPosition = position;
                            startClipPhoto(uri, REQUEST_CROP);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }
            });
        }

        @Override
        public void setLayoutParams(View convertView) {
            // Screen width minus 50dp is split into four equal square cells.
            int width = screenWidth - DensityUtils.dip2px(convertView.getContext(), 50.0F);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4, width / 4));
        }

    }

    /**
     * One grid entry. type is "0" for a picked or captured photo, "1" for an edited image and "2"
     * for the add button, and index comes from nextPhotoId.
     */
    class PhotoItem {
        public String path;

        public int index;

        public String type;

        public PhotoItem(String path, int index, String type) {
            this.path = path;
            this.index = index;
            this.type = type;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content =contentEditText.getText().toString();
                try{
                    textLength = content.length();
                    if (content.length() > 500) {
                        String max = getResources().getString(R.string.content_not_over_500);
                        ToastUtils.showToast(getApplicationContext(), max);
                        contentEditText.setText(content.substring(0, 500));
                        contentEditText.setSelection(textLength);
                    }
                    countTextView.setText(textLength+"/500");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    }

/*
 * Composes a reply to a discussion post from text, up to four pictures, emoji, topics, @-mentions
 * and book titles, then posts it as JSON. Pictures arrive either as a list of paths over EventBus
 * from the picker or through camera and DIY activity results, and are held in BlogImageAdapter's
 * list. Picking a topic or a user records an id/name pair in searchTopics or searchAts, and at
 * send time parseTopics and parseAtUsers scan the final text into offset/length entries. Tapping
 * send validates the text and then either calls submitReply directly or first runs startUpload for
 * the pictures. The reply request uses request code -1, which onRequestResult routes to
 * onReplySuccess, and that sets the activity result and finishes.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：讨论回复页面
 */
public class BlogReplyActivity2 extends BaseActivity implements View.OnClickListener {
    private KeyboardListenRelativeLayout keyboardLayout;
    /**
     * Built once at class load from the external storage path. onCreate parses it into
     * tempPhotoUri, the requestCamera branch loads the photo from it, and startClipActivity writes
     * a bitmap to the same temp.jpg path.
     */
    private static final String TEMP_PHOTO_URL = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";// 保存文件的路径
    private Uri tempPhotoUri;//临时拍照file
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct. Being final with constant initialisers makes them constant variables, so they
     * can serve as switch case labels.
     */
    private final int requestPhoto = 1;
    private final int requestTopic = 2;
    private final int requestAt = 3;
    private final int requestCamera = 4;
    private final int requestDiy = 5;
    private final int requestBook = 6;
    /**
     * Incremented each time an UploadImageItem is created and never reset, so every item gets its
     * own sequence number for the life of the activity.
     */
    private int picSequence = 0;
    /**
     * Caps the grid, and extra items are trimmed from the end. It also bounds the reset loop over
     * uploadStatus, whose length is 4, so the two values must agree.
     */
    private static final int MAX_PICTURES = 4;
    private ImageView photoButton;
    private ImageView pictureButton;
    private ImageView faceButton;
    private ImageView topicButton;
    private ImageView bookButton;
    private ImageView atButton;
    private GridView pictureGrid;
    private DisplayImageOptions imageOptions;
    BlogImageAdapter picAdapter;
    GridView emojiGrid;
    private String blogId, blogType, blogUserId, typeTagId, typeTagName;
    String[] emojiTexts = {
            " ,,Ծ‸Ծ,,  ", "╬▔皿▔) ",
            "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　",
            " _(:3 」∠)_  ", "（´∀｀*) ",
            "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)",
            "(o>ェ<)",
            "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )",
            "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)",
            "( ＞ω＜)",
            "(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)",
            "(′▽`〃)",
            "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )",
            "(′～`；）",
            "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ",
            " (′へ`、 )",
            "(　；′⌒`)"};

    /**
     * selectedCount is fixed at send time to the number of pictures. uploadIndex starts at 0 in
     * startUpload. uploadedPics stays null until startUpload, so a text-only reply sends no
     * listblogpic array.
     */
    int selectedCount = 0;
    int uploadIndex = 0;
    List<DiscussPicBean> uploadedPics = null;
    /**
     * One slot per picture, each cleared to 0 by startUpload before the first upload.
     */
    int[] uploadStatus = new int[4];    //每张图片的上传状态
    /**
     * Recomputed in startUpload and sent as "key" with every picture upload.
     */
    String signKey;
    String replyContent;    //最终回复内容，带@人名、回复人名
    EditText contentEditText;
    private TextView topicShowView;
    private ImageView backButton;
    /**
     * Grid index whose item is replaced when a requestDiy result arrives.
     */
    int replacePosition;    //替换DIY操作替换上次操作的item
    /**
     * searchTopics and searchAts accumulate picker choices for the whole session and map text back
     * to ids at send time; topicItems and atItems are rebuilt from the text on every send.
     */
    private List<SearchTopicBean> searchTopics = new ArrayList<SearchTopicBean>();
    private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
    private List<SearchAtBean> searchAts = new ArrayList<SearchAtBean>();
    private List<AtItemBean> atItems = new ArrayList<AtItemBean>();
    /**
     * True only when both tag id and tag name are present and the type is "1". In that case the
     * text is prefixed with "回复@name:" and an extra mention entry is added.
     */
    boolean isTypeTagReply;
    private String communityId;
    private String communitySectionId;
    private String toAllDiscuss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_reply);
        // initTopViews must run first because it finds pictureGrid, which gets the adapter just
        // below.
        initTopViews();
        // Registering lets onEventMainThread receive path lists from the picker; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        // Used by BlogImageAdapter.initView when loading each thumbnail.
        imageOptions = new com.android.comicsisland.image.ImageOptionsFactory()
                .create(R.color.new_text_color1, false, false);
        picAdapter = new BlogImageAdapter();
        pictureGrid.setAdapter(picAdapter);

        tempPhotoUri = Uri.parse(TEMP_PHOTO_URL);
        initBlogViews();
    }

    private void initBlogViews() {
        pictureButton = (ImageView) findViewById(R.id.blog_picture_bt);
        photoButton = (ImageView) findViewById(R.id.blog_photo_bt);
        faceButton = (ImageView) findViewById(R.id.blog_face_btn);
        topicButton = (ImageView) findViewById(R.id.blog_topic_btn);
        atButton = (ImageView) findViewById(R.id.blog_at_btn);
        bookButton = (ImageView) findViewById(R.id.blog_book_btn);

        atButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);

        // Read after the views are set up; blogUserId falls back to "" when the extra is missing,
        // so the JSON always carries a string.
        blogId = getIntent().getStringExtra("blogid");
        blogType = getIntent().getStringExtra("type");
        typeTagId = getIntent().getStringExtra("typetagid");
        typeTagName = getIntent().getStringExtra("typetagname");
        blogUserId = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");
        // Because && short-circuits, blogType is compared to "1" only when both tag fields are
        // non-empty.
        isTypeTagReply = !TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && blogType.equals("1");
    }

    private void initTopViews() {
        contentEditText = (EditText) findViewById(R.id.topic_content_et);
        pictureGrid = (GridView) findViewById(R.id.topic_small_picture_show);
        backButton = (ImageView) findViewById(R.id.topic_back);
        topicShowView = (TextView) findViewById(R.id.topic_show_tv);
        backButton.setOnClickListener(this);
        topicShowView.setOnClickListener(this);

        emojiGrid = (GridView) findViewById(R.id.gridView);
        // Each emoji string is a grid cell; clicks go to EmojiItemClickListener and keyboard
        // changes to KeyboardStateListener, both given this activity.
        emojiGrid.setAdapter(new com.android.comicsisland.adapter.EmojiAdapter(emojiTexts));
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        emojiGrid.setOnItemClickListener(new EmojiItemClickListener(this));
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardStateListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering path lists to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收选择的图片路径
     *
     * @param paths paths
     */
    public void onEventMainThread(List<String> paths) {
        // Each path becomes an item of picType "0". Items are trimmed from the end until at most
        // four remain, and the tip is shown if any were cut. Example: 3 pictures held and 3 more
        // picked gives 6, so the two newest are removed and the tip appears.
        if (paths != null && !paths.isEmpty() && picAdapter != null) {
            List<UploadImageItem> items = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                items.add(new UploadImageItem(paths.get(i), picSequence++, "0"));
            }
            picAdapter.addList(items);
            boolean showTip = false;
            while (picAdapter != null && picAdapter.getCount() > MAX_PICTURES) {
                showTip = true;
                picAdapter.removeItem(picAdapter.getCount() - 1);
            }
            if (showTip) {
                com.android.comicsisland.utils.ToastUtils.show(BlogReplyActivity2.this, getString(R.string.upload_photo_over9));
            }
        }
    }

    /**
     * @param uri        uri
     * @param requestDiy 请求码
     * @描述：跳转到裁剪界面
     */
    public void startClipActivity(Uri uri, int requestDiy) {
        // Decodes the image first. On failure only a dialog is shown; on success the bitmap is
        // saved to temp.jpg and ClipPhoteActivity opens with the original uri, its result
        // returning under the given code.
        String temp_path = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        Bitmap bitmap = com.android.comicsisland.utils.BitmapUtils.decodeUri(uri, this, true);
        if (bitmap == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage("解码图片失败(图片尺寸过大)");
            b.setTitle(getResources().getString(R.string.app_name));
            b.setPositiveButton("OK", new AlertOkListener(this));
            b.create().show();
        } else {
            com.android.comicsisland.utils.BitmapUtils.saveToFile(bitmap, temp_path);
            Intent intent = new Intent(this, ClipPhoteActivity.class);
            intent.setData(uri);
            startActivityForResult(intent, requestDiy);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK and a non-null intent; cancelled or empty results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case requestPhoto:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SD卡可用
                        // The camera may return a URI, or only a bitmap under the "data" extra. In
                        // the second case the bitmap is saved under comicapp/saveimage to get a
                        // uri.
                        Uri uri = data.getData();
                        if (uri == null) {
                            //use bundle to get data
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data"); //get bitmap
                            uri = com.android.comicsisland.utils.BitmapUtils.saveToUri(this, bitmap, Environment.getExternalStorageDirectory() + "/comicapp/saveimage", true);
                        }
                        if (picAdapter != null && uri != null) {
                            picAdapter.addItem(new UploadImageItem(uri.getPath(), picSequence++, "0"));
                        }
                        // Same trim-from-the-end rule as onEventMainThread, keeping at most
                        // MAX_PICTURES.
                        boolean showTip = false;
                        while (picAdapter != null && picAdapter.getCount() > MAX_PICTURES) {
                            picAdapter.removeItem(picAdapter.getCount() - 1);
                            showTip = true;
                        }
                        if (showTip) {
                            com.android.comicsisland.utils.ToastUtils.show(BlogReplyActivity2.this, getString(R.string.upload_photo_over9));
                        }
                    } else {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                    }
                    break;
                case requestTopic:
                    // An id of "-1" means the topic has no id, so nothing is recorded, but the
                    // text is still inserted.
                    String id = data.getStringExtra("id");
                    String topicContent = data.getStringExtra("content");
                    if (!id.equals("-1")) {
                        searchTopics.add(new SearchTopicBean(id, topicContent));
                    }

                    // Insertion happens only while the editor has focus. The cursor then moves
                    // past the inserted text: text "ab" with the cursor at 1 and topic "#x#"
                    // becomes "a#x#b" with the cursor at 4.
                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int position = contentEditText.getSelectionStart();
                        String text1 = contentEditText.getText().toString();
                        text1 = CommonUtils.insertString(text1, topicContent, position);
                        contentEditText.setText(text1);
                        contentEditText.setSelection(position + topicContent.length());
                    }
                    break;
                case requestAt:
                    String id1 = data.getStringExtra("id");
                    // The "@" prefix is part of the recorded name, so parseAtUsers searches for
                    // "@name" and its length includes the "@".
                    String screenName = "@" + data.getStringExtra("screenname");
                    boolean isSelected = false;
                    // Scans the whole list for the same id, so each user is recorded once even if
                    // picked repeatedly.
                    for(int i = 0; i < searchAts.size(); i++) {
                        isSelected = id1.equals(searchAts.get(i).id) || isSelected;
                    }
                    if(!isSelected) {
                        searchAts.add(new SearchAtBean(id1, screenName));
                    }

                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int position = contentEditText.getSelectionStart();
                        String text = contentEditText.getText().toString();
                        text = CommonUtils.insertString(text, screenName, position);
                        contentEditText.setText(text);
                        contentEditText.setSelection(position + screenName.length());
                    }
                    break;
                case requestCamera:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SD卡可用
                        // The temp photo is inserted into the MediaStore to obtain a content uri
                        // for DiyActivity. The community extras are forwarded, the section id only
                        // when non-empty, and the edited result returns under requestDiy.
                        Bitmap bitmap = com.android.comicsisland.utils.PhotoUtils.loadBitmap(tempPhotoUri, this); // 解析图片
                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                        Intent it = new Intent(this, DiyActivity.class);
                        it.putExtra("communityid", communityId);
                        if (!TextUtils.isEmpty(communitySectionId)) {
                            it.putExtra("communitysectionid", communitySectionId);
                        }
                        it.putExtra("toalldiscuss", toAllDiscuss);
                        it.setData(uri);
                        it.putExtra("from", "camera");
                        startActivityForResult(it, requestDiy);
                    } else {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                    }
                    break;
                case requestDiy: //diy裁剪结果
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The edited picture replaces the item at replacePosition in place with
                        // picType "1", which uploadPicture never compresses.
                        picAdapter.replaceItem(new UploadImageItem(uri.getPath(), picSequence++, "1"), replacePosition);
                    }
                    break;
                case requestBook:   //书籍名称
                    // The book name is wrapped in 《》 and inserted at the cursor using the same
                    // focus rule as topics and users.
                    String bookName = "《" + data.getStringExtra("bookname") + "》";
                    if (contentEditText != null && contentEditText.hasFocus()) {
                        int atposition = contentEditText.getSelectionStart();
                        String text = contentEditText.getText().toString();
                        text = CommonUtils.insertString(text, bookName, atposition);
                        contentEditText.setText(text);
                        contentEditText.setSelection(bookName.length() + atposition);
                    }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_back:
                finish();
                break;
            case R.id.topic_show_tv:
                // A null uid means no user is logged in, so the login screen opens instead of
                // sending.
                if (com.android.comicsisland.utils.GlobalData.loginUser.uid == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    // Text is trimmed and rejected if empty or longer than 500 characters; the
                    // limit is checked before any tag prefix is added.
                    replyContent = contentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(replyContent)) {
                        com.android.comicsisland.utils.ToastUtils.show(this, getString(R.string.reply_null));
                    } else if (replyContent.length() > 500) {
                        com.android.comicsisland.utils.ToastUtils.show(this, getString(R.string.content_not_over_500));
                    } else {
                        if (isTypeTagReply) {
                            // The prefix is added before parsing, so every topic and mention
                            // offset is relative to the text actually sent.
                            replyContent = "回复@" + typeTagName + ":" + replyContent;
                        }
                        topicItems = parseTopics(replyContent);
                        atItems = parseAtUsers(replyContent);
                        if (isTypeTagReply) {
                            // Adds the tag entry with length name plus one, covering "@" and the
                            // name; a three-letter tag name gives "4".
                            atItems.add(new AtItemBean(typeTagId, "2", String.valueOf(typeTagName.length() + 1)));
                        }
                        // No pictures means the reply is posted at once; otherwise the uploads run
                        // first.
                        selectedCount = picAdapter != null ? picAdapter.getList().size() : 0;
                        if (selectedCount == 0) {
                            submitReply(replyContent);
                        } else {
                            startUpload();
                        }
                    }
                }
                break;
            case R.id.blog_picture_bt:
                // The picker is started without a result code; chosen paths come back through
                // EventBus to onEventMainThread.
                Intent intent = new Intent();
                intent.setClass(this, ImgFileListActivity.class);
                startActivity(intent);
                break;
            case R.id.blog_photo_bt:
                // The camera is started without an output uri, so its result is read in the
                // requestPhoto branch.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestPhoto);
                break;
            case R.id.blog_face_btn:
                // Hides the keyboard, then shows the emoji grid if it is hidden; onKeyDown hides
                // it again.
                com.android.comicsisland.utils.KeyboardUtils.hideKeyboard(contentEditText, this);
                if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.blog_topic_btn:
                startActivityForResult(new Intent(this, BlogTopicListActivity.class), requestTopic);
                break;
            case R.id.blog_at_btn:
                startActivityForResult(new Intent(this, BlogAtListActivity.class), requestAt);
                break;
            case R.id.blog_book_btn:
                Intent it = new Intent(this, SelectDiscussBookActivity.class);
                it.putExtra("from", 1);
                startActivityForResult(it, requestBook);
                break;
        }
    }

    /**
     * 圈子内容上传图片
     */
    public void startUpload() {
        // The sign key is a hash of a fixed prefix joined with the user id. Index, results list
        // and per-picture statuses are then reset before picture 0 is sent.
        String str = "YOUR_SIGN_SALT" + com.android.comicsisland.utils.GlobalData.loginUser.uid;
        signKey = CommonUtils.hash(str.getBytes());
        uploadIndex = 0;
        uploadedPics = new ArrayList<>();
        for (int i = 0; i < MAX_PICTURES; i++) {
            uploadStatus[i] = 0;
        }
        uploadPicture(uploadIndex);
    }

    /**
     * 多图分别上传
     *
     * @param page 要上传的图片序号
     */
    private void uploadPicture(int page) {
        com.android.comicsisland.net.HttpParams params = new com.android.comicsisland.net.HttpParams();
        try {
            // A file over 1024*1024 = 1048576 bytes with picType "0" is compressed and saved
            // beside the original, with "_" inserted before the extension ("/a/b.jpg" becomes
            // "/a/b_.jpg"); DIY pictures are sent as they are.
            String filePath = picAdapter.getList().get(page).path;
            File fileone = new File(filePath);
            if (fileone.length() > (1024 * 1024) && ("0".equals(picAdapter.getList().get(page).picType))) {
                Bitmap bitmap = CommonUtils.compressBitmap(filePath);
                String filePath_compress = CommonUtils.insertString(filePath, "_", filePath.lastIndexOf("."));
                CommonUtils.saveBitmap(bitmap, filePath_compress);
                fileone = new File(filePath_compress);
            }
            params.put("key", signKey);
            params.put("userid", com.android.comicsisland.utils.GlobalData.loginUser.uid);
            // The form field name carries the index, such as "image0" for the first picture.
            params.put("image" + page, fileone);
        } catch (Exception ex) {
            ex.printStackTrace();
            com.android.comicsisland.utils.ToastUtils.show(this, "图片上传失败");
            return;
        }
        String url = "http://files.example/FileUpload/api/Uploadapi/AddPic";
        postUploadRequest(url, params, page);
    }

    /**
     * 上传的post请求
     *
     * @param url    上传地址
     * @param params 上传参数
     * @param page   图片序号
     */
    public void postUploadRequest(String url, com.android.comicsisland.net.HttpParams params, int page) {
        com.android.comicsisland.net.AsyncClient httpUtils = new com.android.comicsisland.net.AsyncClient();
        // Each upload allows 30 seconds and passes its picture index to UploadResponseListener.
        httpUtils.setTimeout(30000);
        httpUtils.post(this, url, params, new UploadResponseListener(this, page));
    }

    /**
     * 评论内容
     *
     * @param replyContent 回复内容
     */
    final void submitReply(String replyContent) {
        // Nothing happens, not even a message, when no network is available.
        if (CommonUtils.isNetworkAvailable(this)) {
            // Clears the inherited parameter map before this request.
            requestParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("blogid", blogId);
                json.put("userid", com.android.comicsisland.utils.GlobalData.loginUser.uid);
                json.put("type", blogType);
                json.put("bloguserid", blogUserId);
                json.put("content", replyContent);

                JSONArray imageArrays = new JSONArray();
                // The picture, mention and topic arrays are added only when non-empty, so the
                // server sees no key rather than an empty array.
                if (uploadedPics != null && uploadedPics.size() > 0) {
                    JSONObject imageObject = null;
                    for (int i = 0; i < uploadedPics.size(); i++) {
                        imageObject = new JSONObject();
                        imageObject.put("bigpictureurl", uploadedPics.get(i).bigpicture);
                        imageObject.put("smallpictureurl", uploadedPics.get(i).smallpicture);
                        imageObject.put("width", uploadedPics.get(i).width);
                        imageObject.put("height", uploadedPics.get(i).height);
                        imageObject.put("size", uploadedPics.get(i).size);
                        imageObject.put("pictype", uploadedPics.get(i).pictype);
                        imageArrays.put(imageObject);
                    }
                    json.put("listblogpic", imageArrays);
                }

                JSONArray atArrays = new JSONArray();
                if (atItems != null && atItems.size() > 0) {
                    for (int i = 0; i < atItems.size(); i++) {
                        JSONObject atobj = new JSONObject();
                        atobj.put("userid", atItems.get(i).userid);
                        atobj.put("beginindex", atItems.get(i).beginindex);
                        atobj.put("length", atItems.get(i).length);
                        atArrays.put(atobj);
                    }
                    json.put("atlist", atArrays);
                }

                JSONArray topicArrays = new JSONArray();
                if (topicItems != null && topicItems.size() > 0) {
                    for (int i = 0; i < topicItems.size(); i++) {
                        JSONObject topicobj = new JSONObject();
                        topicobj.put("topiccontent", topicItems.get(i).topiccontent);
                        topicobj.put("topicid", topicItems.get(i).topicid);
                        topicobj.put("beginindex", topicItems.get(i).beginindex);
                        topicobj.put("length", topicItems.get(i).length);
                        topicArrays.put(topicobj);
                    }
                    json.put("topiclist", topicArrays);
                }

                if (isTypeTagReply) {
                    json.put("typetagid", typeTagId);
                    json.put("typetagname", typeTagName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Request code -1 ties the answer to the onRequestResult case below.
                postRequest("http://api.example/comic_v2/blogreplyadd", json.toString(), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestResult(String result, int requestCode) {
        super.onRequestResult(result, requestCode);
        switch (requestCode) {
            // Only the reply request is handled here; other codes fall through.
            case -1:
                onReplySuccess(result);
                break;
        }
    }

    /**
     * 回复结果
     *
     * @param result 接口返回内容
     */
    private void onReplySuccess(String result) {
        com.android.comicsisland.utils.LogUtils.log("dev_user", "回复结果===============" + result);
        // A null result is ignored silently. A code other than "200", or any exception, shows the
        // failure toast and keeps the screen open.
        if (result != null) {
            try {
                String code = com.android.comicsisland.utils.JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    com.android.comicsisland.utils.ToastUtils.show(this, getString(R.string.reply_success1));
                    // Removes the tag prefix to recover the typed text: for the tag name "Tom" the
                    // prefix "回复@Tom:" is 7 characters long, so the first 7 characters are cut.
                    String replyBlogName = isTypeTagReply ? replyContent.substring(("回复@" + typeTagName + ":").length()) : replyContent;
                    Intent i = new Intent();
                    i.putExtra("isDiscuss", true);
                    // Whenever a tag name exists, the returned content is rebuilt with the
                    // localised reply word plus "@name:", and a mention list with length name plus
                    // one is attached under "ats".
                    if (!TextUtils.isEmpty(typeTagName)) {
                        ArrayList<AtBean> atBeen = new ArrayList<AtBean>();
                        atBeen.add(new AtBean(String.valueOf(typeTagName.length() + 1), "2", typeTagId));
                        StringBuffer sb = new StringBuffer();
                        sb.append(getResources().getString(R.string.reply)).append("@").append(typeTagName).append(":").append(replyBlogName);
                        i.putExtra("content", sb.toString());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ats", atBeen);
                        i.putExtras(bundle);
                    } else {
                        i.putExtra("content", replyBlogName);
                    }
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    com.android.comicsisland.utils.ToastUtils.show(this, "回复失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.android.comicsisland.utils.ToastUtils.show(this, "回复失败");
            }
        }
    }

    /**
     * 解析输入的字窜中的下属topic
     *
     * @param content content
     * @return 解析后topic对象
     */
    private ArrayList<TopicItemBean> parseTopics(String content) {
        ArrayList<TopicItemBean> items = new ArrayList<TopicItemBean>();
        // The non-greedy pattern pairs each # with the next one: "a#x#b#y#" gives "#x#" at 1 and
        // "#y#" at 5, each of length 3, and the stored content keeps the # marks.
        String regex = "#(.*?)#";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String topic = m.group();//带#号
            int beginindex = m.start();
            int length = topic.length();
            TopicItemBean tib = new TopicItemBean();
            tib.beginindex = beginindex + "";
            tib.length = length + "";
            tib.topiccontent = topic;//带#号
            tib.topicid = "";
            items.add(tib);
        }
        // Ids are filled by exact content match against picked topics; unmatched topics keep "",
        // and a later pick with the same content overwrites an earlier id.
        for (int i = 0; i < searchTopics.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).topiccontent.equals(searchTopics.get(i).content)) {
                    items.get(j).topicid = searchTopics.get(i).id;
                }
            }
        }
        return items;
    }

    /**
     * @tips    解析输入的字窜中的下属@用户
     * @param content   输入的内容原文
     * @return  @用户列表
     */
    private ArrayList<AtItemBean> parseAtUsers(String content) {
        ArrayList<AtItemBean> items = new ArrayList<AtItemBean>();
        String str;
        int position = 0;
        // For each recorded name, every occurrence is found and the search moves past each hit.
        // "@Al hi @Al" with "@Al" gives entries at 0 and 7, each of length 3.
        for (int i = 0; i < searchAts.size(); i++) {
            position = 0;
            while (content.indexOf(searchAts.get(i).screenname, position) != -1) {
                str = searchAts.get(i).screenname;
                // Occurrences for which isInsideLongerAt returns true are skipped, though the
                // position still advances.
                if (!BlogNoticeSendActivity.isInsideLongerAt(searchAts, content, content.indexOf(str, position), i)) {
                    items.add(buildAtItem(content, position, str, i));
                }
                position = content.indexOf(searchAts.get(i).screenname, position);
                position = position + searchAts.get(i).screenname.length();
            }
        }
        return items;
    }

    private AtItemBean buildAtItem(String content, int position, String str, int index) {
        AtItemBean item = null;
        // Finds the same occurrence again from position and returns null only when none exists,
        // which the caller's loop condition already excludes.
        int beginindex = content.indexOf(str, position);
        if (beginindex != -1) {
            item = new AtItemBean();
            item.userid = searchAts.get(index).id;
            item.beginindex = String.valueOf(beginindex);
            item.length = String.valueOf(searchAts.get(index).screenname.length());
        }
        return item;
    }

    /**
     * Holds the pictures to upload in display order; uploadPicture and submitReply read items by
     * index through getList.
     */
    class BlogImageAdapter extends com.android.comicsisland.adapter.BaseListAdapter<UploadImageItem> {

        @Override
        public List<UploadImageItem> getList() {
            return list;
        }

        public void addItem(final UploadImageItem item) {
            if (list != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }

        public void insertItem(final UploadImageItem item, int position) {
            if (list != null) {
                list.add(position, item);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes and re-adds at the same index, so the order and count stay unchanged.
         */
        public void replaceItem(final UploadImageItem item, int position) {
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
        public void initView(View view, int position, ViewGroup parent) {
            ImageView imageView = (ImageView) getView(view, R.id.simple_image_item);
            ImageView deleteView = (ImageView) getView(view, R.id.simple_image_item_delete);

            imageLoader.displayImage("file://" + ((UploadImageItem) getItem(position)).path, imageView, imageOptions, null);

            // Each cell's listeners receive the adapter and the cell's position.
            deleteView.setOnClickListener(new PictureDeleteListener(this, position));
            imageView.setOnClickListener(new PicturePreviewListener(this, position));
        }

        @Override
        public void setLayoutParams(View itemView) {
            // Builds square cells four to a row after a 50dp margin. For a 1080 px screen at 3x
            // density, 50dp is 150 px, so each cell is (1080 - 150) / 4 = 232 px after integer
            // division.
            int width = (screenWidth - DensityUtils.dip2px(itemView.getContext(), 50.0F)) / 4;
            itemView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        }
    }

    /**
     * picType is "0" for picker and camera photos and "1" for DIY results; sequence comes from
     * picSequence.
     */
    class UploadImageItem {
        public UploadImageItem(String path, int sequence, String picType) {
            this.path = path;
            this.sequence = sequence;
            this.picType = picType;
        }

        public String path;
        public int sequence;
        public String picType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the emoji grid is visible, any key hides it and consumes the event instead of
        // reaching the default handling.
        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
            emojiGrid.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lets a signed-in user write a comic discussion with a star rating, or edit their existing one,
 * and hand it to a background service to post. onCreate reads the book details from the intent and
 * builds the views. It then asks the server for the user's earlier discussion of this book; if one
 * exists, the page switches to edit mode and fills the form from it. Emoticons, picked topics,
 * @mentions and book names are inserted at the cursor. Picked topics and mentions are kept in
 * lists, which the send path later matches against the text to compute character offsets. On send,
 * the text is checked, topic and mention positions are computed, and the result goes to
 * DownloadService as a BlogListBean.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookInfoBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class PostComicDiscussActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read once in onCreate; callers must put their values under these exact
     * keys.
     */
    public static String bookIdExtra = "bookid";
    public static String bookNameExtra = "bookname";
    public static String coverUrlExtra = "coverurl";
    public static String authorExtra = "author";
    public static String superscriptExtra = "superscript";
    public static String fromExtra = "from";
    /**
     * Compared with the "from" extra when a post is sent.
     */
    public static String bookDetailSourceName = "BookDetailActivity";

    /**
     * Built once when the class loads, from the external storage directory; onCreate parses it
     * into tempImageUri.
     */
    private static final String tempImagePath = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + "temp.jpg";
    /**
     * Passed with the camera permission request and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    private static final int ITEM_SPACING = 30;

    private String bookId;

    private String bookName;

    private String coverUrl;

    private String superscript;

    private String author;

    private String from;
    private KeyboardListenRelativeLayout keyboardRoot;
    private ImageView backButton;
    private TextView sendTv;
    private EditText contentEdit;

    /**
     * The face grid adapter is given this same array, so a clicked grid position indexes straight
     * into it for the text to insert.
     */
    private String[] faceTexts = { "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "","",
            "", "", "", "", "",
            "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "" };
    private GridView faceGrid;

    /**
     * Request codes for startActivityForResult; onActivityResult acts on requestTopic, requestAt
     * and requestBook, and openCamera uses requestCamera.
     */
    private final int requestCamera = 0x1;
    private final int requestTopic = 0x2;
    private final int requestAt = 0x3;
    private final int requestCode4 = 0x4;
    private final int requestCode5 = 0x5;
    private final int requestBook = 0x6;


    private Uri tempImageUri;
    private TextView countText;
    private TextView gradeText;
    private ImageView faceButton;
    private ImageView topicButton;
    private ImageView bookButton;
    private RatingBar ratingbar;
    /**
     * Topics chosen in the topic picker, as (id, content) pairs; at send time parseTopics copies
     * an id onto each parsed topic whose text equals the content.
     */
    private List<SearchTopicBean> selectedTopics = new ArrayList<SearchTopicBean>();
    private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
    /**
     * Mentioned users; onActivityResult adds a user only if no entry has the same id, and
     * parseAtItems searches the text for each name.
     */
    private List<SearchAtBean> selectedAts = new ArrayList<SearchAtBean>();
    private List<AtItemBean> atItems = new ArrayList<AtItemBean>();
    private DisplayImageOptions imageOptions;
    /**
     * Set just before the send path finishes the activity; finish() reports whether a post was
     * sent.
     */
    private boolean sentFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comic_discuss);

        bookName = getIntent().getStringExtra(bookNameExtra);
        bookId = getIntent().getStringExtra(bookIdExtra);
        coverUrl = getIntent().getStringExtra(coverUrlExtra);
        superscript = getIntent().getStringExtra(superscriptExtra);
        author = getIntent().getStringExtra(authorExtra);
        from = getIntent().getStringExtra(fromExtra);
        setPageName("PostComicDiscussActivity");

        tempImageUri = Uri.parse(tempImagePath);
        // initViews must run before loadDiscussData, because the discussion response handler
        // writes into sendTv, ratingbar and contentEdit.
        initViews();
        loadDiscussData();
        checkUserFunctions();

        // Shows a placeholder while loading and on failure, caches in memory and on disk, and
        // decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    private void initViews() {
        faceButton = (ImageView) findViewById(R.id.face);
        topicButton = (ImageView) findViewById(R.id.topic);
        bookButton = (ImageView) findViewById(R.id.book);
        faceButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);

        countText = (TextView) findViewById(R.id.text_count);
        gradeText = (TextView) findViewById(R.id.grade_text);
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        contentEdit.addTextChangedListener(contentWatcher);
        // On screens shorter than 1280 px, the edit box is made shorter, 90 dp high.
        if(screenHeight < 1280){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentEdit.getLayoutParams();
            params.height = DensityUtils.dpToPx(PostComicDiscussActivity.this, 90.0f);
            contentEdit.setLayoutParams(params);
        }

        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
                // The float rating is matched through its string form: a rating of 3.0f becomes
                // "3.0" and hits that case. Zero, or any fractional value such as "2.5", falls to
                // the default prompt.
                ratingBar.setRating(rating);
                switch (String.valueOf(rating)) {
                    case "1.0":
                        gradeText.setText("");
                        break;
                    case "2.0":
                        gradeText.setText("");
                        break;
                    case "3.0":
                        gradeText.setText("");
                        break;
                    case "4.0":
                        gradeText.setText("");
                        break;
                    case "5.0":
                        gradeText.setText("");
                        break;
                    default:
                        gradeText.setText("\u5de6\u53f3\u6ed1\u52a8\u8bc4\u661f");
                        break;
                }
            }
        });

        backButton = (ImageView) findViewById(R.id.back);
        sendTv = (TextView) findViewById(R.id.btnRight_tv);
        sendTv.setVisibility(View.VISIBLE);
        sendTv.setText(getString(R.string.sendview));
        backButton.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        // Focus matters here: every insertion path (emoticon, topic, mention, book) only edits the
        // text while contentEdit has focus.
        if(!TextUtils.isEmpty(bookName)){
            contentEdit.setFocusable(true);
            contentEdit.requestFocus();
        }

        faceGrid = (GridView) findViewById(R.id.gridView);
        faceGrid.setAdapter(new FaceGridAdapter(faceTexts));
        keyboardRoot = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Builds the new text with CommonUtils.insertText from the current text, the
                // chosen entry and the cursor index. The cursor is moved to the end only while the
                // result is within 500 characters, the limit the text watcher enforces.
                if (PostComicDiscussActivity.this.contentEdit != null && PostComicDiscussActivity.this.contentEdit.hasFocus()) {
                    int selectIndex = PostComicDiscussActivity.this.contentEdit.getSelectionStart();
                    String content = CommonUtils.insertText(PostComicDiscussActivity.this.contentEdit.getText().toString(), faceTexts[position], selectIndex);
                    PostComicDiscussActivity.this.contentEdit.setText(content);
                    if (content.length() <= 500) {
                        PostComicDiscussActivity.this.contentEdit.setSelection(content.length());
                    }
                }
            }
        });

        // Keyboard state -2 makes the edit box 230 dp high. State -3 hides the emoticon grid and
        // sets 130 dp. Other states leave the layout as it is.
        keyboardRoot.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentEdit.getLayoutParams();
                switch (state){
                    case -2:
                        params.height = DensityUtils.dpToPx(PostComicDiscussActivity.this, 230.0f);
                        contentEdit.setLayoutParams(params);
                        break;
                    case -3:
                        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
                            faceGrid.setVisibility(View.GONE);
                        }
                        params.height = DensityUtils.dpToPx(PostComicDiscussActivity.this, 130.0f);
                        contentEdit.setLayoutParams(params);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Last length measured by the watcher; the 500 limit and the "N/500" counter both read it.
     */
    int contentLength;
    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole edit text rather than s. Above 500 characters it shows a toast and
            // keeps the first 500. The setText call runs this watcher again on the shortened text,
            // and that nested call sets contentLength to 500 before this outer call uses it for
            // the cursor and the counter. Example: 120 characters shows "120/500". Any exception
            // here is ignored.
            String input = contentEdit.getText().toString();
            try {
                contentLength = input.length();
                if (contentLength > 500) {
                    ToastUtils.show(PostComicDiscussActivity.this, getString(R.string.content_not_over_500));
                    input = input.substring(0, 500);
                    contentEdit.setText(input);
                    contentEdit.setSelection(contentLength);
                }
                countText.setText(contentLength + "/500");
            } catch(Exception e1) {}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Filled by checkUserFunctions and sent as havelink "1" or "0".
     */
    private boolean hasLinkPermission = false;
    /**
     * Scans ChatHelper.userFunctions for the first entry of type "4" and stops there, whether or
     * not that entry is owned. Only own "1" grants the flag. Any error, such as a missing list, is
     * printed, and the flag stays false.
     */
    private void checkUserFunctions(){
        try{
            int length = ChatHelper.userFunctions.size();
            for(int i=0;i<length;i++){
                if(ChatHelper.userFunctions.get(i).userfunctiontype.equals("4")){
                    if(ChatHelper.userFunctions.get(i).own.equals("1")){
                        hasLinkPermission = true;
                    }
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case requestTopic:{
                    // An id of "-1" is not recorded as a selected topic, but its content is still
                    // inserted into the text.
                    String id = data.getStringExtra("");
                    String content = data.getStringExtra("content");
                    if(!id.equals("-1")){
                        selectedTopics.add(new SearchTopicBean(id,content));
                    }
                    // Text is inserted at the cursor only while the edit box has focus. The cursor
                    // then goes just after the insertion: cursor 10 plus 6 inserted characters
                    // gives selection 16. This happens only if that position is within 500.
                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int selectIndex = contentEdit.getSelectionStart();
                        String cnt = CommonUtils.insertText(contentEdit.getText().toString(), content, selectIndex);
                        contentEdit.setText(cnt);
                        if ((selectIndex + content.length()) <= 500) {
                            contentEdit.setSelection(selectIndex + content.length());
                        }
                    }
                }
                    break;
                case requestAt:
                    // The mention text is "@" plus the returned screen name. A user already in
                    // selectedAts by id is not added again, but the text is still inserted.
                    String id = data.getStringExtra("");
                    String content = "@" + data.getStringExtra("screenname");
                    boolean isContain = false;
                    for(int i=0;i<selectedAts.size();i++){
                        if(id.equals(selectedAts.get(i).id)){
                            isContain = true;
                        }
                    }
                    if(!isContain)
                        selectedAts.add(new SearchAtBean(id,content));

                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int selectIndex = contentEdit.getSelectionStart();
                        String cnt = CommonUtils.insertText(contentEdit.getText().toString(), content, selectIndex);
                        contentEdit.setText(cnt);
                        if ((selectIndex + content.length()) <= 500) {
                            contentEdit.setSelection(selectIndex + content.length());
                        }
                    }
                    break;
                case requestBook:
                    // The book reference is built from the returned book name and inserted at the
                    // cursor in the same way as topics.
                    String bookName = data.getStringExtra("bookname");
                    String bookContent = "" + bookName + "";

                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int selectIndex = contentEdit.getSelectionStart();
                        String cnt = CommonUtils.insertText(contentEdit.getText().toString(), bookContent, selectIndex);
                        contentEdit.setText(cnt);
                        if ((selectIndex + bookContent.length()) <= 500) {
                            contentEdit.setSelection(selectIndex + bookContent.length());
                        }
                    }
                    break;
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnRight_tv: {

                MobclickAgent.onEvent(PostComicDiscussActivity.this, "send_discuss",getResources().getString(R.string.sendview));
                // Without a logged-in uid, opens the login screen and shows a toast; nothing is
                // sent.
                if (AppConfig.userInfo.uid == null) {
                    startActivity(new Intent(PostComicDiscussActivity.this,
                            LoginActivity.class));
                    Toast.makeText(PostComicDiscussActivity.this,getString(R.string.login_reply),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // Checks run in this order on the trimmed text: it must not be empty, must have at
                // least 15 characters and at most 500. In edit mode, an unchanged score and text
                // are rejected. A zero rating is rejected. The stored score is twice the star
                // rating, so 3.5 stars (7.0) equals an original score of "7".
                String discussContent = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(discussContent)) {
                    ToastUtils.showError(PostComicDiscussActivity.this, getString(R.string.content_null));
                    break;
                }
                if(discussContent.length() < 15){
                    ToastUtils.showError(PostComicDiscussActivity.this, getString(R.string.comic_discuss_not_less_15));
                    break;
                }
                if (discussContent.length() > 500) {
                    ToastUtils.showError(PostComicDiscussActivity.this, getString(R.string.content_not_over_500));
                    break;
                }
                if(hasExistingComment && ratingbar.getRating() * 2 == Float.parseFloat(originalScore) && discussContent.equals(originalContent)){
                    ToastUtils.showError(PostComicDiscussActivity.this, "");
                    break;
                }
                if(ratingbar.getRating() == 0){
                    ToastUtils.showError(PostComicDiscussActivity.this, "");
                    break;
                }
                try {

                    // A new post gets the book name between "#" marks at the front. Edited posts
                    // already have it from the original text.
                    if(!hasExistingComment){
                        discussContent = "#" + bookName + "#" + discussContent;
                    }
                    // Edit mode takes offsets as they are. New posts use parseTopics, then insert
                    // a space after each topic in list order. Because each recorded begin index
                    // already counts the earlier inserted spaces, every insert lands right after
                    // its topic. Example: topics at 0 (length 5) and 10 (length 4) are recorded as
                    // 0 and 11; spaces go in at 5 and then at 15.
                    if(hasExistingComment){
                        topicItems = parseTopicsWithScore(discussContent);
                    }else{
                        topicItems = parseTopics(discussContent);

                        StringBuffer  stringBuffer = new StringBuffer(discussContent);
                        for(int i=0;i<topicItems.size();i++){
                            int beginindex = Integer.parseInt(topicItems.get(i).beginindex);
                            stringBuffer.insert(
                                    Integer.parseInt(topicItems.get(i).length) + beginindex," ");
                        }
                        discussContent = stringBuffer.toString();
                    }

                    // Mentions are parsed after the spaces are inserted, so their offsets match
                    // the text that is sent.
                    atItems = parseAtItems(discussContent);

                    BlogListBean blog = new BlogListBean();
                    // "-1" marks a new blog entry. createtime uses the device's local time, and
                    // score is the star rating times two, so 4.5 stars becomes "9.0".
                    blog.id = "-1";
                    ArrayList<AtBean> atBeans = new ArrayList<AtBean>();
                    for(int i=0;i<atItems.size();i++){
                        atBeans.add(new AtBean(atItems.get(i).length,atItems.get(i).beginindex,atItems.get(i).userid));
                    }
                    blog.ats = atBeans;
                    ArrayList<TopicBean> topicBeans = new ArrayList<TopicBean>();
                    for(int i=0;i<topicItems.size();i++){
                        topicBeans.add(new TopicBean(topicItems.get(i).length,topicItems.get(i).topicid == null?"":topicItems.get(i).topicid,
                                topicItems.get(i).beginindex,topicItems.get(i).topiccontent == null?"":topicItems.get(i).topiccontent));
                    }
                    blog.topics = topicBeans;
                    blog.content = discussContent;
                    SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    blog.createtime = myFmt.format(new Date());
                    blog.type = "2";
                    blog.userid = AppConfig.userInfo.uid;
                    blog.profileimageurl = AppConfig.userInfo.profileimageurl;
                    blog.screenname = AppConfig.userInfo.screenname;
                    blog.typetagid = bookId;
                    if(ratingbar != null){
                        blog.score = String.valueOf(ratingbar.getRating() * 2);
                    }
                    blog.bookinfo = new BookInfoBean(author,bookName,coverUrl,bookId);
                    blog.havelink = hasLinkPermission?"1":"0";
                    // The post itself is sent by DownloadService. The intent is limited to this
                    // app's package and tagged with type 0x17 and the bean.
                    Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                    intent.setPackage(getPackageName());
                    intent.putExtra("type", 0x17);
                    intent.putExtra("BlogListBean", blog);
                    startService(intent);

                    // Set before finishing, so the report in finish() counts this as a sent post.
                    sentFlag = true;

                    if(from.equals(bookDetailSourceName)){
                        finish();
                    }else{
                        finish();
                    }

                } catch (Exception e) {
                    // Any failure while building the post is printed, and the activity stays open
                    // with the text kept.
                    e.printStackTrace();
                }

                break;
            }
            case R.id.face: {
                // Hides the keyboard and shows the emoticon grid. The back key or keyboard state
                // -3 hides the grid again.
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if (faceGrid != null && faceGrid.getVisibility() == View.GONE) {
                    faceGrid.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.topic: {
                Intent intent2 = new Intent(PostComicDiscussActivity.this,BlogTopicListActivity.class);
                // The chosen topic comes back through onActivityResult under requestTopic.
                startActivityForResult(intent2, requestTopic);
            }
            break;
            case R.id.book:{
                Intent intent = new Intent(PostComicDiscussActivity.this,SelectDiscussBookActivity.class);
                // Opens the book picker with an int extra "from" of 1; the chosen name comes back
                // under requestBook.
                intent.putExtra("from",1);
                startActivityForResult(intent, requestBook);
        }
            break;
            default:
                break;
        }
    }

    public void openCamera() {
        // Starts the capture intent without an output extra, under requestCamera.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCamera);
    }

    public void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Asks for the camera permission only when it is missing; otherwise opens the camera
        // straight away.
        if (!PermissionUtil.hasPermission(this, permissions[0])) {
            PermissionUtil.requestPermissions(this, permissions, CAMERA_PERMISSION_REQUEST);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera as soon as a returned CAMERA entry is granted. Any other request code,
        // or a denied result, falls through to the permission toast.
        if (requestCode == CAMERA_PERMISSION_REQUEST && permissions != null && permissions.length > 0) {
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (granted && Manifest.permission.CAMERA.equals(permissions[i])) {
                    openCamera();
                    return;
                }
            }
        }
        Toast.makeText(PostComicDiscussActivity.this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
    }

    /**
     * The user's existing score and text from the server; the send path compares against them to
     * reject an unchanged edit.
     */
    private String originalScore = "";
    private String originalContent = "";
    private void loadDiscussData(){
        // Fetches only when both a book id and a logged-in uid exist. A failed request is ignored,
        // so the page stays in new-post mode.
        if(bookId != null && AppConfig.userInfo.uid != null) {
            ApiClient.fetchDiscuss(this, bookId, AppConfig.userInfo.uid,new ResponseCallback2(PostComicDiscussActivity.this){

                @Override
                public void onResponseSuc(String result) {
                    parseDiscussResponse(result);
                }

                @Override
                public void onResponseFail(Throwable throwable, String value) {
                }
            });
        }
    }

    private boolean hasExistingComment = false;
    /**
     * Only code "200" with info longer than 2 characters counts as an existing discussion, so an
     * empty "{}" or "[]" is skipped. Edit mode then changes the send label, sets the rating to
     * score/2 (a score of "8" gives 4 stars) and fills in the text. Parse errors are printed,
     * which can leave edit mode only partly set.
     */
    private void parseDiscussResponse(String value){
        try{
            if (value != null) {
                String code = JsonUtils.getJsonValue(value, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getJsonValue(value, "info");
                    if(!TextUtils.isEmpty(info) && info.length() > 2){
                        sendTv.setText("");
                        originalScore = JsonUtils.getJsonValue(info,"score");
                        originalContent = JsonUtils.getJsonValue(info,"content");
                        hasExistingComment = true;
                        ratingbar.setRating(Float.valueOf(originalScore) / 2);
                        contentEdit.setText(originalContent);
                        if (originalContent.length() <= 500) {
                            contentEdit.setSelection(originalContent.length());
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks every regex match and finds each one with indexOf from startIndex. It records the
     * begin index plus the number of earlier matches, because the send path later puts a space
     * after each topic. Topics keep an empty id unless their text equals a selected topic's
     * content; if several contents match, the last one wins.
     */
    private ArrayList<TopicItemBean> parseTopics(String content) {
        ArrayList<TopicItemBean> beans = new ArrayList<TopicItemBean>();
        int startIndex = 0;
        String regex = "";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        int topicCount = 0;
        while (m.find()) {
            String s = m.group();
            int indexOfStr = content.indexOf(s, startIndex);
            int length = s.length();
            TopicItemBean bean = new TopicItemBean();
            // shifted by the number of earlier topics, as a space is later inserted after each one
            bean.beginindex = "" + (indexOfStr + topicCount);
            bean.length = "" + length;
            bean.topiccontent = s;
            bean.topicid = "";
            beans.add(bean);
            topicCount++;
            startIndex = Integer.parseInt(bean.beginindex) + Integer.parseInt(bean.length);
        }
        for(int i=0;i<selectedTopics.size();i++){
            for(int j=0;j<beans.size();j++){
                if(beans.get(j).topiccontent.equals(selectedTopics.get(i).content)){
                    beans.get(j).topicid = selectedTopics.get(i).id;
                }
            }
        }
        return beans;
    }

    /**
     * Used for edits: offsets are not shifted, and each match's index is found with indexOf from
     * the start of content. Topic ids are filled from selectedTopics in the same way as in
     * parseTopics.
     */
    private ArrayList<TopicItemBean> parseTopicsWithScore(String content){
        ArrayList<TopicItemBean> beans = new ArrayList<TopicItemBean>();
        String regex = "";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String s = m.group();
            int indexOfStr = content.indexOf(s);
            int length = s.length();
            TopicItemBean bean = new TopicItemBean();
            bean.beginindex = "" + indexOfStr;
            bean.length = "" + length;
            bean.topiccontent = s;
            bean.topicid = "";
            beans.add(bean);

        }
        for(int i=0;i<selectedTopics.size();i++){
            for(int j=0;j<beans.size();j++){
                if(beans.get(j).topiccontent.equals(selectedTopics.get(i).content)){
                    beans.get(j).topicid = selectedTopics.get(i).id;
                }
            }
        }
        return beans;
    }

    private ArrayList<AtItemBean> parseAtItems(String content){
        ArrayList<AtItemBean> beans = new ArrayList<AtItemBean>();
        for(int i=0;i<selectedAts.size();i++){
            int index = 0;
            while (content.indexOf(selectedAts.get(i).screenname, index) != -1) {
                if (!BlogNoticeSendActivity.isInsideLongerAt(selectedAts, content, content.indexOf(selectedAts.get(i).screenname, index), i))
                    beans.add(getAtItem(content, index, selectedAts.get(i).screenname, i));
                index = content.indexOf(selectedAts.get(i).screenname, index) + selectedAts.get(i).screenname.length();
            }
        }
        return beans;
    }

    /**
     * Finds the name from start and returns null if it is absent. Otherwise it returns the user's
     * id, the found index and the screen name length as strings.
     */
    private AtItemBean getAtItem(String content, int start, String name, int atIndex) {
        int atIndexOfStr = content.indexOf(name, start);
        AtItemBean atItem = null;
        if (atIndexOfStr != -1) {
            atItem = new AtItemBean();
            atItem.userid = selectedAts.get(atIndex).id;
            atItem.beginindex = String.valueOf(atIndexOfStr);
            atItem.length = String.valueOf(selectedAts.get(atIndex).screenname.length());
        }

        return atItem;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the emoticon grid is visible, any key press only hides the grid and is consumed.
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Runs on every exit, including back, and reports the current rating and whether a post
        // was sent. It relies on ratingbar, which initViews creates.
        EventReporter.reportEvent(this, "", null, String.valueOf(ratingbar.getRating()), sentFlag ? "" : "");
        super.finish();
    }
}

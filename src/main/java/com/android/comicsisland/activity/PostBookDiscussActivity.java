/*
 * Builds and sends a discussion post about one book, using the book id, name, cover, author, badge
 * text and calling screen passed in the launching intent. The user writes text with emoticons,
 * topics, @mentions and book titles, sets a star rating and attaches photos. On send, the text and
 * photos are packed into a BlogListBean and handed to the app's download service. Photos arrive
 * two ways: the picker posts a list of paths through EventBus to onEventMainThread, and the camera
 * result comes back through onActivityResult. Tapping a photo goes through a crop screen and then
 * a DIY screen, and the result replaces that photo in place using pendingPhotoIndex. Each
 * insertion path removes the grid's last item, appends, and re-appends addButtonItem so the add
 * tile stays last. Topics and users picked on other screens are remembered in searchTopics and
 * searchAts, so that parseTopics and findAtItems can attach ids and offsets to the matching spans
 * of the final text.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookInfoBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.helper.ChatHelper;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageFileUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.widget.DragGridView;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.widget.TipTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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
 * 发布讨论
 */
@NBSInstrumented
public class PostBookDiscussActivity extends BaseActivity implements View.OnClickListener {
    //返回
    private ImageView backButton;
    //发送
    private TextView topicRequest;
    //标题
    private TextView titleView;
    //晒图list
    private DragGridView photoGrid;
    //晒图adapter
    private PhotoGridAdapter photoAdapter;
    //内容输入框
    private EditText contentEdit;
    //晒图
    private ImageView photoButton;
    //相机
    private ImageView cameraButton;
    //表情
    private ImageView faceButton;
    //话题
    private ImageView topicButton;
    //at
    private ImageView atButton;
    //书籍
    private ImageView bookButton;
    //图片的option
    private DisplayImageOptions imageOptions;
    /**
     * Emoticon grid. The face button shows it, and the keyboard listener or any key press hides it
     * again.
     */
    private GridView emojiGrid;
    /**
     * Root layout that reports soft-keyboard state changes; on state -3 the emoticon grid is
     * hidden.
     */
    private KeyboardListenRelativeLayout keyboardLayout;
    //拍照请求
    private final int photoRequest = 1;
    //添加话题按钮
    private final int topicRequest_ = 2;
    //添加@按钮
    private final int atRequest = 3;
    //裁剪请求
    private final int cameraRequest = 4;
    //添加DIY按钮
    private final int diyRequest = 5;
    //添加书籍按钮
    private final int bookRequest = 6;
    //图片序号
    private int pictureSerial = 0;
    //拍照写ｓｄ卡的ｕｒｉ
    private Uri cameraUri;
    //最大晒图数
    private static final int maxPhotoCount = 30;
    //申请相机权限 requestCode
    private static final int cameraPermissionRequestCode = 100;
    //表情数据
    private String[] emojis = {" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜",
            "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) " , "(*′▽`)", "╮（╯＿╰）╭",
            "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)",
            "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)",
            "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )",
            "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)",
            "(￣ω￣)","(〃ω〃)" ,"(≧ω≦)", "( ＞ω＜)",
            "(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)",
            "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)",
            "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)",
            "(*′ノ0`)", "( ′ロ` )", "(′～`；）", "(′︿`)",


            " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ",
            "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)"
    };
    //当前编辑图片的索引
    private int pendingPhotoIndex;
    /**
     * Badge next to the cover showing the superscript extra; it is made invisible when that extra
     * is empty.
     */
    private TipTextView updateTip;
    /**
     * Cover image loaded from coverUrl with imageOptions.
     */
    private ImageView coverImage;
    //更新咨询
    private String updateText;
    //添加数据
    private List<SearchTopicBean> searchTopics = new ArrayList<>();
    /**
     * Topic spans parsed from the text at send time, each holding its offset, length, text and an
     * id, which is empty when no picked topic matches.
     */
    private List<TopicItemBean> topicItems = new ArrayList<>();

    private List<SearchAtBean> searchAts = new ArrayList<>();
    /**
     * @ spans found in the final text at send time; each becomes an AtBean in the post.
     */
    private List<AtItemBean> atItems = new ArrayList<>();
    /**
     * Set by loadUserFunctions and sent as havelink "1" or "0".
     */
    private boolean hasLinkPermission = false;

    //bookid
    public static String bookIdKey = "bookid";
    //bookname
    public static String bookNameKey = "bookname";
    //coverurl
    public static String coverUrlKey = "coverurl";
    //作者
    public static String authorKey = "author";
    //角标
    public static String superscriptKey = "superscript";
    /**
     * Book id from the intent, sent both as typetagid and inside bookinfo.
     */
    private String bookId;
    private String bookName;
    private String coverUrl;
    private String author;
    /**
     * Name of the launching screen; matching bookDetailActivityName selects post type "2" and
     * makes send also post the bean on EventBus.
     */
    private String fromSource;
    public static String fromKey = "from";
    public static String bookDetailActivityName = "BookDetailActivity";
    public static String storyDetailActivityName = "StoryDetailActivity";
    private TextView bookNameView;
    /**
     * Its rating is doubled into the post's score on send.
     */
    private RatingBar ratingBar;


    /**
     * Reads all book data from the intent before the views are built. Any missing extra leaves its
     * field null, and a null bookName makes the title formatting and the "#name#" prefix contain
     * the text null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_book_discuss);
        bookName = getIntent().getStringExtra(bookNameKey);
        bookId = getIntent().getStringExtra(bookIdKey);
        coverUrl = getIntent().getStringExtra(coverUrlKey);
        updateText = getIntent().getStringExtra(superscriptKey);
        author = getIntent().getStringExtra(authorKey);
        fromSource = getIntent().getStringExtra(fromKey);
        setPageName("BlogNoticeSendActivity");
        // Parsed from the same temp.jpg path that cropPhoto writes to; the crop-result branch
        // reads the bitmap back from this URI.
        cameraUri = Uri.parse(tempPhotoPath);
        // initViews binds photoGrid and contentEdit, which the adapter setup and listeners below
        // depend on, so it must run first.
        initViews();
        loadUserFunctions();
        // Registration lets the picker's path lists reach onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        //图片option
        imageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The grid starts with only the add tile, so a count of 1 means no photos.
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.addItem(addButtonItem);
        photoGrid.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the dragged item by adjacent swaps, shifting everything in between by one.
                // Example: [A,B,C,D] with from 1 and to 3 becomes [A,C,B,D] and then [A,C,D,B],
                // and the set then writes B at index 3.
                PhotoItem content = photoAdapter.getList().get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(photoAdapter.getList(), i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(photoAdapter.getList(), i, i - 1);
                    }
                }
                photoAdapter.getList().set(to, content);
                photoAdapter.notifyDataSetChanged();
            }
        });
        coverImage = (ImageView) findViewById(R.id.comic_cover);
        updateTip = (TipTextView) findViewById(R.id.text_update);
        // The cover uses the same loading and failure placeholder options as the photo tiles.
        imageLoader.displayImage(coverUrl, coverImage, imageOptions, null);
        // An empty or missing superscript extra hides the badge but keeps its space (INVISIBLE,
        // not GONE).
        if (!TextUtils.isEmpty(updateText)) {
            updateTip.setVisibility(View.VISIBLE);
            updateTip.setText(updateText);

        } else {
            updateTip.setVisibility(View.INVISIBLE);
        }
        bookNameView = (TextView) findViewById(R.id.book_name);
        // Formats the book name into the post_book_name string for the heading.
        bookNameView.setText(String.format(getString(R.string.post_book_name),bookName));
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        photoButton = (ImageView) findViewById(R.id.photo);
        cameraButton = (ImageView) findViewById(R.id.camera);
        faceButton = (ImageView) findViewById(R.id.face);
        topicButton = (ImageView) findViewById(R.id.topic);
        atButton = (ImageView) findViewById(R.id.at);
        bookButton = (ImageView) findViewById(R.id.book);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        // On screens shorter than 1280 px the edit box is fixed at 90dp high to leave room for the
        // rest of the layout.
        if (screenHeight < 1280) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(this, 90.0F);
            contentEdit.setLayoutParams(layoutParams);
        }
        photoGrid = (DragGridView) findViewById(R.id.topic_small_picture_show);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        // Writes the reported rating straight back to the same bar.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.discuss_send));
        backButton = (ImageView) findViewById(R.id.back);
        // The right-hand title button acts as the send button; its id btnRight_tv routes clicks to
        // the send branch of onClick.
        topicRequest = (TextView) findViewById(R.id.btnRight_tv);
        topicRequest.setVisibility(View.VISIBLE);
        topicRequest.setText(getString(R.string.sendview));
        backButton.setOnClickListener(this);
        topicRequest.setOnClickListener(this);
        // Focus matters because every insertion from the other screens and the emoticon grid runs
        // only while contentEdit has focus.
        if (!TextUtils.isEmpty(bookName)) {
            contentEdit.setFocusable(true);
            contentEdit.requestFocus();
        }
        emojiGrid = (GridView) findViewById(R.id.gridView);
        emojiGrid.setAdapter(new FaceGridAdapter(emojis));
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        // Inserts the tapped emoticon at the cursor, then moves the cursor to the end of the whole
        // text, not to just after the insert. Example: "ab|cd" with "(>▽<)" gives "ab(>▽<)cd" with
        // the cursor after "d".
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String originalText = contentEdit.getText().toString();
                    String newText = CommonUtils.insertString(originalText, emojis[position], index);
                    contentEdit.setText(newText);
                    contentEdit.setSelection(newText.length());
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // State -3 hides an open emoticon grid; every other state is ignored.
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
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

    /**
     * 加载用户权限
     */
    private void loadUserFunctions() {
        // Looks for the first user function whose type is "4" and grants link permission only if
        // that entry's own is "1". Any exception, such as a null list or field, is printed and
        // leaves the flag false.
        try {
            int size = ChatHelper.userFunctions.size();
            for (int i = 0; i < size; i++) {
                if (ChatHelper.userFunctions.get(i).userfunctiontype.equals("4")) {
                    if (ChatHelper.userFunctions.get(i).own.equals("1")) {
                        hasLinkPermission = true;
                    }
                   // Stops at the first type "4" entry whether or not it was owned, so later
                   // entries of that type are never checked.
                   return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus keeps no reference to a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /***
     * EventBus 的接收消息方法
     * @param chooseList
     */
    public void onEventMainThread(List<String> chooseList) {
        // Takes the paths posted by the photo picker. Each becomes a type "0" item with the next
        // serial, and they are inserted just before the add tile. Anything past maxPhotoCount
        // photos is then trimmed from the end, removing the newest photos first. Example: 28
        // photos plus the tile is 29 items; picking 5 gives 34 items, three photos are removed to
        // leave 31, and the over-limit toast shows.
        boolean over = false;
        if (chooseList != null && !chooseList.isEmpty() && photoAdapter != null) {
            List<PhotoItem> itemList = new ArrayList<PhotoItem>();
            for (int i = 0; i < chooseList.size(); i++) {
                PhotoItem photoItem = new PhotoItem(chooseList.get(i), pictureSerial++, "0");
                itemList.add(photoItem);
            }
            // Removes the add tile, assuming it is last, so the new photos can be appended before
            // it is re-added.
            photoAdapter.removeItem(photoAdapter.getCount() - 1);

            photoAdapter.addList(itemList);
            photoAdapter.addItem(addButtonItem);
            // Index count-2 is the last photo, just before the add tile, so trimming drops the
            // newest additions and keeps the tile.
            while (photoAdapter != null && photoAdapter.getCount() > maxPhotoCount + 1) {
                over = true;
                photoAdapter.removeItem(photoAdapter.getCount() - 2);
            }
            if (over)
                ToastUtils.showToast(this, getString(R.string.upload_photo_over21));
        }
    }

    //临时图片文件路径
    private static final String tempPhotoPath = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";

    /**
     * 剪切
     *
     * @param uri
     * @param code
     */
    public void cropPhoto(Uri uri, int code) {
        // Decodes the image at uri. When decoding returns null, a dialog reports that it is too
        // large. Otherwise the bitmap is saved to temp.jpg, the same file cameraUri points to, and
        // the crop screen opens; its result returns under code.
        String path = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
        Bitmap b = BitmapUtils2.decodeUri(uri, this, true);
        if (b == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("解码图片失败(图片尺寸过大)");
            builder.setTitle(getResources().getString(R.string.app_name));

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            // The crop-result branch later reads this saved bitmap through cameraUri.
            BitmapUtils2.saveBitmap(b, path);
            Intent intent = new Intent(this, ClipPhoteActivity.class);
            intent.setData(uri);
            startActivityForResult(intent, code);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with a non-null intent are handled; cancelled or empty results
        // do nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case photoRequest: //拍照返回
                    // Reading or saving the camera image needs mounted external storage; without
                    // it the result is dropped.
                    String state = Environment.getExternalStorageState();
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    Uri uri = data.getData();
                    // When the camera returns no URI, the bitmap in the "data" extra is saved
                    // under manhuadao/saveimage on external storage, and the saved file's URI is
                    // used instead.
                    if (uri == null) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        uri = BitmapUtils2.saveBitmapToUri(this, photo, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                    }

                    // Adds the captured photo before the add tile, then applies the same
                    // maxPhotoCount trim as the picker path.
                    if (photoAdapter != null && uri != null) {
                        //保持添加按钮在最后
                        photoAdapter.removeItem(photoAdapter.getCount() - 1);
                        photoAdapter.addItem(new PhotoItem(uri.getPath(), pictureSerial++, "0"));
                        photoAdapter.addItem(addButtonItem);
                    }
                    boolean over = false;
                    while (photoAdapter != null && photoAdapter.getCount() > maxPhotoCount + 1) {
                        photoAdapter.removeItem(photoAdapter.getCount() - 2);
                        over = true;
                    }
                    if (over)
                        ToastUtils.showToast(this, getString(R.string.upload_photo_over21));

                    break;
                case topicRequest_: //添加话题
                    String topicid = data.getStringExtra("id");
                    String topicContent = data.getStringExtra("content");
                    // The "-1" id is not stored, so parseTopics leaves that topic's id empty.
                    if (!topicid.equals("-1")) {//不是创建新话题
                        searchTopics.add(new SearchTopicBean(topicid, topicContent));
                    }
                    // Inserts the topic at the cursor and places the cursor right after it.
                    // Example: cursor 2 in "abcd" with a 3-character topic gives cursor 5.
                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String originalText = contentEdit.getText().toString();
                        String newText = CommonUtils.insertString(originalText, topicContent, index);
                        contentEdit.setText(newText);
                        contentEdit.setSelection(index + topicContent.length());
                    }
                    break;
                case atRequest: //添加@
                    String atId = data.getStringExtra("id");
                    // The picked user's screen name gets an "@" prefix; findAtItems later searches
                    // the final text for this exact string.
                    String atName = "@" + data.getStringExtra("screenname");

                    // A user picked twice is stored once, but the name is still inserted into the
                    // text each time.
                    boolean contains = false;
                    for (int i = 0; i < searchAts.size(); i++) {
                        if (atId.equals(searchAts.get(i).id)) {
                            contains = true;
                        }
                    }
                    if (!contains) {
                        searchAts.add(new SearchAtBean(atId, atName));
                    }

                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String originalText = contentEdit.getText().toString();
                        String newText = CommonUtils.insertString(originalText, atName, index);
                        contentEdit.setText(newText);
                        contentEdit.setSelection(index + atName.length());
                    }
                    break;
                // Returns from the crop screen: the bitmap at cameraUri is reloaded and inserted
                // into MediaStore, and that URI goes to DiyActivity marked as from the camera. Its
                // result comes back under diyRequest.
                case cameraRequest: //裁剪返回
                    state = Environment.getExternalStorageState();
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    Bitmap b = null;
                    b = ImageFileUtils.loadBitmap(cameraUri, PostBookDiscussActivity.this);
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), b, null, null));
                    Intent  intent = new Intent(PostBookDiscussActivity.this, DiyActivity.class);
                    intent.setData(uri);
                    intent.putExtra("from","camera");
                    startActivityForResult(intent, diyRequest);
                    break;
                case diyRequest: //添加diy动图
                    // Replaces the photo that was tapped, remembered in pendingPhotoIndex, with a
                    // type "1" item for the returned path; a null URI leaves the grid unchanged.
                    uri = data.getData();
                    if (uri != null) {
                        photoAdapter.setItemAt(new PhotoItem(uri.getPath(), pictureSerial++, "1"), pendingPhotoIndex);
                    }
                    break;
                case bookRequest: //添加书籍
                    String booksBeanName = data.getStringExtra("bookname");
                    // The book title is wrapped in 《》 before insertion; it creates no topic or @
                    // span.
                    booksBeanName = "《" + booksBeanName + "》";
                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String originalText = contentEdit.getText().toString();
                        String newText = CommonUtils.insertString(originalText, booksBeanName, index);
                        contentEdit.setText(newText);
                        contentEdit.setSelection(booksBeanName.length() + index);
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
        // NBS enter and exit calls bracket the handler; early returns in the send branch call exit
        // themselves.
        switch (v.getId()) {
            case R.id.back: //返回
                finish();
                break;
            case R.id.face: //表情
                // Hides the soft keyboard before showing the emoticon grid so the two do not
                // overlap.
                KeyboardUtils.hideSoftInput(contentEdit, this);
                if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnRight_tv: //发送
                Intent send;
                com.umeng.analytics.MobclickAgent.onEvent(PostBookDiscussActivity.this, "send_discuss", getResources().getString(R.string.sendview));
                //判断是否登录
                if (AppConfig.UserInfo2.uid == null) {
                    send = new Intent(PostBookDiscussActivity.this, LoginActivity.class);
                    startActivity(send);
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                //获取文本内容
                String topicContent = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(topicContent)) {
                    ToastUtils.showToast(PostBookDiscussActivity.this, getString(R.string.content_null));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The limit is checked on the trimmed text before the book topic prefix and the
                // spaces are added.
                if(topicContent.length() > 500){
                    ToastUtils.showToast(this, getString(R.string.content_not_over_500));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Any exception while packing is caught below: the stack trace is printed, nothing
                // is sent, and the screen stays open.
                try{
                    // Prefixing "#bookName#" makes the book name the first topic span of every
                    // post.
                    topicContent = "#" + bookName + "#" + topicContent;
                    // Photo count excludes the trailing add tile: the list size minus one.
                    int serial = photoAdapter == null ? 0 : photoAdapter.getList().size() - 1;
                    // Offsets from parseTopics already count one space after each earlier topic,
                    // so inserting at begin plus length places each space right after its topic in
                    // the growing buffer. Example: "#A#hi #B#x" gives topics at 0 and 7 (6 plus
                    // one earlier space), each of length 3. The first insert at 3 gives "#A# hi
                    // #B#x", and the second at 10 gives "#A# hi #B# x".
                    topicItems = parseTopics(topicContent);

                    StringBuffer buffer = new StringBuffer(topicContent);
                    //在每个话题后插入空格
                    for (int i = 0; i < topicItems.size(); i++) {
                        int beginindex = Integer.parseInt(topicItems.get(i).beginindex);
                        buffer.insert(Integer.parseInt(topicItems.get(i).length) + beginindex, " ");
                    }
                    topicContent = buffer.toString();

                    //解析@人
                    atItems = findAtItems(topicContent);

                    BlogListBean blogBean = new BlogListBean();
                    blogBean.id = "-1";

                    if (serial > 0) {
                        //晒图
                        ArrayList<WeiboPicUrlBean> urls = new ArrayList<WeiboPicUrlBean>();
                        // Takes the first serial items, which are the photos ahead of the add
                        // tile, with each one's path and type.
                        for (int i = 0; i < serial; i++) {
                            urls.add(new WeiboPicUrlBean(photoAdapter.getList().get(i).imagePath, photoAdapter.getList().get(i).type));
                        }
                        blogBean.picurls = urls;
                    }


	            //@的用户
                    ArrayList<AtBean> ats = new ArrayList<AtBean>();
                    for (int i = 0; i < atItems.size(); i++) {
                        AtBean at_bean = new AtBean(atItems.get(i).length, atItems.get(i).beginindex, atItems.get(i).userid);
                        ats.add(at_bean);
                    }
                    blogBean.ats = ats;

	            //话题
                    ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
                    for (int i = 0; i < topicItems.size(); i++) {
                        TopicBean at_bean = new TopicBean(topicItems.get(i).length,
                                topicItems.get(i).topicid == null ? "" : topicItems.get(i).topicid,
                                topicItems.get(i).beginindex,
                                topicItems.get(i).topiccontent == null ? "" : topicItems.get(i).topiccontent);
                        topics.add(at_bean);
                    }
                    blogBean.topics = topics;

                    blogBean.content = topicContent;
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    blogBean.createtime = df.format(new Date());
                    // Book-detail callers produce type "2" and all others type "4".
                    if(fromSource.equals(bookDetailActivityName)){
                        blogBean.type = "2";
                    }else{
                        blogBean.type = "4";
                    }
                    blogBean.userid = AppConfig.UserInfo2.uid;
                    blogBean.profileimageurl = AppConfig.UserInfo2.profileimageurl;
                    blogBean.screenname = AppConfig.UserInfo2.screenname;
                    blogBean.typetagid = bookId;
                    if(ratingBar!=null){
                        // Score is twice the star rating as a string. Example: 3.5 stars gives
                        // "7.0".
                        blogBean.score = String.valueOf(ratingBar.getRating() * 2.0F);
                    }
                    blogBean.bookinfo = new BookInfoBean(author,bookName,coverUrl,bookId);
                    blogBean.havelink = hasLinkPermission?"1":"0";
                    // Both branches start the same service inside this package with the bean; only
                    // the type extra differs: 23 without photos, 22 with photos.
                    if (serial == 0) { //没有图片
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("type", 23);
                        intent.putExtra("BlogListBean", blogBean);
                        startService(intent);
                    } else { //有图片
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("type", 22);
                        intent.putExtra("BlogListBean", blogBean);
                        startService(intent);
                    }
                    // Only when opened from book detail is the new post also sent on EventBus;
                    // either way the screen closes.
                    if(fromSource.equals(bookDetailActivityName)){
                        EventBus.getDefault().post(blogBean);
                        finish();
                    }else{
                       finish();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.photo: //晒图
                // The picker is started without a result code; its chosen paths come back through
                // EventBus.
                send = new Intent(PostBookDiscussActivity.this, ImgFileListActivity.class);
                startActivity(send);
                break;
            case R.id.camera: //拍照
                requestCameraOpen();
                break;
            case R.id.topic: //话题
                send = new Intent(PostBookDiscussActivity.this, BlogTopicListActivity.class);
                startActivityForResult(send, topicRequest_);
                break;
            case R.id.at: //@
                com.umeng.analytics.MobclickAgent.onEvent(PostBookDiscussActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_blogsend_to_BlogAtListActivity));
                send = new Intent(PostBookDiscussActivity.this, BlogAtListActivity.class);
                startActivityForResult(send, atRequest);
                break;
            case R.id.book: //书籍
                // Opens book selection with from = 1; the chosen name returns under bookRequest.
                Intent intent = new Intent(this, SelectDiscussBookActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, bookRequest);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void openCamera() {
        // Uses the literal 1, which equals photoRequest, so the capture result is handled by the
        // photo branch. No output URI is given, so that branch relies on the returned data URI or
        // the "data" bitmap extra.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//跳转到 ACTION_IMAGE_CAPTURE
        startActivityForResult(captureIntent, 1);
    }

    public void requestCameraOpen() {
        // Opens the camera directly when permission is already held; otherwise it asks, and
        // onRequestPermissionsResult finishes the job.
        final String[] permissions = {Manifest.permission.CAMERA};
        final boolean isAllGranted = PermissionUtil.hasPermission(this, permissions[0]);
        if (!isAllGranted) {
            PermissionUtil.requestPermissions(this, permissions, cameraPermissionRequestCode);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera as soon as the CAMERA entry is found granted. Denial, an empty result,
        // or a different request code falls through to the permission toast.
        if (requestCode == cameraPermissionRequestCode) {
            if (permissions != null && permissions.length > 0) {
                boolean isAllGranted = true;
                final int size = permissions.length;
                for (int i = 0; i < size; i++) {
                    isAllGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (isAllGranted && Manifest.permission.CAMERA.equals(permissions[i])) {
                        openCamera();
                        return;
                    }
                }
            }
        }
        Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
    }


    /**
     * 解析话题
     *
     * @param topicContent
     * @return
     */
    private ArrayList<TopicItemBean> parseTopics(String topicContent) {
        // Finds each "#...#" span with a non-greedy pattern and records its start shifted by the
        // number of topics before it. This counts the one space the send code inserts after each
        // earlier topic. Ids are then copied from searchTopics wherever a topic's text exactly
        // equals a picked topic's content; if several match, the last one wins.
        ArrayList<TopicItemBean> topics = new ArrayList<TopicItemBean>();                //话题数组
        String TOKEN = "#";
        Pattern pattern = Pattern.compile(TOKEN + "(.*?)" + TOKEN);
        Matcher matcher = pattern.matcher(topicContent);
        int fromIndex = 0;                            //用于indexOf方法的起始位置（即在字符串中的位置）
        int decrement = 0;                            //前面每个话题后插入的空格带来的偏移
        while (matcher.find()) {
            String key = matcher.group();
            // Searching from just past the previous match finds this match's start in the original
            // text.
            int beginIndex = topicContent.indexOf(key, fromIndex);
            int length = key.length();

            TopicItemBean topic = buildTopicBean(length, decrement, beginIndex);
            topic.topiccontent = key;
            topic.topicid = "";
            topics.add(topic);

            // Every earlier topic adds one inserted space, so each later offset grows by one.
            decrement++;
            fromIndex = beginIndex + length;
        }
        // Topics with no matching picked topic keep the empty id set above.
        for(int i=0;i<searchTopics.size();i++){
            for(int j=0;j<topics.size();j++){
                if(topics.get(j).topiccontent.equals(searchTopics.get(i).content)){
                    topics.get(j).topicid = searchTopics.get(i).id;
                }
            }
        }
        return topics;
    }

    /**
     * 构建topicitem bean
     *
     * @param length
     * @param decrement
     * @param beginIndex
     * @return
     */
    private TopicItemBean buildTopicBean(int length, int decrement, int beginIndex) {
        // Stores the start shifted by decrement and the length, both as decimal strings, as the
        // beans expect.
        TopicItemBean topic = new TopicItemBean();
        topic.beginindex = beginIndex + decrement + "";
        topic.length = length + "";
        return topic;
    }


    /**
     * 查找文中@的用户
     */
    private ArrayList<AtItemBean> findAtItems(String topicContent) {
        // For each picked user, finds every occurrence of "@name" in the final text. Each
        // occurrence that BlogNoticeSendActivity.isInsideLongerAt reports as false becomes an @
        // span holding that user's id, start and name length.
        ArrayList<AtItemBean> ats = new ArrayList<AtItemBean>();  //Ａｔ数组
        String newKeyWord;                         //关键词，前面加＠符号
        AtItemBean item;
        for (int i = 0; i < searchAts.size(); i++) {
            int fromIndex = 0;                        //用于indexOf方法的起始位置（即在字符串中的位置）
            newKeyWord = searchAts.get(i).screenname;

            /**
             * 一个用户在一文中可能存在多个，所以要循环把@用户全找出
             */
            while (topicContent.indexOf(searchAts.get(i).screenname, fromIndex) != -1) {
                item = buildAtItem(topicContent, fromIndex, newKeyWord, i);
                if (!BlogNoticeSendActivity.isInsideLongerAt(searchAts, topicContent, topicContent.indexOf(newKeyWord, fromIndex), i))
                    ats.add(item);
                // Moves past this occurrence so the loop ends. Example: "@ab @ab" finds 0 and then
                // 4, and the next search from 7 finds nothing.
                fromIndex = topicContent.indexOf(searchAts.get(i).screenname, fromIndex) + searchAts.get(i).screenname.length();
            }
        }
        return ats;
    }

    /**
     * 构建@条目，未找到时返回null
     */
    private AtItemBean buildAtItem(String topicContent, int i, String keyWord, int position) {
        // Returns null when keyWord is absent from index i onward; findAtItems calls it only after
        // a match is found, so it gets a filled item there.
        AtItemBean item = null;
        int seat = topicContent.indexOf(keyWord, i);
        if (seat != -1) {
            item = new AtItemBean();
            item.userid = searchAts.get(position).id;
            item.beginindex = seat + "";
            item.length = searchAts.get(position).screenname.length() + "";
        }
        return item;
    }

    /**
     * Adapter for the photo tiles. Its backing list holds the photos followed by the add tile, and
     * the activity's insertion and trim code keeps that order.
     */
    class PhotoGridAdapter extends BaseListAdapter<PhotoItem> {

        /**
         * Does nothing when the inherited list is null.
         */
        public void addItem(PhotoItem addPhotoItem) {
            if (list != null) {
                list.add(addPhotoItem);
                PhotoGridAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Replaces in place, so the index must point to an existing item.
         */
        public void setItemAt(PhotoItem item, int index) {
            if (list != null) {
                list.set(index, item);
                PhotoGridAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        @Override
        public void initView(View v, final int position, ViewGroup parent) {
            final ImageView sImageView = (ImageView) getView(v, R.id.simple_image_item);
            final ImageView delBtn = (ImageView) getView(v, R.id.simple_image_item_delete);
            if(getItem(position).type.equals("2")){
                delBtn.setVisibility(View.GONE);
                imageLoader.displayImage("drawable://2130837727", sImageView, (DisplayImageOptions) null);
            }else{
                delBtn.setVisibility(View.VISIBLE);
                imageLoader.displayImage("file://" + getItem(position).imagePath, sImageView, imageOptions, null);
            }
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Removes by object, not by index, using the item currently at this position.
                    list.remove(PhotoGridAdapter.this.getItem(position));
                    PhotoGridAdapter.this.notifyDataSetChanged();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            sImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Tapping the last tile, the add tile, opens the picker; tapping any other
                    // tile starts the crop and DIY flow for that photo.
                    if (position == getCount() - 1) {
                        Intent send = new Intent();
                        send.setClass(PostBookDiscussActivity.this, ImgFileListActivity.class);
                        startActivity(send);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else {
                        String path = getItem(position).imagePath;
                        Uri imgUri = ImageFileUtils.getFileUri(PostBookDiscussActivity.this, new File(getItem(position).imagePath));
                        if (imgUri != null) {
                            // Remembered so the diyRequest result replaces this tile.
                            pendingPhotoIndex = position;
                            cropPhoto(imgUri, cameraRequest);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }

        @Override
        public void setLayoutParams(View convertView) {
            // Fits four square tiles per row in the screen width minus 50dp. Example: a 1080 px
            // screen where 50dp is 150 px gives (1080 - 150) / 4 = 232 px.
            int groupViewSize = (screenWidth - DensityUtils.dip2px(convertView.getContext(), 50.0F)) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(groupViewSize, groupViewSize));
        }
    }

    //添加最后一张图片按钮数据
    private PhotoItem addButtonItem = new PhotoItem("", 100, "2");

    /**
     * One grid tile. Type "0" is a picked or captured photo, "1" a DIY result and "2" the add
     * tile; the type is sent with each picture URL.
     */
    class PhotoItem {
        public String imagePath;
        public int serial;
        public String type;

        public PhotoItem(String path, int theSerial, String topicType) {
            this.imagePath = path;
            this.serial = theSerial;
            this.type = topicType;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the emoticon grid is open, any key, including back, just closes the grid and is
        // consumed; otherwise the default handling applies.
        if (this.emojiGrid != null && this.emojiGrid.getVisibility() == android.view.View.VISIBLE) { //表情隐藏
            this.emojiGrid.setVisibility(View.GONE);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}

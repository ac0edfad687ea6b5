/*
 * Composes a community topic post from a title, a body, kaomoji picked from a grid and up to six
 * local pictures. Pictures come from three places: the launching Intent's data URI, a List<String>
 * of paths posted on EventBus, and camera results. The send button packs everything into a
 * DiscussBookListBean and hands it to a background service, then closes the screen. The class also
 * holds a direct upload chain: publishDiscuss either posts the text JSON at once, or uploads each
 * picture in turn through uploadPic and submitPicUpload and then sends the text with the returned
 * picture data through submitDiscussJson. That chain shares picTotal, uploadedCount, uploadedPics
 * and retryCounts, which the send click resets; onResponse handles the final reply.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseHandler;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建话题/帖子
 */
@NBSInstrumented
public class NoticeSendActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit, titleEdit;
    private ImageView backView;
    private TextView sendView;
    /**
     * Only tested for emptiness. A non-empty value files the post under community "1", section "1"
     * and opens CommunityComicActivity after sending.
     */
    private String toAllDiscuss;
    /**
     * A click on grid position n inserts emojis[n], so FaceGridAdapter must show the entries in
     * this same order.
     */
    private String[] emojis = new String[]{" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）",
            " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭",
            "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)",
            "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)",
            "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)", "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)",
            "(′▽`〃)", "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）",
            "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )",
            "(　；′⌒`)"};
    private KeyboardListenRelativeLayout mRootLayout;
    private GridView emojiGrid;
    private GridView picGrid;
    private String communityId, communitySectionId, bigBookId;
    private Uri dataUri;
    private Button picButton, photoButton;
    /**
     * Matched in onActivityResult so that only camera results are treated as photos.
     */
    private int photoRequestCode = 1;
    private PicGridAdapter picAdapter;
    private DisplayImageOptions smallOptions;

    /**
     * Picture cap, also the length of retryCounts, so any upload index must stay below 6.
     */
    private static final int MAX_PICS = 6;
    /**
     * Grows by one for each picture added and is never reset or reused, so deleting pictures
     * leaves gaps in PicItem.index.
     */
    private int picSeq = 0;
    /**
     * Number of pictures fixed at send time; the upload chain stops once uploadedCount reaches it.
     */
    private int picTotal = 0;
    /**
     * Count of successful uploads, also used as the index of the next picture to upload.
     */
    private int uploadedCount = 0;
    /**
     * Server picture data in upload order, later turned into listdiscusspic.
     */
    private List<DiscussPicBean> uploadedPics = new ArrayList<DiscussPicBean>();
    /**
     * Retries used so far for each picture index.
     */
    private int[] retryCounts = {0, 0, 0, 0, 0, 0};
    private static final String SUCCESS_CODE = "200";
    private static final String TYPE_NORMAL = "0";
    private static final String TYPE_DIY = "2";

    /**
     * Set only when the Intent extra "from" is "DIY". It hides both picture buttons, marks the
     * bean as discusstype "2" and turns off compression in uploadPic.
     */
    private boolean diyMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newtopic_pullpicture);

        initViews();

        // Required for onEventMainThread to receive picture lists; onDestroy unregisters.
        EventBus.getDefault().register(this);

        smallOptions = new ImageOptionsBuilder().createOptions(R.color.new_text_color1, false, false);

        // Must be created before initData, which may add the Intent's picture to this adapter.
        picAdapter = new PicGridAdapter();
        picGrid.setAdapter(picAdapter);

        initData();
    }

    private void initData() {
        // Looked up here, not in initViews, because the DIY check below hides them.
        picButton = (Button) findViewById(R.id.topic_picture_bt);
        photoButton = (Button) findViewById(R.id.topic_photo_bt);

        Intent intent = getIntent();

        String from = intent.getStringExtra("from");
        if ("DIY".equals(from)) {//diy模式
            diyMode = true;
            picButton.setVisibility(View.GONE);
            photoButton.setVisibility(View.GONE);
        }

        // The URI path is used as a file path as it stands; unlike camera results, it never goes
        // through uriToPath.
        dataUri = intent.getData();
        if (dataUri != null) {
            picAdapter.addItem(new PicItem(dataUri.getPath(), picSeq++));
        }

        communityId = intent.getStringExtra("communityid");
        communitySectionId = intent.getStringExtra("communitysectionid");
        toAllDiscuss = intent.getStringExtra("toalldiscuss");
        bigBookId = intent.getStringExtra("bigbookid");
        // Without a user id a login screen opens on top but this screen stays; the send click
        // checks the id again.
        if (AppConfig.UserInfo2.uid == null) {
            Intent it = new Intent(NoticeSendActivity.this, LoginActivity.class);
            startActivity(it);
            Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.topic_title_et);
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        picGrid = (GridView) findViewById(R.id.topic_small_picture_show);

        backView = (ImageView) findViewById(R.id.topic_back);
        sendView = (TextView) findViewById(R.id.topic_show_tv);

        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        emojiGrid = (GridView) findViewById(R.id.gridView);
        emojiGrid.setAdapter(new FaceGridAdapter(emojis));
        mRootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);

        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title wins when it has focus; if neither field has focus the click does
                // nothing. The kaomoji goes in at the selection start, then the cursor moves to
                // the end of the whole text. Example: "ab|cd" with "X" gives "abXcd" and a cursor
                // at 5.
                if (titleEdit != null && titleEdit.hasFocus()) {
                    int index = titleEdit.getSelectionStart();
                    String resultStr = CommonUtils.insertString(titleEdit.getText().toString(), emojis[position], index);
                    titleEdit.setText(resultStr);
                    titleEdit.setSelection(resultStr.length());
                } else if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String resultStr = CommonUtils.insertString(contentEdit.getText().toString(), emojis[position], index);
                    contentEdit.setText(resultStr);
                    contentEdit.setSelection(resultStr.length());
                }
            }
        });

        mRootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only state -3 is handled; it hides the kaomoji panel if it is showing.
                switch (state) {
                    case -3:// 键盘收起时隐藏表情面板
                        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
                            emojiGrid.setVisibility(View.GONE);
                        }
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
     * Runs on the main thread for any List<String> posted on EventBus. The new paths are appended
     * and then trimmed from the end, so the excess new ones are dropped. Example: 4 held plus 5
     * new gives 9, three are removed, and the 4 old plus the first 2 new remain, with a toast.
     */
    public void onEventMainThread(List<String> list) {
        if (list != null && !list.isEmpty()) {
            if (picAdapter != null) {
                List<PicItem> newList = new ArrayList<PicItem>();
                for (int i = 0; i < list.size(); i++) {
                    newList.add(new PicItem(list.get(i), picSeq++));
                }

                picAdapter.addList(newList);
                boolean overFlag = false;
                while (picAdapter != null && picAdapter.getCount() > MAX_PICS) {
                    picAdapter.removeItem(picAdapter.getCount() - 1);
                    overFlag = true;
                }
                if (overFlag) {
                    ToastUtils.show(this, getString(R.string.upload_photo_over6));
                }
            }
        }
    }


    /**
     * 选择图片
     *
     * @param view
     */
    public void choose(View view) {
        // Started without a result request; the chosen paths come back through onEventMainThread.
        Intent intent = new Intent();
        intent.setClass(NoticeSendActivity.this, ImgFileListActivity.class);
        startActivity(intent);
    }

    /**
     * 拍照
     *
     * @param view
     */
    public void photo(View view) {
        // No output file is given, so the camera answers with a data URI or with a bitmap in the
        // "data" extra.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, photoRequestCode);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode == photoRequestCode) {
            // The bitmap fallback is saved to external storage, so an unmounted card only logs and
            // the photo is discarded.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.i("TestFile",
                        "SD card is not avaiable/writeable right now.");
            } else {
                Uri photoUri = data.getData();
                if (photoUri == null) {
                    // Without a URI, the extras bitmap is written to manhuadao/saveimage under
                    // external storage, and the saved file's Uri is used.
                    Bundle bundle = data.getExtras();
                    Bitmap bm = (Bitmap) bundle.get("data");
                    photoUri = BitmapUtils2.saveBitmap(this, bm, Environment.getExternalStorageDirectory() + "/manhuadao/saveimage", true);
                }
                String photoPath = photoUri == null ? null : uriToPath(photoUri);
                if (picAdapter != null && photoPath != null) {
                    picAdapter.addItem(new PicItem(photoPath, picSeq++));
                }
                boolean overFlag = false;
                // The same trimming to MAX_PICS as onEventMainThread, so the new photo is the one
                // dropped when the list is already full.
                while (picAdapter != null && picAdapter.getCount() > MAX_PICS) {
                    picAdapter.removeItem(picAdapter.getCount() - 1);
                    overFlag = true;
                }

                if (overFlag) {
                    ToastUtils.show(this, getString(R.string.upload_photo_over6));
                }

            }
        }
    }

    /**
     * A "content" URI is resolved through the DATA column of its first row; it gives null when
     * there is no cursor or no row, and the cursor is always closed. Any other scheme, such as
     * file, returns the URI's own path.
     */
    private String uriToPath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return path;
        }
        return uri.getPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_back:
                finish();
                break;
            case R.id.topic_show_tv:
                // The analytics event is logged before the login check, so a click that ends in
                // redirection still counts.
                com.umeng.analytics.MobclickAgent.onEvent(this, "send_discuss", getResources().getString(R.string.sendview));
                if (AppConfig.UserInfo2.uid == null) {
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    return;
                }

                String titletext = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();

                // At least one of title, body or pictures is required; whitespace-only text counts
                // as empty because of trim.
                if (TextUtils.isEmpty(titletext) && TextUtils.isEmpty(content) && (picAdapter == null || picAdapter.getList().isEmpty())) {
                    ToastUtils.show(this, getString(R.string.content_null));
                    return;
                }

                try {
                    String urlStr = "";
                    if (picAdapter != null && !picAdapter.getList().isEmpty()) {
                        urlStr = AppConfig.uploadPicUrl;
                    } else {
                        urlStr = AppConfig.baseUrl + AppConfig.sendDiscussPath;
                    }

                    // The counters of the upload chain start from zero for each send.
                    uploadedCount = 0;
                    uploadedPics.clear();
                    // The fixed 6 matches MAX_PICS and the length of retryCounts.
                    for (int i = 0; i < 6; i++) {
                        retryCounts[i] = 0;
                    }

                    picTotal = picAdapter == null ? 0 : picAdapter.getList().size();

                    DiscussBookListBean bean = new DiscussBookListBean();
                    bean.id = "-1";
                    bean.profileimageurl = AppConfig.UserInfo2.profileimageurl;
                    bean.title = titletext;
                    bean.content = content;
                    bean.screenname = AppConfig.UserInfo2.screenname;
                    bean.userid = AppConfig.UserInfo2.uid;
                    // Formatted with the device clock and the default time zone.
                    bean.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    if (picTotal > 0) {
                        ArrayList<PicUrlBean> picList = new ArrayList<PicUrlBean>();
                        // Each picture's local path is passed as both PicUrlBean constructor
                        // arguments.
                        for (int i = 0; i < picTotal; i++) {
                            PicUrlBean picBean = new PicUrlBean(picAdapter.getList().get(i).path, picAdapter.getList().get(i).path);
                            picList.add(picBean);
                        }
                        bean.picurls = picList;
                    }

                    if (!TextUtils.isEmpty(toAllDiscuss)) {
                        bean.communityid = "1";
                        bean.communitysectionid = "1";
                    } else {
                        bean.communityid = communityId;
                        bean.communitysectionid = communitySectionId;
                    }

                    if (diyMode) {
                        bean.discusstype = TYPE_DIY;
                    } else {
                        bean.discusstype = TYPE_NORMAL;
                    }

                    // The service is told the post type through the "type" extra: 23 for text
                    // only, 22 with pictures. The whole bean travels as an Intent extra.
                    if (picTotal == 0) {// 纯文字帖
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("type", 23);
                        intent.putExtra("DiscussBookListBean", bean);
                        startService(intent);
                    } else {// 带图帖
                        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                        intent.setPackage(getPackageName());
                        intent.putExtra("type", 22);
                        intent.putExtra("DiscussBookListBean", bean);
                        startService(intent);
                    }

                    // In a normal post the bean goes out on EventBus so subscribers can show it
                    // before the service finishes. In the all-discussions case
                    // CommunityComicActivity opens instead. Either way this screen closes without
                    // waiting for the upload.
                    if (TextUtils.isEmpty(toAllDiscuss)) {
                        EventBus.getDefault().post(bean);
                        LogUtils.d("devuser", "communityid===========" + communityId);
                        LogUtils.d("devuser", "toalldiscuss===========" + toAllDiscuss);
                        finish();
                    } else {
                        Intent in = new Intent(this, CommunityComicActivity.class);
                        startActivity(in);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.face:
                // Hides the keyboard before showing the kaomoji panel so the two don't share the
                // screen.
                KeyboardUtils.hideSoftInput(contentEdit, this);
                if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Title and body are URL-encoded as UTF-8, and only the text-only branch below uses them; an
     * encoding error leaves the raw text. For pictures, only the emptiness of picList matters:
     * uploadPic reads paths from picAdapter, and submitDiscussJson reads the fields again without
     * encoding.
     */
    public void publishDiscuss(List<PicItem> picList, String urlStr, String titletext, String contenttext) throws Exception {
        try {
            //对中文进行编码
            if (!TextUtils.isEmpty(titletext))
                titletext = URLEncoder.encode(titletext, "utf-8");
            if (!TextUtils.isEmpty(contenttext))
                contenttext = URLEncoder.encode(contenttext, "utf-8");
        } catch (Exception e) {
        }

        if (picList != null && !picList.isEmpty()) {
            // Computed once per publish and reused for every picture and every retry.
            uploadSign = CommonUtils.hash((AppConfig.uploadKeyPrefix + AppConfig.UserInfo2.uid).getBytes());
            uploadPic(0);
        } else {// 没有图片上传，只上传文字
            JSONObject params = new JSONObject();
            params.put("userid", "" + AppConfig.UserInfo2.uid);
            params.put("bigbookid", TextUtils.isEmpty(bigBookId) ? "" : bigBookId);
            params.put("communityid", communityId);
            if (!TextUtils.isEmpty(communitySectionId))
                params.put("communitysectionid", communitySectionId);
            params.put("content", TextUtils.isEmpty(contenttext) ? "" : contenttext);
            params.put("title", TextUtils.isEmpty(titletext) ? "" : titletext);
            params.put("adopted", "1");
            // Always the normal type here, even in DIY mode; the reply comes back through
            // onResponse with id -1.
            params.put("discusstype", TYPE_NORMAL);
            requestJsonObject(urlStr, params, true, -1);
        }
    }

    String uploadSign;

    private void uploadPic(final int index) {
        // Shown for each attempt; submitPicUpload dismisses it as soon as a reply arrives.
        showProgressDialog();
        RequestParams requestParams = new RequestParams();
        try {
            //压缩图片
            String picPath = picAdapter.getList().get(index).path;
            File f = new File(picPath);
            // Large files (over 1 MiB, 1048576 bytes) are compressed unless in DIY mode. The copy
            // gets "_" before the extension: "/a/b.jpg" has its dot at 4, giving "/a/b_.jpg". When
            // the last dot is not after the last slash, -1 is passed as the insert position.
            if (f.length() > 1048576 && !diyMode) {
                Bitmap bp = CommonUtils.decodeSampledBitmap(picPath);
                int index2 = picPath.lastIndexOf(".") > picPath.lastIndexOf("/") ? picPath.lastIndexOf(".") : -1;
                CommonUtils.saveBitmap(bp, CommonUtils.insertString(picPath, "_", index2));
                f = new File(CommonUtils.insertString(picPath, "_", index2));
            }
            requestParams.put("key", uploadSign);
            requestParams.put("userid", AppConfig.UserInfo2.uid);
            // Form field names carry the index, for example "image0" for the first picture.
            requestParams.put("image" + index, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitPicUpload(this, AppConfig.uploadPicUrl, requestParams, index);
    }

    /**
     * 图片和文字一起提交
     *
     * @param context
     * @param url
     * @param params
     */
    public void submitUpload(final Context context, String url, RequestParams params) {
        HttpClient client = new HttpClient();
        // The success handling matches onResponse: a toast, the String event "4", the community
        // screen when toAllDiscuss is set, then finish.
        client.post(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (statusCode == 200) {
                    String code = JsonUtils.getValue(response, "code");
                    if ("200".equals(code)) {
                        ToastUtils.show(context, getString(R.string.upload_success));
                        EventBus.getDefault().post("4");
                        dismissProgressDialog();
                        if (!TextUtils.isEmpty(toAllDiscuss)) {
                            Intent intent = new Intent(NoticeSendActivity.this, CommunityComicActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        dismissProgressDialog();
                        ToastUtils.show(context, getString(R.string.upload_fail));
                    }
                } else {
                    ToastUtils.show(context, getString(R.string.upload_fail));
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.show(NoticeSendActivity.this, getString(R.string.upload_fail));
                dismissProgressDialog();
            }
        });
    }

    /**
     * 图片上传
     *
     * @param context
     * @param url
     * @param params
     */
    public void submitPicUpload(final Context context, String url, RequestParams params, final int index) {
        HttpClient client = new HttpClient();
        client.post(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Dismissed before anything else; a retry or the next upload shows it again.
                dismissProgressDialog();
                try {
                    if (statusCode == 200) {
                        String code = JsonUtils.getValue(response, "code");
                        if ("200".equals(code)) {
                            DiscussPicBean picBean = new DiscussPicBean();
                            String info = JsonUtils.getValue(response, "info");
                            picBean = JsonUtils.parseObject(info, DiscussPicBean.class);
                            uploadedPics.add(picBean);
                            uploadedCount++;
                            // Uploads run strictly one after another, each started from the
                            // previous callback. Example: with picTotal 3, the third success
                            // brings uploadedCount to 3 and the text goes out.
                            if (uploadedCount == picTotal) {//文字也要一起提交
                                submitDiscussJson();
                            } else {//继续上传下一张
                                uploadPic(uploadedCount);
                            }
                        } else {
                            // The count is checked before it grows, so counts 0, 1 and 2 each lead
                            // to another attempt: at most four tries per picture. After that only
                            // a toast shows and the chain stops without sending the text.
                            if (retryCounts[index] > 2) {
                                ToastUtils.show(NoticeSendActivity.this, getString(R.string.upload_fail));
                            } else {
                                retryCounts[index]++;
                                uploadPic(index);
                            }
                        }
                    } else {
                        if (retryCounts[index] > 2) {
                            ToastUtils.show(NoticeSendActivity.this, getString(R.string.upload_fail));
                        } else {
                            retryCounts[index]++;
                            uploadPic(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (retryCounts[index] > 2) {
                        ToastUtils.show(NoticeSendActivity.this, getString(R.string.upload_fail));
                    } else {
                        retryCounts[index]++;
                        uploadPic(index);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissProgressDialog();
                // The dialog was already dismissed above; the retry rule matches onSuccess.
                if (retryCounts[index] > 2) {
                    dismissProgressDialog();
                    ToastUtils.show(NoticeSendActivity.this, getString(R.string.upload_fail));
                } else {
                    retryCounts[index]++;
                    uploadPic(index);
                }
            }
        });
    }

    /**
     * Builds listdiscusspic from uploadedPics in upload order, five fields per picture; a picture
     * whose put fails is left out. Title and body are read from the fields again, trimmed and not
     * URL-encoded, and the JSON goes out as a string.
     */
    private void submitDiscussJson() {
        JSONObject params = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < uploadedPics.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bigpicture", uploadedPics.get(i).bigpicture);
                jsonObject.put("width", uploadedPics.get(i).width);
                jsonObject.put("height", uploadedPics.get(i).height);
                jsonObject.put("size", uploadedPics.get(i).size);
                jsonObject.put("smallpicture", uploadedPics.get(i).smallpicture);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            String titletext = titleEdit.getText().toString().trim();
            String contenttext = contentEdit.getText().toString().trim();

            params.put("userid", "" + AppConfig.UserInfo2.uid);
            params.put("bigbookid", TextUtils.isEmpty(bigBookId) ? "" : bigBookId);
            params.put("communityid", communityId);
            if (!TextUtils.isEmpty(communitySectionId))
                params.put("communitysectionid", communitySectionId);
            params.put("content", TextUtils.isEmpty(contenttext) ? "" : contenttext);
            params.put("title", TextUtils.isEmpty(titletext) ? "" : titletext);
            params.put("adopted", "1");
            params.put("discusstype", TYPE_NORMAL);
            params.put("listdiscusspic", jsonArray);
        } catch (Exception e) {
        }

        // The reply arrives in onResponse; errors arrive in onRequestError.
        requestJsonString(AppConfig.baseUrl + AppConfig.sendDiscussPath, params.toString(), true, -1);
    }

    @Override
    protected void onResponse(String s, int id) {
        super.onResponse(s, id);
        dismissProgressDialog();
        // A null reply counts as failure.
        if (s == null) {
            ToastUtils.show(this, getString(R.string.upload_fail));
            return;
        }
        String code = JsonUtils.getValue(s, "code");
        // Only code "200" counts as success; it posts the String event "4" on EventBus and closes
        // the screen.
        if (SUCCESS_CODE.equals(code)) {
            ToastUtils.show(this, getString(R.string.upload_success));
            EventBus.getDefault().post("4");
            if (!TextUtils.isEmpty(toAllDiscuss)) {
                Intent intent = new Intent(NoticeSendActivity.this, CommunityComicActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            ToastUtils.show(this, getString(R.string.upload_fail));
        }
    }

    @Override
    protected void onRequestError(Throwable exception, String error, int id, String code) {
        dismissProgressDialog();
        ToastUtils.show(this, getString(R.string.upload_fail));
    }

    /**
     * Shows picture thumbnails with a delete button each. The backing list comes from
     * BaseListAdapter, and addItem does nothing while that list is null.
     */
    class PicGridAdapter extends BaseListAdapter<PicItem> {
        @Override
        public int getContentView() {
            return R.layout.simple_image_item_layout;
        }

        public void addItem(PicItem item) {
            if (list != null) {
                list.add(item);
                notifyDataSetChanged();
            }
        }

        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            ImageView mSmallPicture = (ImageView) getView(convertView, R.id.simple_image_item);
            ImageView mSmallPictureDelete = (ImageView) getView(convertView, R.id.simple_image_item_delete);
            imageLoader.displayImage("file://" + getItem(position).path, mSmallPicture, smallOptions, null);
            mSmallPictureDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position bound here picks the item, which is then removed as an object.
                    PicItem item = getItem(position);
                    list.remove(item);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void setLayoutParams(View itemView) {
            // Four square cells across the screen width less 50dp. Example: a 1080px screen at
            // density 3 loses about 150px, giving cells of about 232px.
            int iw = (screenWidth - DensityUtils.dip2px(itemView.getContext(), 50)) / 4;
            itemView.setLayoutParams(new AbsListView.LayoutParams(iw, iw));
        }
    }

    /**
     * A picture's local path and its picSeq number.
     */
    class PicItem {
        public String path;
        public int index;

        public PicItem(String path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press while the kaomoji panel shows only closes the panel, and the event is
        // consumed.
        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
            emojiGrid.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

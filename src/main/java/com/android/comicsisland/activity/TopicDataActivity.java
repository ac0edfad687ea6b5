/*
 * Shows a topic's cover, name, counts and description, its master (admin roletype "1") and up to
 * three admins, and lets that master change the cover and the description. onCreate reads a
 * TopicInfoBean extra, and bindData splits its admin list into master and admins. bindData also
 * sets currentUserRole for the logged-in user, which gates the edit actions in onClick. A cover
 * change runs dialog, permission request, picture selector, onActivityResult, uploadCover,
 * postCoverImage and then updateBrief, while a description edit goes through
 * TopicDescriptionEditActivity and then updateBrief. On back, the current description and cover
 * URL are returned to the caller as the result.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.TopicAdmin;
import com.android.comicsisland.bean.TopicInfoBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseHandler;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.UiUtils;
import com.android.comicsisland.view.IOSDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.arvin.pictureselector.entities.ImageEntity;
import net.arvin.pictureselector.utils.PSConfigUtil;

@NBSInstrumented
public class TopicDataActivity extends BaseActivity implements View.OnClickListener, IOSDialog.OnEventListener {

    /**
     * The two permission codes route onRequestPermissionsResult and the other three route
     * onActivityResult; the album and camera codes share one branch there.
     */
    private static final int PERMISSION_CAMERA_REQUEST = 100;
    private static final int PERMISSION_STORAGE_REQUEST = 101;
    private static final int REQUEST_EDIT_BRIEF = 1002;
    public static final int REQUEST_CODE_CAMERA = 1000;
    public static final int REQUEST_CODE_ALBUM = 1001;
    private ImageView backIcon;
    private RelativeLayout masterNameLayout;
    private TextView masterNameView;
    private TextView masterLevelView;
    private TextView topicNameView;
    private RelativeLayout briefLayout;
    private TextView topicCountView;
    private TextView briefText;
    private ImageView coverImage;
    private RelativeLayout topicItemLayout;
    private TextView coverDefaultText;
    private ImageView masterIcon;
    private ImageView masterVerified;
    private ImageView masterBigV;

    private ImageView adminIcon1;
    private ImageView adminVerified1;
    private ImageView adminIcon2;
    private ImageView adminVerified2;
    private ImageView adminIcon3;
    private ImageView adminVerified3;
    /**
     * Rebuilt for each cover post in postCoverImage.
     */
    private HttpClient httpClient;
    /**
     * Counts failed cover posts in a row; postCoverImage retries until it reaches 3 and resets it
     * to 0 on success or on the final failure.
     */
    private int uploadFailCount = 0;

    /**
     * The admin entry with roletype "1"; if several have it, the last one in the list wins. Null
     * means no master, which turns the master icon into an entry for applying.
     */
    private TopicAdmin master;
    /**
     * All other admin entries in list order; only the first three are shown, one per icon slot,
     * and the slot handlers in onClick index into this list.
     */
    private ArrayList<TopicAdmin> admins = new ArrayList<TopicAdmin>();

    private TopicInfoBean topicInfo;
    /**
     * 0 for no role, 1 when the logged-in uid is the master, 2 when it matches one of the admins;
     * set only in bindData, and only 1 unlocks the cover and description edits.
     */
    private int currentUserRole = 0;
    private DisplayImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_data);
        // Configures the shared picture selector for a single image with cropping and no camera
        // button inside the gallery; the camera path uses its own take-photo-and-crop entry in
        // openCamera.
        PSConfigUtil.getInstance().setCanCrop(true)
                .setCanTakePhoto(false).setMaxCount(1)
                .setStatusBarColor(R.color.ps_colorPrimaryDark);
        imageOptions = new ImageOptionsBuilder().build(R.color.whites);
        topicInfo = (TopicInfoBean) getIntent().getSerializableExtra("TopicInfoBean");

        // Without the bean no views are looked up and no listeners are set, so the screen stays
        // blank and onKeyDown passes back to the default handling.
        if (topicInfo != null) {
            initViews();
            bindData();
        }
    }

    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.back);
        backIcon.setOnClickListener(this);

        masterIcon = (ImageView) findViewById(R.id.jiaozhu_icon);
        masterIcon.setOnClickListener(this);

        topicItemLayout = (RelativeLayout) findViewById(R.id.topic_item);
        topicItemLayout.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.cover);
        coverDefaultText = (TextView) findViewById(R.id.cover_default);
        topicNameView = (TextView) findViewById(R.id.topicName);

        topicCountView = (TextView) findViewById(R.id.topicCount);
        briefText = (TextView) findViewById(R.id.brief_text);

        briefLayout = (RelativeLayout) findViewById(R.id.brief_layout);
        briefLayout.setOnClickListener(this);

        masterVerified = (ImageView) findViewById(R.id.jiaozhu_item_v);
        masterNameLayout = (RelativeLayout) findViewById(R.id.jiaozhu_layout_name);
        masterNameView = (TextView) findViewById(R.id.item_name);
        masterBigV = (ImageView) findViewById(R.id.image_bigV);
        masterLevelView = (TextView) findViewById(R.id.text_level);

        adminIcon1 = (ImageView) findViewById(R.id.hufa_icon1);
        adminVerified1 = (ImageView) findViewById(R.id.hufa_item_v1);
        adminIcon2 = (ImageView) findViewById(R.id.hufa_icon2);
        adminVerified2 = (ImageView) findViewById(R.id.hufa_item_v2);
        adminIcon3 = (ImageView) findViewById(R.id.hufa_icon3);
        adminVerified3 = (ImageView) findViewById(R.id.hufa_item_v3);

        adminIcon1.setOnClickListener(this);
        adminIcon2.setOnClickListener(this);
        adminIcon3.setOnClickListener(this);
    }

    /**
     * Binds the topic fields, then walks the admin list once to pick the master, collect the
     * admins and work out the user's role before filling the master and admin slots.
     */
    private void bindData() {
        // With no cover URL, the placeholder text shows a single character of the topic content,
        // the one at index 1, i.e. the second character.
        if (!TextUtils.isEmpty(topicInfo.coverurl)) {
            imageLoader.displayImage(topicInfo.coverurl, coverImage, imageOptions, null);
        } else {
            coverDefaultText.setVisibility(View.VISIBLE);
            coverDefaultText.setText(String.valueOf(topicInfo.content.charAt(1)));
        }
        topicNameView.setText(topicInfo.content);
        // Both counts go through NumberUtils.formatCount before being placed into the blog-count
        // and read-count format string.
        topicCountView.setText(String.format(getString(R.string.blogcount_and_readcount),
                NumberUtils.formatCount(topicInfo.blogcount), NumberUtils.formatCount(topicInfo.totalreadcount)));
        briefText.setText(topicInfo.discription);
        if (topicInfo.admin != null) {
            for (int index = 0; index < topicInfo.admin.size(); index++) {
                if (topicInfo.admin.get(index).roletype.equals("1")) {
                    master = topicInfo.admin.get(index);
                    // The uid null check runs before equals, so a logged-out user keeps role 0. If
                    // the user matches both a master and an admin entry, the later entry in the
                    // list decides the role.
                    if (AppConfig.UserInfo2.uid != null && topicInfo.admin.get(index).userid.equals(AppConfig.UserInfo2.uid)) {
                        currentUserRole = 1;
                    }
                } else {
                    admins.add(topicInfo.admin.get(index));
                    if (AppConfig.UserInfo2.uid != null && topicInfo.admin.get(index).userid.equals(AppConfig.UserInfo2.uid)) {
                        currentUserRole = 2;
                    }
                }
            }
        }

        // The master slot gets the avatar, the monthly badge when ismonthly is set, the name, the
        // user-type icon and a level label such as "Lv5" with a background picked by level.
        if (master != null) {
            // 存在教主，填充教主数据
            imageLoader.displayImage(master.profileimageurl, masterIcon, (DisplayImageOptions) null);
            masterVerified.setVisibility(master.ismonthly ? View.VISIBLE : View.GONE);
            masterNameView.setText(master.screenname);
            UiUtils.setUserTypeIcon(master.usertype, masterBigV);
            masterLevelView.setText("Lv" + master.userlevel);
            UiUtils.setLevelBackground(master.userlevel, masterLevelView);
        } else {
            // 不存在教主，隐藏显示名


            masterNameLayout.setVisibility(View.GONE);
            // With no master the name row is hidden and the icon shows the apply image; tapping it
            // then starts an application for role "1".
            masterIcon.setBackgroundResource(R.drawable.manager_apply_icon);
        }

        // Each filled slot gets an avatar and monthly badge, and the next icon is made visible as
        // the entry for applying. For example, with two admins icons 1 and 2 show avatars and icon
        // 3 becomes visible as the entry. With no admins the icon visibility is left as the layout
        // set it.
        if (!admins.isEmpty() && admins.size() > 0) {


            // 存在护法，填充护法数据
            if (admins.size() >= 1) {
                // 设置护法列表中有1个护法
                imageLoader.displayImage(admins.get(0).profileimageurl, adminIcon1, imageOptions, null);
                adminVerified1.setVisibility(admins.get(0).ismonthly ? View.VISIBLE : View.GONE);

                // 下一个位置显示申请入口
                adminIcon2.setVisibility(View.VISIBLE);
            }

            if (admins.size() >= 2) {

                // 设置护法列表中有2个护法
                imageLoader.displayImage(admins.get(1).profileimageurl, adminIcon2, imageOptions, null);
                adminVerified2.setVisibility(admins.get(1).ismonthly ? View.VISIBLE : View.GONE);

                // 下一个位置显示申请入口
                adminIcon3.setVisibility(View.VISIBLE);
            }

            if (admins.size() >= 3) {
                // 设置护法列表中有3个护法
                imageLoader.displayImage(admins.get(2).profileimageurl, adminIcon3, imageOptions, null);
                adminVerified3.setVisibility(admins.get(2).ismonthly ? View.VISIBLE : View.GONE);
            }
        }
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
     * Back returns the possibly edited description and cover URL with RESULT_OK so the caller can
     * refresh; without a bean it falls through to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && topicInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("description", topicInfo.discription);
            intent.putExtra("coverurl", topicInfo.coverurl);
            setResult(RESULT_OK, intent);
            TopicDataActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the back icon, the cover, the description and the four role icons;
        // every way out calls onClickEventExit to pair this enter call.
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {

            case R.id.back:
                // The same result as in onKeyDown is returned here, so both ways back hand the
                // caller the current values.
                Intent intent = new Intent();
                intent.putExtra("description", topicInfo.discription);
                intent.putExtra("coverurl", topicInfo.coverurl);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.topic_item:
                // 设置话题背景图片
                if (currentUserRole == 1) {
                    // Action positions follow the addAction order, so position 0 is the camera and
                    // any other position is the album, as onActionItemClick expects.
                    final IOSDialog iosDialog = new IOSDialog(this, 80);
                    iosDialog.setTitle("设置话题背景");
                    iosDialog.setTitleColor(getResources().getColor(R.color.C9));
                    iosDialog.addAction("拍照");
                    iosDialog.addAction("从相册中选取");
                    iosDialog.setEventListener(this);
                    iosDialog.show();
                }
                break;

            case R.id.brief_layout:
                // 编辑描述
                if (currentUserRole == 1) {
                    final Intent editBriefIntent = new Intent(this, TopicDescriptionEditActivity.class);
                    startActivityForResult(editBriefIntent, REQUEST_EDIT_BRIEF);
                }
                break;

            case R.id.jiaozhu_icon:
                // With no master the icon starts an application for role "1", asking a logged-out
                // user to log in first; otherwise it opens the master's profile by userid.
                if (master == null) {
                    //申请成为教主
                    if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    Intent intent2 = new Intent(this, TopicApplyManagerActivity.class);
                    intent2.putExtra("roletype", "1");
                    intent2.putExtra("topicName", topicInfo.content);
                    startActivity(intent2);
                } else {
                    //查看详情
                    Intent intent2 = new Intent(this, TalentDetailActivity.class);
                    intent2.putExtra("userid", master.userid);
                    startActivity(intent2);
                }

                break;

            case R.id.hufa_icon1:
                // Slot 1 opens the first admin's profile, or with no admins starts an application
                // for role "2". It needs no already-an-admin check, since with an empty list
                // currentUserRole cannot be 2.
                if (admins.size() > 0) {
                    Intent intent1_0 = new Intent(this, TalentDetailActivity.class);
                    intent1_0.putExtra("userid", admins.get(0).userid);
                    startActivity(intent1_0);
                } else {
                    if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    //申请成为护法
                    Intent intent2 = new Intent(this, TopicApplyManagerActivity.class);
                    intent2.putExtra("roletype", "2");
                    intent2.putExtra("topicName", topicInfo.content);
                    startActivity(intent2);
                }
                break;

            case R.id.hufa_icon2:
                // Slots 2 and 3 open that admin's profile when it exists. Otherwise an existing
                // admin gets a toast saying they already hold the role, a logged-out user goes to
                // login, and anyone else applies for role "2".
                if (admins.size() > 1) {
                    Intent intent1_0 = new Intent(this, TalentDetailActivity.class);
                    intent1_0.putExtra("userid", admins.get(1).userid);
                    startActivity(intent1_0);
                } else {
                    if (currentUserRole == 2) {
                        ToastUtils.show(this, "你已是本话题护法了");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    //申请成为护法
                    Intent intent2 = new Intent(this, TopicApplyManagerActivity.class);
                    intent2.putExtra("roletype", "2");
                    intent2.putExtra("topicName", topicInfo.content);
                    startActivity(intent2);
                }
                break;
            case R.id.hufa_icon3:
                if (admins.size() > 2) {
                    Intent intent1_0 = new Intent(this, TalentDetailActivity.class);
                    intent1_0.putExtra("userid", admins.get(2).userid);
                    startActivity(intent1_0);
                } else {
                    if (currentUserRole == 2) {
                        ToastUtils.show(this, "你已是本话题护法了");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    //申请成为护法
                    Intent intent2 = new Intent(this, TopicApplyManagerActivity.class);
                    intent2.putExtra("roletype", "2");
                    intent2.putExtra("topicName", topicInfo.content);
                    startActivity(intent2);
                }
            default:
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Runs the pending camera or album step once the matching permission in the reply is granted;
     * if no entry for it is granted, a toast explains the permission is needed. Replies with an
     * empty permission array do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA_REQUEST && permissions.length > 0) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted && Manifest.permission.CAMERA.equals(permissions[i])) {
                    openCamera();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
        } else if (requestCode == PERMISSION_STORAGE_REQUEST && permissions.length > 0) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    openAlbum();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled picker or editor changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                case REQUEST_CODE_CAMERA:
                    // Both picker codes read the chosen images from the "key2" extra and upload
                    // only the first one, and only when external storage is mounted and the file
                    // exists on disk.
                    List<ImageEntity> mResults = data.getParcelableArrayListExtra("key2");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(mResults.get(0).getPath());
                        if (file.exists()) {
                            uploadCover(mResults.get(0).getPath());
                        }
                    }
                    break;
                // The new description is sent together with the current cover URL, with null
                // replaced by an empty string, and stored in topicInfo just after the call;
                // updateBrief later reads it back from topicInfo to refresh the text.
                case REQUEST_EDIT_BRIEF:
                    String briefDesc = data.getStringExtra("content");
                    if (briefDesc != null) {
                        String coverurl = (topicInfo.coverurl == null) ? "" : topicInfo.coverurl;
                        updateBrief(briefDesc, coverurl);
                        topicInfo.discription = briefDesc;
                    }
            }
        }
    }

    /**
     * Builds the multipart upload from a key digested from the upload prefix plus the uid, the
     * user id, and the image file, then hands it to postCoverImage.
     */
    private void uploadCover(String photoName) {
        String url = AppConfig.UPLOAD_IMAGE_URL;
        String key = CommonUtils.digest((AppConfig.UPLOAD_KEY_PREFIX + AppConfig.UserInfo2.uid).getBytes());
        RequestParams params = new RequestParams();
        String photoName1 = photoName;
        try {
            //上传之前先检验大小   大于1M压缩一次保存在原文件夹里，小于1不压缩直接上传
            File iconFile = new File(photoName);
            long iconFileSize = iconFile.length();
            // Files over 1024 * 1024 bytes (1 MiB) are reloaded as a bitmap and saved again under
            // a new name beside the original, and that copy is uploaded instead.
            if (iconFileSize > 1024 * 1024) {
                Bitmap bm = CommonUtils.loadBitmap(photoName);
                // The last dot's index is passed only when that dot lies after the last slash, so
                // a dot in a folder name is ignored; e.g. for "/a.b/pic" the dot is at 2 and the
                // slash at 4, so -1 is passed.
                photoName1 = CommonUtils.insertString(photoName, "_", photoName.lastIndexOf(".") > photoName.lastIndexOf("/") ? photoName.lastIndexOf(".") : -1);
                CommonUtils.saveBitmap(bm, photoName1);
                iconFile = new File(photoName1);
            }
            params.put("key", key);
            params.put("userid", AppConfig.UserInfo2.uid);
            params.putFile("image", iconFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing the request ends the attempt with a failure toast and
            // sets the retry count back to 0.
            uploadFailCount = 0;
            ToastUtils.show(TopicDataActivity.this, getString(R.string.post_fail));
            return;
        }
        // The original path, not the recompressed copy, is passed on, so a retry rebuilds the
        // request from the source file.
        postCoverImage(url, params, photoName);
    }

    /**
     * Posts the cover behind a progress dialog with a 30-second timeout; the dialog is dismissed
     * on every outcome.
     */
    private void postCoverImage(String url, RequestParams params, final String photoName) {
        showProgressDialog();
        httpClient = new HttpClient();
        httpClient.setTimeout(30000);
        httpClient.post(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String content) {
                try {
                    if (statusCode == 200) {
                        // On HTTP 200 with code "200", the "bigpicture" URL inside "info" becomes
                        // the new cover and updateBrief saves it to the topic along with the
                        // current description. Any other reply shows a failure toast with no
                        // retry.
                        if ("200".equals(JsonUtils.getString(content, "code"))) {
                            String info = JsonUtils.getString(content, "info");

                            topicInfo.coverurl = JsonUtils.getString(info, "bigpicture");
                            updateBrief(topicInfo.discription, topicInfo.coverurl);
                            dismissProgressDialog();
                            uploadFailCount = 0;
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
                ToastUtils.show(TopicDataActivity.this, getString(R.string.post_fail));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network failures retry by running uploadCover again. The third failure in a row
                // stops with a toast and resets the count, so one pick makes at most three posts:
                // counts 1 and 2 retry, count 3 stops.
                uploadFailCount = uploadFailCount + 1;
                dismissProgressDialog();
                if (uploadFailCount >= 3) {
                    ToastUtils.show(TopicDataActivity.this, getString(R.string.post_fail));
                    uploadFailCount = 0;
                } else {
                    // 失败后自动再传
                    uploadCover(photoName);
                }
            }

        });

    }

    /**
     * Sends the description and cover URL together in one topic update. On code "200" the cover
     * and description views are refreshed from topicInfo, not from the arguments, so callers store
     * the new values in topicInfo themselves. Other codes and failures show nothing.
     */
    private void updateBrief(String breifDesc, String coverurl) {
        ApiClient.updateTopicInfo(TopicDataActivity.this, topicInfo.id, breifDesc, coverurl, new ResponseCallback() {
            @Override
            public void onResponseSuc(String responseInfo) {
                try {
                    if (responseInfo != null) {
                        String code = JsonUtils.getString(responseInfo, "code");
                        if (TextUtils.equals(code, "200")) {
                            ToastUtils.show(TopicDataActivity.this, "编辑成功");
                            // The cover view is shown and the placeholder hidden only when a cover
                            // URL exists, so a description edit on a topic with no cover keeps the
                            // placeholder.
                            if (!TextUtils.isEmpty(topicInfo.coverurl)) {
                                coverImage.setVisibility(View.VISIBLE);
                                coverDefaultText.setVisibility(View.GONE);
                                imageLoader.displayImage(topicInfo.coverurl, coverImage, imageOptions, null);
                            }
                            briefText.setText(topicInfo.discription);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    @Override
    public void onActionItemClick(IOSDialog iosDialog, IOSDialog.ActionItem item, int position) {
        // Position 0 is the camera action; every other position, here only the album, asks for
        // storage access.
        switch (position) {
            case 0:
                requestCameraPermission();
                break;

            default:
                requestStoragePermission();
                break;
        }
    }

    @Override
    public void onCancelItemClick(IOSDialog iosDialog) {

    }

    /**
     * Opens the album at once when write-storage permission is held; otherwise it asks for it, and
     * onRequestPermissionsResult opens the album once that permission is granted.
     */
    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtil.hasPermission(this, permissions[0])) {
            PermissionUtil.requestPermissions(this, permissions, PERMISSION_STORAGE_REQUEST);
        } else {
            openAlbum();
        }
    }

    private void openAlbum() {
        // The selector's reply arrives in onActivityResult under REQUEST_CODE_ALBUM.
        PSConfigUtil.getInstance().showSelector(this, REQUEST_CODE_ALBUM);
    }

    /**
     * Opens the camera at once when camera permission is held; otherwise it asks for it, and
     * onRequestPermissionsResult continues the flow.
     */
    private void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!PermissionUtil.hasPermission(this, permissions[0])) {
            PermissionUtil.requestPermissions(this, permissions, PERMISSION_CAMERA_REQUEST);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // The cropped photo comes back in onActivityResult under REQUEST_CODE_CAMERA and takes the
        // same upload path as an album pick.
        PSConfigUtil.getInstance().showTakePhotoAndCrop(this, REQUEST_CODE_CAMERA);
    }

}

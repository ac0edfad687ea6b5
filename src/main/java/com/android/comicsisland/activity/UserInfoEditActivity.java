/*
 * Shows the signed-in user's profile from the global AppConfig.userInfo and lets the user change
 * the avatar, nickname, gender, birthday, address and signature. onCreate copies the global fields
 * into local strings. The dialogs and child screens change only those locals and the views, and
 * onActivityResult brings the child screens' results back. An avatar image is uploaded at once
 * through uploadAvatar and postAvatar, which replace avatarUrl with the URL from the server's
 * reply. Saving posts every field through postRequest, and onRequestResult hands the reply to
 * saveUserInfo, which writes the locals back to the global object and the USER table only when the
 * reply code is "200".
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.dialog.DatePicker;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.net.ResponseHandler;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.PermissionUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener{
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView uidView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView countryView;
    private TextView signatureView;
    private TextView gradeView;
    /**
     * Working copies of the profile fields. onCreate fills them from AppConfig.userInfo, with
     * null, empty or the literal text "null" all becoming "", and only saveUserInfo writes them
     * back to the global object.
     */
    private String nickname;
    private String uid;

    /**
     * Holds the stored URL until an upload succeeds, then the "smallpicture" URL from the upload
     * reply; submitUserInfo sends it as profileimageurl.
     */
    private String avatarUrl;
    /**
     * Passed as the first argument to SpUtils.put when saveUserInfo marks the profile as edited.
     */
    public static final String PACKAGE_NAME = "com.android.comicsisland";
    private String signature;
    private String address;
    /**
     * One of "1", "2" or "3", as set by the gender dialog; onCreate maps them to the boy, girl and
     * third label.
     */
    private String gender;
    /**
     * Built as year-month-day from the date picker's strings.
     */
    private String birthday;
    /**
     * Read once in onCreate and shown in onResume; it is neither sent nor saved by this class.
     */
    private String userLevel;

    /**
     * Request codes tell the child screens' results apart in onActivityResult, so each must stay
     * distinct from the others.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    private static final int REQUEST_NICKNAME = 4;
    private static final int REQUEST_SIGNATURE = 5;
    private static final int REQUEST_ADDRESS = 6;
    /**
     * Counts consecutive network failures of the current avatar upload; reset to 0 on success or
     * after the third failure.
     */
    private int uploadFailCount = 0;

    /**
     * Opened in onCreate and used by saveUserInfo to update the user's row in USER.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Shared by both avatar displays: log_icon_normal placeholder, EXACTLY scaling and RGB_565
     * bitmaps.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 100;


    /**
     * findViews has to run before the setText calls below, otherwise the view fields are still
     * null.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);
        databaseHelper = DatabaseHelper.getInstance(this);
        databaseHelper.open();
        displayOptions = new ImageOptionsBuilder().displayImageOptions(R.drawable.log_icon_normal,
                true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        findViews();
        bindClicks();
        // The literal "null" counts as empty. For example, a screenname of "null" leaves nickname
        // as "", and the nickname view keeps its layout text.
        nickname = (!TextUtils.isEmpty(AppConfig.userInfo.screenname) && !"null".equals(AppConfig.userInfo.screenname)) ? AppConfig.userInfo.screenname : "";
        uid = (!TextUtils.isEmpty(AppConfig.userInfo.uid) && !"null".equals(AppConfig.userInfo.uid)) ? AppConfig.userInfo.uid : "";
        address = (!TextUtils.isEmpty(AppConfig.userInfo.fromarea) && !"null".equals(AppConfig.userInfo.fromarea)) ? AppConfig.userInfo.fromarea : "";
        signature = (!TextUtils.isEmpty(AppConfig.userInfo.signatures) && !"null".equals(AppConfig.userInfo.signatures)) ? AppConfig.userInfo.signatures : "";
        avatarUrl = (!TextUtils.isEmpty(AppConfig.userInfo.profileimageurl) && !"null".equals(AppConfig.userInfo.profileimageurl)) ? AppConfig.userInfo.profileimageurl : "";
        gender = (!TextUtils.isEmpty(AppConfig.userInfo.gender) && !"null".equals(AppConfig.userInfo.gender)) ? AppConfig.userInfo.gender : "";
        birthday = (!TextUtils.isEmpty(AppConfig.userInfo.birthday) && !"null".equals(AppConfig.userInfo.birthday)) ? AppConfig.userInfo.birthday : "";
        gender = (!TextUtils.isEmpty(AppConfig.userInfo.gender) && !"null".equals(AppConfig.userInfo.gender)) ? AppConfig.userInfo.gender : "";
        userLevel = (!TextUtils.isEmpty(AppConfig.userInfo.userlevel) && !"null".equals(AppConfig.userInfo.userlevel)) ? AppConfig.userInfo.userlevel : "";

        // The views are filled only when a uid exists; with no uid the screen keeps its layout
        // defaults and the gender fallback below is skipped as well.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            imageLoader.displayImage(AppConfig.userInfo.profileimageurl, avatarView, displayOptions, null);  //显示头像
            uidView.setText(uid);          //显示用户id
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(nickname);
            }
            if (!TextUtils.isEmpty(gender)) {
                // Example: "2" shows gender_girl, while "3" or any other nonempty value shows
                // gender_gay.
                genderView.setText("1".equals(gender) ? getString(R.string.gender_boy) : "2".equals(gender) ? getString(R.string.gender_girl) : getString(R.string.gender_gay));
            } else {
                // Both the global and the local gender are set to "1" here, matching the screen.
                genderView.setText(getString(R.string.gender_boy));
                AppConfig.userInfo.gender = "1";
                gender = "1";
            }
            if (!TextUtils.isEmpty(birthday)) {
                birthdayView.setText(birthday);
            }

            if (!TextUtils.isEmpty(address)) {
                countryView.setText(address);
            }

            if (!TextUtils.isEmpty(signature)) {
                signatureView.setText(signature);
            }
        }
    }

    /**
     * 初始化
     */
    private void findViews() {
        // Binds every field that onCreate, the dialogs and onActivityResult later write to.
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        uidView = (TextView) findViewById(R.id.tv_uid);
        genderView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birth);
        countryView = (TextView) findViewById(R.id.tv_country);
        signatureView = (TextView) findViewById(R.id.tv_signatures);
        gradeView = (TextView) findViewById(R.id.tv_mycurrent_grade);
    }

    private void bindClicks() {
        // Each row routes to onClick; a view whose id has no case there does nothing.
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_brithday).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_signatures).setOnClickListener(this);
        findViewById(R.id.rl_mygrade).setOnClickListener(this);    //我的等级
        findViewById(R.id.bt_logout).setOnClickListener(this);    //退出登陆
        findViewById(R.id.tv_save).setOnClickListener(this);    //保存数据
        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    /**
     * 提交用户信息到服务器
     */
    private void submitUserInfo() {
        // Save is refused unless all six fields are nonempty. For example, a user who never picked
        // a birthday only sees tip_no_finish.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(address) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(avatarUrl) || TextUtils.isEmpty(gender) || TextUtils.isEmpty(birthday)) {
            ToastUtils.showLong(this, getString(R.string.tip_no_finish));
            return;
        }

        // The network check happens before the request is built, so offline taps only show
        // detail_net_error.
        if (CommonUtils.isNetworkAvailable(this)) {
            pendingParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", AppConfig.userInfo.uid);
                // The login token comes from preferences, with "" when it is absent.
                jsonObject.put("logintoken", getPref("logintoken", ""));
                jsonObject.put("signature", signature);
                jsonObject.put("screenname", nickname);
                jsonObject.put("profileimageurl", avatarUrl);    //头像url
                jsonObject.put("gender", gender);
                jsonObject.put("fromarea", address);
                jsonObject.put("birthday", birthday);
                // 日志中不输出登录令牌
                JSONObject logObject = new JSONObject(jsonObject.toString());
                logObject.remove("logintoken");
                LogUtils.d("提交到服务器的用户信息", logObject.toString());
                postRequest(AppConfig.baseUrl + AppConfig.editUserInfoUrl, jsonObject.toString(), true, -1);
            } catch (JSONException e) {
                // A JSON error is only printed, and nothing is posted.
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(this, getString(R.string.detail_net_error));
        }
    }

    private void uploadAvatar(String path) {
        // The form key is the MD5 of AppConfig.secretKeyPrefix followed by the uid, so it is the
        // same for every upload by one user.
        String md5 = CommonUtils.md5((AppConfig.secretKeyPrefix + AppConfig.userInfo.uid).getBytes());
        RequestParams params = new RequestParams();
        try {
            File file = new File(path);
            // Files over 1,048,576 bytes are decoded and saved again under a new path before
            // sending. A 2,000,000-byte photo is re-saved, while a 500,000-byte one is sent as it
            // is.
            if (file.length() > 1024 * 1024) {
                Bitmap bitmap = CommonUtils.loadBitmap(path);
                // index is -1 when the path has no dot; it is passed to appendSuffix as it is.
                int index = path.lastIndexOf(".");

                String newPath = CommonUtils.appendSuffix(path, "_", index);

                CommonUtils.saveBitmap(bitmap, newPath);
                file = new File(newPath);
            }

            params.put("key", md5);
            params.put("userid", AppConfig.userInfo.uid);
            params.put("avatar", file);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, getString(R.string.upload_fail));
            return;
        }
        // The original path, not the re-saved one, is handed on, so a retry starts again from the
        // source image and repeats any resize.
        postAvatar(this, AppConfig.uploadAvatarUrl, params, path);
    }

    public void postAvatar(Context context, String url, RequestParams params, final String path) {
        // The progress dialog is shown for each attempt, including retries, and dismissed in both
        // callbacks.
        showProgressDialog();
        HttpClient client = new HttpClient();
        client.setTimeout(30000);
        client.post(this, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // avatarUrl changes only when both the HTTP status and the body "code" are
                    // 200. The progress dialog is dismissed on every path.
                    dismissProgressDialog();
                    if (statusCode == 200) {
                        // The reply is JSON whose "code" is compared as a string, and "info" is
                        // itself JSON text that is read again for "smallpicture".
                        String code = JsonUtils.getString(content, "code");
                        if ("200".equals(code)) {
                            uploadFailCount = 0;
                            String info = JsonUtils.getString(content, "info");
                            avatarUrl = JsonUtils.getString(info, "smallpicture");
                            imageLoader.displayImage(avatarUrl, avatarView, displayOptions, null);
                            return;
                        }
                    }
                    // Reached for a non-200 HTTP status or body code. This path does not touch
                    // uploadFailCount, so such a reply is not retried.
                    ToastUtils.showShort(UserInfoEditActivity.this, getString(R.string.upload_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The counter is cleared when an upload succeeds or gives up, so each upload gets
                // three tries in all (the first post plus two retries).
                uploadFailCount++;
                dismissProgressDialog();
                if (uploadFailCount >= 3) {
                    uploadFailCount = 0;
                    ToastUtils.showShort(UserInfoEditActivity.this, getString(R.string.upload_fail));
                } else {
                    // A retry rebuilds the parameters through uploadAvatar. Trace: a first failure
                    // makes the count 1 and retries, a second makes it 2 and retries, and a third
                    // makes it 3, clears it and shows upload_fail.
                    uploadAvatar(path);
                }
            }
        });
    }

    @Override
    protected void onRequestResult(String result, int resultCode) {
        super.onRequestResult(result, resultCode);
        LogUtils.d("result", result);
        if (resultCode == RESULT_OK) {
            saveUserInfo(result);
            // 如果是第一次修改资料
            if ("200".equals(JsonUtils.getString(result, "code")) && !SpUtils.getBoolean(this, "improve_personal_info", AppConfig.userInfo.uid, false)) {
                // finish() inside saveUserInfo only schedules the screen to close, so this block
                // still runs after a successful save.
                ApiClient.requestImproveInfoReward(this, AppConfig.userInfo.uid, 6, new ResponseCallback2(UserInfoEditActivity.this) {
                    @Override
                    public void onResponseSuc(String info) {
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                    }
                });
                SpUtils.put(this, "improve_personal_info", AppConfig.userInfo.uid, true);
            }
        }
    }

    /**
     * 保存用户信息到数据库
     */
    private void saveUserInfo(String result) {
        // An empty reply returns quietly, without a toast, and the screen stays open.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String code = JsonUtils.getString(result, "code");
        // Any code other than "200" shows edit_failed and keeps the edits on screen so the user
        // can try again.
        if (!"200".equals(code)) {
            ToastUtils.showLong(this, getString(R.string.edit_failed));
            return;
        }

        //全局变量
        AppConfig.userInfo.screenname = nickname;
        AppConfig.userInfo.fromarea = address;
        AppConfig.userInfo.signatures = signature;
        AppConfig.userInfo.profileimageurl = avatarUrl;
        AppConfig.userInfo.gender = gender;
        AppConfig.userInfo.birthday = birthday;


        //保存到数据库
        ContentValues values = new ContentValues();
        // The whole row is rewritten from the global object, including fields this screen never
        // edits, such as the access token and userlevel.
        values.put("uid", AppConfig.userInfo.uid);
        values.put("otheruid", AppConfig.userInfo.otherUid);
        values.put("discusscount", AppConfig.userInfo.discusscount);
        values.put("islogout", AppConfig.userInfo.islogout);
        values.put("screenname", AppConfig.userInfo.screenname);
        values.put("profileimageurl", AppConfig.userInfo.profileimageurl);
        values.put("gender", AppConfig.userInfo.gender);
        values.put("accesstoken", AppConfig.userInfo.accesstoken);
        values.put("platform", AppConfig.userInfo.platform);
        values.put("lastlogindevicename", AppConfig.userInfo.lastlogindevicename);
        values.put("lastloginsystemversion", AppConfig.userInfo.lastloginsystemversion);
        values.put("logininfo", AppConfig.userInfo.logininfo);
        values.put("birthday", AppConfig.userInfo.birthday);
        values.put("address", AppConfig.userInfo.fromarea);
        values.put("signatures", AppConfig.userInfo.signatures);
        values.put("userlevel", AppConfig.userInfo.userlevel);
        // The row is matched by the UID column against the current uid.
        databaseHelper.update("USER", values, "UID=?", new String[]{AppConfig.userInfo.uid});


        // Marks the profile as edited in preferences, then confirms and closes the screen.
        SpUtils.put(this, PACKAGE_NAME, "isEditedUserInfo", true);
        ToastUtils.showLong(this, getString(R.string.edit_success));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.rl_avatar:    //设置头像
                showAvatarDialog();
                break;
            case R.id.rl_nickname:    //设置昵称
                openNicknameEdit();
                break;
            case R.id.rl_sex:        //选择性别
                showGenderDialog();
                break;
            case R.id.rl_brithday:    //选择生日
                showBirthdayDialog();
                break;
            case R.id.rl_address:    //编辑地址
                openAddressEdit();
                break;
            case R.id.rl_signatures:    //编辑签名
                openSignatureEdit();
                break;
            case R.id.tv_save:        //保存更改
                submitUserInfo();        //提交用户数据
                break;
            case R.id.rl_mygrade:    //我的等级
                openMyGrade();
                break;
            case R.id.bt_logout:    //退出登陆
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void openMyGrade() {
        // Passes the cleaned uid copy, which is "" when the global uid was empty or "null".
        Intent intent = new Intent(this, MyGradeActivity.class);
        intent.putExtra("user_id", uid);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled child screen leaves every field
        // as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    try {
                        // The file path is read from the DATA column of the first row. Any
                        // exception, such as a null cursor or a missing column, ends handling
                        // quietly, and an upload starts only if the file exists.
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        String path;
                        try {
                            cursor.moveToNext();
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        } finally {
                            cursor.close();
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            uploadAvatar(path);
                        }
                    } catch (Exception e) {
                        return;
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE://调系统相机返回
                    // Handles only the case where storage is mounted and the intent has no data
                    // URI. The bitmap is read from the "data" extra, saved to a folder under
                    // external storage with BitmapUtils2.saveBitmapToUri, and that file is
                    // uploaded.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && data.getData() == null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        Uri uri = BitmapUtils2.saveBitmapToUri(this, bitmap, Environment.getExternalStorageDirectory() + "/" + "manhuadao" + "/" + "saveimage", true);
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            uploadAvatar(uri.getPath());
                        }
                    }
                    break;
                case REQUEST_NICKNAME:    //昵称返回
                    // Each text field takes the returned extra as it is; its view is updated only
                    // when the new value is nonempty.
                    nickname = data.getStringExtra("nickname");
                    if (!TextUtils.isEmpty(nickname)) {
                        nicknameView.setText(nickname);
                    }
                    break;

                case REQUEST_SIGNATURE:    //签名返回
                    signature = data.getStringExtra("signature");
                    if (!TextUtils.isEmpty(signature)) {
                        signatureView.setText(signature);
                    }
                    break;
                case REQUEST_ADDRESS:    //地址返回
                    address = data.getStringExtra("address");//地址
                    if (!TextUtils.isEmpty(address)) {
                        countryView.setText(address);
                    }
                    break;
            }
        }
    }

    private void showAvatarDialog() {
        // Both options dismiss the dialog before starting. The camera option goes through the
        // permission check first.
        final Dialog avatarDialog = new Dialog(this, R.style.WhiteDialog);
        avatarDialog.setContentView(R.layout.dialog_change_avatar);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
                takeAvatarPhoto();
            }
        });
        avatarDialog.findViewById(R.id.dialog_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
                pickImageFromGallery();
            }
        });
        avatarDialog.show();
    }

    private void openNicknameEdit() {
        Intent intent = new Intent(this, ChangeNicknameActivity.class);
        // The editor is prefilled from the global screenname rather than the local copy, so an
        // edit that has not been saved is not shown when the editor is reopened; the address and
        // signature editors below do the same.
        if (!TextUtils.isEmpty(AppConfig.userInfo.screenname)) {
            intent.putExtra("nickname", AppConfig.userInfo.screenname);    //把昵称传递过去
        }
        startActivityForResult(intent, REQUEST_NICKNAME);
    }

    private void showGenderDialog() {
        // The codes 1, 2 and 3 set here match the mapping in onCreate; only the local gender
        // changes until the user saves.
        final Dialog genderDialog = new Dialog(this, R.style.WhiteDialog);
        genderDialog.setContentView(R.layout.dialog_change_gender);
        genderDialog.setCanceledOnTouchOutside(true);
        genderDialog.findViewById(R.id.tv_boy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.gender_boy));
                gender = "1";
                genderDialog.dismiss();
            }
        });
        genderDialog.findViewById(R.id.tv_girl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.gender_girl));
                gender = "2";
                genderDialog.dismiss();
            }
        });
        genderDialog.findViewById(R.id.tv_gay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.gender_gay));
                gender = "3";
                genderDialog.dismiss();
            }
        });
        genderDialog.show();
    }

    private void showBirthdayDialog() {
        final DatePicker datePicker = new DatePicker(this);
        // The picker starts at 2000-1-1 on every opening, whatever birthday is set. The listener
        // is set after show and takes effect only when a date is chosen.
        datePicker.setDefaultDate(2000, 1, 1);
        datePicker.show();
        datePicker.setOnDateSelectListener(new DatePicker.OnDateSelectListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // For example, the strings "1999", "07" and "03" give "1999-07-03"; no padding is
                // added here.
                birthday = new StringBuilder(year).append("-").append(month).append("-").append(day).toString();
                birthdayView.setText(birthday);
            }
        });
    }

    private void openAddressEdit() {
        Intent intent = new Intent(this, ComeFromActivity.class);
        if (null != AppConfig.userInfo.fromarea && !"".equals(AppConfig.userInfo.fromarea)) {
            intent.putExtra("address", AppConfig.userInfo.fromarea);    //把地址传递过去
        }
        startActivityForResult(intent, REQUEST_ADDRESS);
    }

    private void openSignatureEdit() {
        Intent intent = new Intent(this, SignatureInputActivity.class);
        if (null != AppConfig.userInfo.signatures && !"".equals(AppConfig.userInfo.signatures)) {
            intent.putExtra("signature", AppConfig.userInfo.signatures);    //把签名传递过去
        }
        startActivityForResult(intent, REQUEST_SIGNATURE);
    }

    private void pickImageFromGallery() {
        try {
            // Asks for a single image from MediaStore's external images; a failure to launch is
            // only printed.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);    //从系统获取图片的方法
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void takeAvatarPhoto() {
        // Photos always go through the permission check, which either opens the camera or asks for
        // CAMERA.
        requestCameraPermission();
    }

    //拍摄头像
    public void openCamera() {
        try {
            // Records an analytics event, then starts a capture with no output extra, so the
            // result carries only the small bitmap that onActivityResult reads from the "data"
            // extra.
            MobclickAgent.onEvent(this, "mine", getString(R.string.more_scan_login));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //相机权限判断
    public void requestCameraPermission() {
        String[] requestPermissions = {Manifest.permission.CAMERA};
        // If CAMERA is already granted the camera opens at once; otherwise the flow continues in
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasPermission(this, requestPermissions[0])) {
            PermissionUtil.request(this, requestPermissions, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens when any CAMERA entry was granted. Every other outcome, including a
        // result for any other request code, shows the PERMISSION_CAMERA toast.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && permissions != null && permissions.length > 0) {
            for (int i = 0, len = permissions.length; i < len; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && Manifest.permission.CAMERA.equals(permissions[i])) {
                    openCamera();
                    return;
                }
            }
        }
        Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the lv label followed by the level on each resume; for example, level "5" is shown
        // as the lv text followed by 5. userLevel is set only in onCreate, so the value does not
        // change during a visit.
        if (!TextUtils.isEmpty(userLevel)) {
            gradeView.setText(getString(R.string.lv) + userLevel);
        }
    }
}

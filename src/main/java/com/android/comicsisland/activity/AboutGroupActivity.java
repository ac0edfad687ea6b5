/*
 * Shows the about screen: the version label, a hidden triple tap on the logo that reveals channel,
 * device and cps details, and an update check. The update path runs checkUpdate, which queries the
 * server through ApiClient, then handleUpdateInfo, which parses the reply and either reports the
 * app as current or opens showUpdateDialog. Confirming that dialog calls startDownload, which
 * starts NotificationService2 at once on Wi-Fi or after a mobile-data prompt. Before checking,
 * onClick uses isServiceRunning to skip the request while that service is already running.
 */
package com.android.comicsisland.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.UpdataAppInfoBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CommonDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@NBSInstrumented
public class AboutGroupActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private ImageView logoView;

    /**
     * Kept as a field so the listeners built in startDownload can cancel the dialog they belong
     * to; each non-Wi-Fi download replaces it.
     */
    private CommonDialog downloadDialog;
    /**
     * Set by startDownload and read again when the mobile-data prompt is confirmed, so that click
     * uses the value from the latest startDownload call.
     */
    private String appName;
    /**
     * Uptime timestamps of the last three logo taps, oldest first.
     */
    long[] clickTimes = new long[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_group);
        versionText = (TextView) findViewById(R.id.version_id);
        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setOnClickListener(this);
        // If reading the version name throws, the error is ignored and the label keeps its layout
        // text.
        try {
            String versionCode = getVersionName();
            versionText.setText("V" + versionCode);
        } catch (Exception e) {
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

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity and returns false; repeats of a held key and
        // all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Without a connection no request is made, only a network-error toast; a failed request is
        // ignored silently.
        if (CommonUtils.isNetworkAvailable(this)) {
            ApiClient.requestUpdateInfo(this, new ResponseCallback2(AboutGroupActivity.this) {
                @Override
                public void onResponseSuc(String response) {
                    handleUpdateInfo(response);
                }
                @Override
                public void onResponseFail(Throwable throwable, String content) {
                }
            });
        } else {
            Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void handleResponse(String content, int flag) {
        super.handleResponse(content, flag);
        // 检查应用版本
        if (content == null) {
            showMessage("亲！服务器出问题了，请稍后再试！", 0);
        } else if ("200".equals(CommonUtils.getJsonString(content,"code"))) {
            String info = CommonUtils.getJsonString(content, "info");
            // Only flag 1 is acted on: an info string shorter than five characters counts as no
            // update, anything longer is parsed into the inherited versionInfo and shown with
            // showVersionDialog(2).
            if (flag == 1) {
                if (info.length() < 5) {
                    Toast.makeText(this, R.string.updata, Toast.LENGTH_SHORT).show();
                } else {
                    versionInfo = (VersionInfoBean) CommonUtils.parseJson(info,VersionInfoBean.class);
                    try {
                        showVersionDialog(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            showToast(getString(R.string.submit_faill));
        }
    }

    /** 连续点击三次查看版本号 */
    public void showVersionInfo() {
        // Shifts the window left, dropping the oldest tap, then stores the new one. Example: taps
        // at 1000, 1200 and 1400 ms leave [1000, 1200, 1400], and 1000 >= 1400 - 500 passes; a
        // first tap at 800 would fail. The initial zeros fail once uptime exceeds 500 ms.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - 500)) {
            // The local named versionInfo holds the channel; it goes into one long toast with
            // device and version, then the cps id follows in a second toast.
            String versionInfo = ChannelUtils.getChannel(this);
            String device = DeviceUtils.getDeviceModel() + " " + DeviceUtils.getDeviceDetail(this);
            String version = DeviceUtils.getVersionName(this);
            ToastUtils.showLongToast(this, String.format(getString(R.string.channel_version), versionInfo, device, version));
            ToastUtils.showToast(this, "cpsId=" + ChannelUtils.getCpsId(this));
        }
    }

    @Override
    public void onClick(View view) {
        // The trace exit call sits after the switch so it runs for every id, including ones no
        // case matches.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.logo:
                showVersionInfo();
                break;
            case R.id.help:
                intent = new Intent(this, UnicomFreeBookActivity.class);
                startActivity(intent);
                break;
            case R.id.updata:
                // The service is matched by this exact class-name string, so renaming or moving
                // NotificationService2 stops the match and lets a second update check start during
                // a download.
                if (isServiceRunning(this, "com.android.comicsisland.service.NotificationService2")){
                    ToastUtils.showToast(this, "正在下载更新");
                }else{
                    checkUpdate();
                }
                break;
            case R.id.disclaimer:
                intent = new Intent(this, DisclaimerActivity.class);
                startActivity(intent);
                break;
            case R.id.about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 解析升级数据
     *
     * @param json
     */
    private void handleUpdateInfo(String json) {
        try {
            // An empty info or a null parse result ends silently; an empty type means no newer
            // version, and any non-empty type opens the update dialog. Parse errors are printed
            // and swallowed.
            String info = CommonUtils.getJsonString(json,"info");
            if (!TextUtils.isEmpty(info)) {
                final UpdataAppInfoBean updataAppInfoBean = (UpdataAppInfoBean) CommonUtils.parseJson(info,UpdataAppInfoBean.class);
                if (updataAppInfoBean != null) {
                    if (!TextUtils.isEmpty(updataAppInfoBean.type)) {
                        showUpdateDialog(updataAppInfoBean);
                    } else {
                        // 已是最新版
                        ToastUtils.showToast(this, "已是最新版");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新dialog显示
     *
     * @param updateInfo
     */
    private void showUpdateDialog(final UpdataAppInfoBean updateInfo) {
        // The message is the version_not string directly followed by the release notes; confirming
        // downloads packageurl under AppConfig.APK_NAME, cancelling only closes the dialog.
        StringBuilder content = new StringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.findnewversion));
        builder.setMessage(content.append(getResources().getString(
                R.string.version_not) + updateInfo.releasenotes));
        builder.setPositiveButton(getResources().getString(R.string.updata_new), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(AboutGroupActivity.this, updateInfo.packageurl, AppConfig.APK_NAME);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 下载新版
     *
     * @param context
     * @param downloadUrl
     * @param fileName
     */
    private void startDownload(final Context context, final String downloadUrl, final String fileName) {
        try {
            // Takes the part before the first dot, e.g. "comics.apk" gives "comics". With no dot,
            // indexOf returns -1, substring throws, and appName falls back to ".".
            appName = fileName.substring(0, fileName.indexOf("."));
        } catch (Exception e) {
            appName = ".";
            e.printStackTrace();
        }
        // With no connection nothing happens and no message is shown; on mobile data the prompt
        // names the file and waits for confirmation.
        if (NetworkSettingUtil.isNetworkConnected(this)) {
            if (NetworkSettingUtil.isWifiConnected(this)) {
                Intent it = new Intent(context,NotificationService2.class);
                it.putExtra("appName", appName);
                it.putExtra("downUrl", downloadUrl);
                context.startService(it);
            } else {
                downloadDialog = new CommonDialog(context, fileName + context.getString(R.string.download_by_mobile_data), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        downloadDialog.cancel();
                        // Same intent as the Wi-Fi branch, but built at click time from the
                        // appName field as it is then.
                        Intent it = new Intent(context,NotificationService2.class);
                        it.putExtra("appName", appName);
                        it.putExtra("downUrl", downloadUrl);
                        context.startService(it);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                downloadDialog.setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        downloadDialog.cancel();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                downloadDialog.show();
            }
        }
    }

    /*
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        // Returns true on the first running service whose class name equals className exactly; a
        // null or empty list gives false.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || !(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}

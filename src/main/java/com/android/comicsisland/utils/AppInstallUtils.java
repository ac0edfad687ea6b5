/*
 * Checks by package name whether the share and payment apps are installed, builds the list of
 * share platforms, opens the share panel screen by class name, reports share clicks and successes,
 * and closes a share screen with its result. The four direct share methods all go through shareTo,
 * which looks the platform up in ShareSDK and answers the listener at once with onError. The panel
 * methods instead start the panel activity with the share texts as intent extras, and only the
 * ones built on openPanel wait for a result.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.SharePlatform;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The apps that shares and payments go through (WeChat, QQ, Alipay): whether they are installed, the share
 * platforms offered, the share panel, and shares to a platform. A share is handed to the platform's client app;
 * the listener hears the platform's answer.
 */
public class AppInstallUtils {

    /** A share action, in the listener's action code. */
    private static final int ACTION_SHARE = 9;
    /**
     * Started by class name within this app's package, so renaming or moving that activity breaks
     * every panel method without a compile error.
     */
    private static final String SHARE_PANEL = "com.android.comicsisland.activity.ShareDialogNewActivity";

    /**
     * Delegates to AppUtils, where a missing package shows up as NameNotFoundException and is read
     * as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isWechatInstalled(Context context) {
        // isWeChatInstalled and isWeixinInstalled both call this method, so the package name lives
        // in one place.
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWechatInstalled(context);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isWechatInstalled(context);
    }

    public static boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isQqInstalled(Context context) {
        return isQQInstalled(context);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    /** Signs this app out of the platform's account. */
    public static void removeAccount(Context context, String platformName) {
        // When getPlatform returns null, the call does nothing.
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform != null) {
            platform.removeAccount();
        }
    }

    /** The platforms the share panel offers; a picture share from a web page skips the ones without pictures. */
    public static List<SharePlatform> getSharePlatforms(Context context, boolean pictureOnly) {
        // Built fresh on each call in the order listed: with pictureOnly true it holds Wechat,
        // WechatMoments and QQ, and with false it holds those three plus QZone and SinaWeibo.
        List<SharePlatform> platforms = new ArrayList<SharePlatform>();
        platforms.add(new SharePlatform(R.drawable.weixing, context.getString(R.string.comic_weixing), "Wechat"));
        platforms.add(new SharePlatform(R.drawable.friend, context.getString(R.string.friend_circle), "WechatMoments"));
        platforms.add(new SharePlatform(R.drawable.qq, context.getString(R.string.qq), "QQ"));
        if (!pictureOnly) {
            platforms.add(new SharePlatform(R.drawable.qqzone, context.getString(R.string.qq_zone), "QZone"));
            platforms.add(new SharePlatform(R.drawable.sina_icon_n, context.getString(R.string.share_weibo_sina), "SinaWeibo"));
        }
        return platforms;
    }

    public static void reportShareClick(Context context, String platformName) {
        EventReporter.reportEvent(context, "share_click", platformName);
    }

    /**
     * platform must be non-null, since its name is what gets reported, whereas reportShareClick
     * takes the name as a string.
     */
    public static void reportShareSuccess(Context context, Platform platform) {
        EventReporter.reportEvent(context, "share_success", platform.getName());
    }

    /** Shows the share's result and closes the share screen with the result code. */
    public static void showShareResult(Activity activity, int messageId, int resultCode) {
        // The toast is shown first and stays up after the screen closes, and setResult comes
        // before finish so the result reaches the screen that started this one for a result.
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        activity.setResult(resultCode);
        activity.finish();
    }

    /** Hands the share to the platform's client, which is not reachable from this app: the listener hears so. */
    private static void shareTo(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // Needs both a listener and a platform that getPlatform finds; if either is missing,
        // nothing happens and no callback arrives.
        if (listener != null && platform != null) {
            platform.setPlatformActionListener(listener);
            // The listener is called at once on the caller's thread, before share returns, with
            // ACTION_SHARE as the action and a message such as "QQ is not available here".
            listener.onError(platform, ACTION_SHARE, new IllegalStateException(platformName + " is not available here"));
        }
    }

    public static void share(Activity activity, String platformName, String title, String url, String iconUrl,
            String iconPath, String content, String weiboContent, String wechatContent, String qqContent,
            boolean silent, PlatformActionListener listener) {
        shareTo(platformName, listener);
    }

    public static void share(Activity activity, String platformName, String title, String url, boolean silent,
            PlatformActionListener listener) {
        shareTo(platformName, listener);
    }

    public static void sharePicture(Activity activity, String platformName, String imagePath, String imageUrl,
            boolean silent, PlatformActionListener listener) {
        shareTo(platformName, listener);
    }

    public static void shareImage(Activity activity, String tag, String platformName, String title, String content,
            Bitmap bitmap, String imageUrl, String imagePath, PlatformActionListener listener) {
        shareTo(platformName, listener);
    }

    /** Opens the share panel for the app or a book. */
    private static void openPanel(Activity activity, String title, String content, String url, String iconUrl,
            String tag, int requestCode) {
        Intent intent = new Intent().setClassName(activity, SHARE_PANEL);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareUrl", url);
        intent.putExtra("shareIconUrl", iconUrl);
        intent.putExtra("tag", tag);
        // Started for a result, so the caller's onActivityResult gets requestCode back together
        // with the code the panel sets.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void share(Activity activity, String type, int requestCode, String content, String url,
            String iconUrl, String event) {
        // content serves as both the panel's title and its text, and event goes in as the tag
        // extra.
        openPanel(activity, content, content, url, iconUrl, event, requestCode);
    }

    public static void shareApp(Activity activity, String title, int requestCode, String content, String url,
            String iconUrl, String event) {
        openPanel(activity, title, content, url, iconUrl, event, requestCode);
    }

    public static void share(Activity activity, int type, String title, String iconUrl, String url, String content,
            String weiboContent, String wechatContent, String qqContent, String tag) {
        // This panel opening also carries separate Weibo, WeChat and QQ texts as extras, under
        // keys that openPanel leaves unset.
        Intent intent = new Intent().setClassName(activity, SHARE_PANEL);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareIconUrl", iconUrl);
        intent.putExtra("shareUrl", url);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareWbContent", weiboContent);
        intent.putExtra("shareWxContent", wechatContent);
        intent.putExtra("shareQqContent", qqContent);
        intent.putExtra("tag", tag);
        // Started with startActivity rather than for a result, so no result code comes back to the
        // caller from this panel.
        activity.startActivity(intent);
    }
}

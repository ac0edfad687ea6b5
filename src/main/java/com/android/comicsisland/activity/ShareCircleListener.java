/*
 * Share-result callback for ShareCircleActivity: on code 200 it opens DialogResultActivity with
 * the activity's url and closes, but only the first time; on any other code it shows a failure
 * toast and closes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享到朋友圈监听
 */
class ShareCircleListener implements SocializeListeners.SnsPostListener {
    /** 外部类 */
    final ShareCircleActivity owner;

    ShareCircleListener(ShareCircleActivity shareCircleActivity) {
        owner = shareCircleActivity;
    }

    /**
     * 分享到朋友圈后的监听
     */
    @Override
    public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode, com.umeng.socialize.bean.SocializeEntity entity) {
        if (eCode == 200) {
            // shareCount works as a once-only guard: starting from 0 it is raised to 1, so a later
            // 200 callback opens nothing.
            if (owner.shareCount <= 0) {
                owner.shareCount++;
                final Intent intent = new Intent(owner, DialogResultActivity.class);
                intent.putExtra("url", owner.url);
                owner.startActivity(intent);
                owner.finish();
            }
        }
        else {
            String eMsg = "";
            // Only -101 adds the notauchor text to the toast; other failure codes show just the
            // code.
            if (eCode == -101) {
                eMsg = owner.getResources().getString(R.string.notauchor);
                owner.finish();
            }
            Toast.makeText(owner,
                    "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT)
                    .show();
            owner.finish();
        }
    }

    @Override
    public void onStart() {

    }

}

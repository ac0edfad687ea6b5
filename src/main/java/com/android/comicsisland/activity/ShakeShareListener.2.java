/*
 * Share-result callback for ShakeDialogActivity: a code of 200 shows a success toast and closes
 * the activity; any other code shows a failure toast containing the code and closes it too.
 */
package com.android.comicsisland.activity;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享监听
 */
class ShakeShareListener implements SocializeListeners.SnsPostListener {
    /** 外部类 */
    final ShakeDialogActivity owner;

    ShakeShareListener(ShakeDialogActivity shakeDialogActivity) {
        owner = shakeDialogActivity;
    }

    @Override
    public void onStart() {
    }

    /**
     * 分享结束后的回调，200 表示成功
     */
    @Override
    public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode, com.umeng.socialize.bean.SocializeEntity entity) {

        if (eCode == 200) {
            Toast.makeText(owner, owner.getResources().getString(R.string.share_succ), Toast.LENGTH_LONG).show();
            owner.finish();
        }
        else {
            String eMsg = "";
            // For -101 the notauchor string is appended to the failure text; finish is called here
            // and again after the toast.
            if (eCode == -101) {
                eMsg = owner.getResources().getString(R.string.notauchor);
                owner.finish();
            }
            Toast.makeText(owner, (String.format("分享失败 [%d]", eCode)) + eMsg, Toast.LENGTH_SHORT).show();
            owner.finish();
        }
    }

}

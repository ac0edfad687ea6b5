/*
 * Opens the photo uploader dialog marked as coming from WallPaperActivity and passes the
 * activity's community and section ids as they are at the moment of the click.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

/** Upload: take or pick a picture and post it to the wallpaper section. */
class WallPaperUploadClickListener implements View.OnClickListener {
    final WallPaperActivity activity;

    WallPaperUploadClickListener(WallPaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PhotoUploaderDialog.class);
        intent.putExtra("from", "WallPaperActivity");
        intent.putExtra("communityid", activity.communityId);
        intent.putExtra("communitysectionid", activity.communitySectionId);
        activity.startActivity(intent);
    }
}

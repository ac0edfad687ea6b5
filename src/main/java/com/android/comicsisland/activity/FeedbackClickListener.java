/*
 * Handles a tap on the landscape reader's feedback control. It logs an analytics event tagged with
 * the read_land_ym string, then opens FeedBackActivity, passing the current book's id and name.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class FeedbackClickListener implements View.OnClickListener {
    final ComicLandscapeViewActivity activity;

    FeedbackClickListener(ComicLandscapeViewActivity a) {
        super();
        this.activity = a;
    }

    public void onClick(View v) {
        MobclickAgent.onEvent(this.activity, "feedback", this.activity.getString(R.string.read_land_ym));
        Intent intent = new Intent(this.activity, FeedBackActivity.class);
        // The "read" origin extra is sent together with the book id and name, so the feedback
        // screen receives the book that was open.
        intent.putExtra("from", "read");
        intent.putExtra("bookid", this.activity.bookId);
        intent.putExtra("bookname", this.activity.bookName);
        this.activity.startActivity(intent);
    }
}

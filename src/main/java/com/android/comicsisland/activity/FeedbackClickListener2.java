/*
 * Logs a feedback event from the portrait reader and opens FeedBackActivity. The extras mark the
 * source as read and carry the current book's id and name.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import com.umeng.analytics.MobclickAgent;

// 反馈点击
class FeedbackClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    FeedbackClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "feedback", activity.getString(R.string.read_portrait));
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("from", "read");
        intent.putExtra("bookid", activity.bookId);
        intent.putExtra("bookname", activity.bookName);
        activity.startActivity(intent);
    }
}

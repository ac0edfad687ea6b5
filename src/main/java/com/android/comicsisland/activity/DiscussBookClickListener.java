/*
 * Click handler for one row of the discussion list adapter. It opens BookDetailActivity from the
 * adapter's activity and passes the row bean's bigbookid under the extra key bigBookId.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.MyDiscussBean;

class DiscussBookClickListener implements View.OnClickListener {
	final MyDiscussActivity.DiscussAdapter owner;
	private final MyDiscussBean bean;

	DiscussBookClickListener(MyDiscussActivity.DiscussAdapter owner, MyDiscussBean bean) {
		this.owner = owner;
		this.bean = bean;
	}

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, BookDetailActivity.class);
        intent.putExtra("bigBookId", bean.bigbookid);
        owner.activity.startActivity(intent);
    }
}

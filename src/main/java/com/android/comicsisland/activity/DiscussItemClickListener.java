/*
 * Click handler for one row of the discussion list adapter. It starts DiscussItemActivity from the
 * adapter's activity and passes the bean's id under "id" and its bookname under "bookname".
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

import com.android.comicsisland.bean.MyDiscussBean;

class DiscussItemClickListener implements View.OnClickListener {
    final MyDiscussActivity.DiscussAdapter owner;
    private final MyDiscussBean bean;

    DiscussItemClickListener(MyDiscussActivity.DiscussAdapter owner, MyDiscussBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, DiscussItemActivity.class);
        intent.putExtra("id", bean.id);
        intent.putExtra("bookname", bean.bookname);
        owner.activity.startActivity(intent);
    }
}

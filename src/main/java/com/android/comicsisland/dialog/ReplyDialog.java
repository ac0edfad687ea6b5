package com.android.comicsisland.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.view.IOSDialog;

/**
 * What can be done with one reply under a post: answer it (the reply screen opens addressed to
 * the reply's writer) or copy its text.
 */
public class ReplyDialog extends IOSDialog implements IOSDialog.OnEventListener {
	private WeiboDetailBean detail;
	private WeiboListBean reply;

	public ReplyDialog(Context context) {
		super(context, Gravity.BOTTOM);
		addAction(context.getString(R.string.reply_dialog_reply));
		addAction(context.getString(R.string.reply_dialog_copy));
		setEventListener(this);
	}

	/**
	 * The post, the reply acted on, and whether the viewer manages the post's replies (this sheet
	 * offers the same two actions either way).
	 */
	public void setData(WeiboDetailBean detail, WeiboListBean reply, boolean canEdit) {
		this.detail = detail;
		this.reply = reply;
	}

	@Override
	public void onActionItemClick(IOSDialog dialog, ActionItem item, int position) {
		if (reply == null) {
			return;
		}
		Context context = getContext();
		if (position == 0) {
			Intent intent = new Intent();
			intent.setClassName(context, "com.android.comicsisland.activity.BlogReplyActivity");
			intent.putExtra("blogid", detail == null ? reply.id : detail.id);
			intent.putExtra("type", "1");
			intent.putExtra("typetagid", reply.userid);
			intent.putExtra("typetagname", reply.screenname);
			intent.putExtra("tagid", reply.id);
			intent.putExtra("bloguserid", detail == null ? "" : detail.userid);
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 21);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("reply", reply.content));
		}
	}

	@Override
	public void onCancelItemClick(IOSDialog dialog) {
	}
}

/*
 * Switches the portrait reader to a chosen chapter. If the chapter differs from the open one, it
 * updates the book's MY_HISTORY row, resets the chapter and page state, closes the menu, loads the
 * new chapter's pages and dismisses the chapter popup. Choosing the chapter that is already open
 * does nothing.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.view.View;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;

import java.util.Date;

class PartSelectClickListener implements View.OnClickListener {
	final ComicPortraitViewActivity.PartListAdapter owner;
	private final PartInfoBean part;
	private final String chapterName;

	PartSelectClickListener(ComicPortraitViewActivity.PartListAdapter owner,
			PartInfoBean part, String chapterName){
		this.owner = owner;
		this.part = part;
		this.chapterName = chapterName;
	}

	@Override
	public void onClick(View v) {
		// The chapters count as different only when neither identity nor equals matches, so
		// tapping the open chapter leaves the reader untouched.
		if (owner.activity.partId != part.getPart_id()
				&& !owner.activity.partId.equals(part.getPart_id())) {
			owner.activity.setProgress(10);
			// 保存阅读记录
			ContentValues values = new ContentValues();
			// Integer.parseInt throws on a part id or part number that is not a plain integer,
			// which stops the switch before the history update and state reset.
			values.put("cid", Integer.parseInt(part.getPart_id()));
			values.put("cname", chapterName);
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("cnum", Integer.parseInt(part.getPartnumber()));
			values.put("partversion", owner.activity.partVersion);
			values.put("sourceparturl", part.getSourceparturl());
			owner.activity.dbHelper.update("MY_HISTORY", values,
					"mid=?",
					new String[] { owner.activity.bookId });

			// 切换章节全局变量重置
			owner.activity.partNumber = part.getPartnumber();
			owner.activity.currentPartName = chapterName;
			owner.activity.partNum = chapterName;

			// menuShown is flipped rather than set to false, while the menu view is removed
			// unconditionally.
			owner.activity.menuShown = !owner.activity.menuShown;
			owner.activity.readInfoLayout.removeView(owner.activity.menuView);
			owner.activity.systemInfoLayout.setVisibility(View.VISIBLE);
			owner.activity.updateAdVisibility();
			// Resetting pagePosition before loadPages makes the new chapter open at its first
			// page, index 0.
			owner.activity.pagePosition = 0;
			AppState.partChanged = true;

			owner.activity.sourcePartUrl = part.getSourceparturl();
			owner.activity.loadPages(owner.activity.bookId, part.getPart_id(),
					owner.activity.partVersion, owner.activity.sourcePartUrl,
					part.getMsourceparturl());
			if (owner.activity.partPopup != null) {
				owner.activity.partPopup.dismiss();
			}
		}
	}
}

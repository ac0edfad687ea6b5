/*
 * Click handler for one entry in the part list popup. When the chosen part differs from the
 * current one, it writes that part to the book's history and updates the activity's part fields.
 * It then closes the menu and the popup and starts loading the new part's pages.
 * AppState.switchingPart is set before the load, so the page slider ignores changes while pages
 * are replaced.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.view.View;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;

import java.util.Date;

class PartClickListener implements View.OnClickListener {
  final ComicLandscapeViewActivity.PartAdapter holder;
  
  private final PartInfoBean part;
  
  private final String partName;
  
  PartClickListener(ComicLandscapeViewActivity.PartAdapter adapter, PartInfoBean part, String partName) {
    this.holder = adapter;
    this.part = part;
    this.partName = partName;
  }
  
  public void onClick(View view) {
    // Choosing the part already being read does nothing.
    if (this.holder.activity.partId != this.part.getPart_id() && !this.holder.activity.partId.equals(this.part.getPart_id())) {
      // Setting loading stops ListScrollListener from updating the page counter during the switch.
      this.holder.activity.loading = true;
      this.holder.activity.setProgress(10);
      ContentValues contentValues = new ContentValues();
      // Part id and part number are stored as integers, so a non-numeric value throws
      // NumberFormatException before anything is written.
      contentValues.put("cid", Integer.valueOf(Integer.parseInt(this.part.getPart_id())));
      contentValues.put("cname", this.partName);
      contentValues.put("readtime", CommonUtils.formatDate(new Date()));
      contentValues.put("cnum", Integer.valueOf(Integer.parseInt(this.part.getPartnumber())));
      contentValues.put("partversion", this.holder.activity.partVersion);
      contentValues.put("sourceparturl", this.part.getSourceparturl());
      // This update matches on the book id alone, so every history row with this mid gets the new
      // part.
      this.holder.activity.dbHelper.update("MY_HISTORY", contentValues, "mid=?", new String[] { this.holder.activity.bookId });
      this.holder.activity.partNumber = this.part.getPartnumber();
      this.holder.activity.partName = this.partName;
      this.holder.activity.partNum = this.partName;
      this.holder.activity.menuShow = !this.holder.activity.menuShow;
      this.holder.activity.readInfoLayout.removeView(this.holder.activity.menuView);
      this.holder.activity.systemInfoLayout.setVisibility(View.VISIBLE);
      this.holder.activity.refreshAdVisibility();
      // Reset so the new part starts from its first page.
      this.holder.activity.pagePosition = 0;
      AppState.switchingPart = true;
      // Assigned before loadBookPages, which receives this same value as an argument.
      this.holder.activity.sourcePartUrl = this.part.getSourceparturl();
      this.holder.activity.loadBookPages(this.holder.activity.bookId, this.part.getPart_id(), this.holder.activity.partVersion, this.holder.activity.sourcePartUrl, this.part.getMsourceparturl());
      if (this.holder.activity.partPopup != null)
        this.holder.activity.partPopup.dismiss(); 
    } 
  }
}

/*
 * Popup dismiss callback holding the landscape reader activity. Its onDismiss body is empty, so
 * dismissal changes no reader state.
 */
package com.android.comicsisland.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
  final ComicLandscapeViewActivity activity;
  
  PopupDismissListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  public void onDismiss() {}
}

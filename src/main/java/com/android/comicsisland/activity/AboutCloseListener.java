/*
 * Click handler that closes the about screen by finishing the AboutActivity it was built with.
 */
package com.android.comicsisland.activity;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {
  final AboutActivity activity;

  AboutCloseListener(AboutActivity aboutActivity) {
    this.activity = aboutActivity;
  }

  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}

/*
 * Shows a book list fragment under a title bar whose back button, the only view with this click
 * listener, closes the activity.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.fragment.BookListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ComicNewBooklistActivity extends BaseActivity implements View.OnClickListener {
	ImageView backButton;
	TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomic_booklist);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.booklist_center));

		// A new fragment is added only on first creation; a restored one is reused.
		if (savedInstanceState == null) {
			BookListFragment bookListFragment = new BookListFragment();
			getSupportFragmentManager().beginTransaction().add(
					R.id.comicBookList_content, bookListFragment).commit();
		}

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}

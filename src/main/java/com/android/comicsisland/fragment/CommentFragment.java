package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the comment and search-result pages that a pager shows side by side. A page learns
 * when it is shown the first time (firstResumeVisible), shown again (resumeVisible) and hidden
 * (pauseVisible): being the pager's current page while the screen is resumed counts as shown.
 */
public class CommentFragment extends Fragment {
	private boolean shownBefore;
	private boolean shown;

	/** The page is shown for the first time. */
	public void firstResumeVisible() {
	}

	/** The page is shown again. */
	public void resumeVisible() {
	}

	/** The page is no longer shown. */
	public void pauseVisible() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isResumed()) {
			if (isVisibleToUser) {
				show();
			} else {
				hide();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hide();
	}

	private void show() {
		if (shown) {
			return;
		}
		shown = true;
		if (shownBefore) {
			resumeVisible();
		} else {
			shownBefore = true;
			firstResumeVisible();
		}
	}

	private void hide() {
		if (shown) {
			shown = false;
			pauseVisible();
		}
	}
}

/*
 * A pull-to-refresh header showing a GIF that plays while the user pulls down and is hidden during
 * the refresh itself. The constructor loads the GIF paused; the pull callbacks then play, pause,
 * hide and re-show it, so it is visible again once the header is hidden and is ready for the next
 * pull.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.PullRefreshHeader;

/**
 * 
 * @title CollectRefreshView
 * @package com.android.comicsisland.widget
 * @description 带gif动画的刷新
 */
public class CollectRefreshView extends LinearLayout implements PullRefreshHeader {
	private GifView gifView; 

	public CollectRefreshView(Context context) {
		this(context, null);
	}

	public CollectRefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollectRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_collect_refresh, this, true);
		// This lookup has to come after the inflate, because the gif view lives in the inflated
		// layout.
		gifView = (GifView) findViewById(R.id.gif);
		//设置gif图片源
		gifView.setGifResource(R.drawable.fuli_gif);
		//暂停，不自动播放
		gifView.pause();
	}

	@Override
	public void onPullHided() {
		//暂停，不自动播放
		gifView.pause();
		// Showing it again here undoes the hiding done in onPullRefresh or onPullFinished.
		gifView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPullRefresh() {

		gifView.setVisibility(View.GONE);
		gifView.pause();
	}

	@Override
	public void onPullFreeHand() {

	}

	@Override
	public void onPullDowning() {
		gifView.play();
	}

	@Override
	public void onPullFinished() {
		//暂停，不自动播放
		gifView.pause();
		gifView.setVisibility(View.GONE);
	}

	@Override
	public void onPullProgress(float pullDistance, float pullProgress) {
	}

}

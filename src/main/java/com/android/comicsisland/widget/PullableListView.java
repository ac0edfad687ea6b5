/*
 * A ListView shows a footer that loads more items. When the last row is on screen and no finger is
 * down, or when the footer is tapped, it switches to LOADING, starts the spinner animation and
 * calls the OnLoadMoreListener. The caller must call loadingFinish when the data arrives to return
 * to MORE; until then auto-loads and footer taps are ignored. Through Pullable it refuses
 * pull-down.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PullableListView extends ListView implements Pullable {

	/**
	 * LOADING blocks new loads until loadingFinish sets MORE.
	 */
	public static final int LOADING = 1;
	public static final int MORE = 0;
	private int mState = MORE;

	/**
	 * False while a finger is down, so dragging to the end does not load until release; a fling
	 * that reaches the end after release can still load.
	 */
	private boolean canLoad = true;
	/**
	 * When false, only footer taps start a load.
	 */
	private boolean isAutoLoad = true;

	private View mFooterView;
	private TextView mStateTextView;
	private ImageView mLoadingImageView;
	private AnimationDrawable mLoadAnim;

	private View mBottomBlankView;

	private OnLoadMoreListener mOnLoadListener;

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pullable_list_loading_more, null);
		mLoadingImageView = ((ImageView) mFooterView.findViewById(R.id.loading_icon));
		mLoadingImageView.setBackgroundResource(R.drawable.pullabelist_loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingImageView.getBackground();
		
		mStateTextView = ((TextView) mFooterView.findViewById(R.id.loadstate_tv));
		mBottomBlankView = mFooterView.findViewById(R.id.view_blank);
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The blank view's height is the display height less the status bar and 180 dp, and it has
		// a 50 dp top margin.
		int screenHeight = windowManager.getDefaultDisplay().getHeight() - DeviceUtils.getStatusBarHeight(context)
				- DensityUtils.dipToPx(context, 180.0F);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
		params.topMargin = DensityUtils.dipToPx(context, 50.0F);
		mBottomBlankView.setLayoutParams(params);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// A tap during loading does nothing.
				if (mState != LOADING) {
					load();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Rows added as not selectable are not list items to click; the footer's own click
		// listener handles taps.
		addFooterView(mFooterView, null, false);
	}

	public void enableAutoLoad(boolean bl) {
		isAutoLoad = bl;
	}

	public void setLoadmoreVisible(boolean bool) {
		if (bool) {
			// Adds the footer only when no footer is present at all; removal runs unconditionally.
			if (getFooterViewsCount() == 0) {
				addFooterView(mFooterView, null, false);
			}
		} else {
			removeFooterView(mFooterView);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			canLoad = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel re-enables loading and checks at once, because the list may
			// already be at its end.
			canLoad = true;
			checkLoad();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll step, including a fling after release, checks the bottom again.
		checkLoad();
	}

	private void checkLoad() {
		// All five conditions must hold; an empty list counts as at the bottom, so with auto-load
		// on it loads as soon as the finger lifts.
		if (reachBottom() && mOnLoadListener != null && mState != LOADING && canLoad && isAutoLoad) {
			load();
		}
	}
	
	public void setBottomBlankView(boolean isVisibility) {
		mBottomBlankView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
	}

	private void load() {
		// The state changes before the callback, so a check or tap during onLoadMore already sees
		// LOADING.
		changeState(LOADING);
		mOnLoadListener.onLoadMore(PullableListView.this);
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case MORE:
			mLoadAnim.stop();
			mLoadingImageView.setVisibility(View.INVISIBLE);
			mStateTextView.setText(R.string.more);
			break;
		case LOADING:
			mLoadingImageView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			mStateTextView.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	/**
	 * Call this after each onLoadMore completes, whether it succeeded or not, or the list stays in
	 * LOADING.
	 */
	public void loadingFinish() {
		changeState(MORE);
	}

	@Override
	public boolean canPullDown() {
		return false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadListener) {
		this.mOnLoadListener = onLoadListener;
	}

	public boolean reachBottom() {
		// True for an empty list. Otherwise the last position must be visible and its row must
		// start above the bottom edge; getCount includes the footer, so this is the footer row.
		return getCount() == 0 ? true : (getLastVisiblePosition() == (getCount() - 1)) && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null && getChildAt(getLastVisiblePosition()
				- getFirstVisiblePosition()).getTop() < getMeasuredHeight();
	}

	public interface OnLoadMoreListener {

		public void onLoadMore(PullableListView pullableListView);
	}
}

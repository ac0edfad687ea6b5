/*
 * Wraps one list or scroll view with a hidden header bar above it and a footer bar below it, and
 * turns a vertical drag at the content's top or end into a pull. onInterceptTouchEvent records the
 * down point and, through startPull, takes the gesture from the content once the drag passes the
 * touch slop. onTouchEvent then moves the header's top margin, which shifts the whole column, and
 * on release either starts a refresh or springs back. A started refresh calls the matching
 * listener and blocks further pulls until onHeaderRefreshComplete or onFooterRefreshComplete
 * resets the state.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * A vertical layout around one list or scroll view: pulled down at the top of its content it
 * shows a header and asks its header listener to refresh; pulled up at the end it shows a footer
 * and asks its footer listener to load more (unless finish says there is no more). The listeners
 * call onHeaderRefreshComplete / onFooterRefreshComplete when they are done.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Values of pullState: no pull, a pull down at the top, or a pull up at the end.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** True when there is nothing more to load: pulling up does nothing. */
	public boolean finish;

	/**
	 * Smallest drag, in pixels, that counts as a pull rather than a tap or a small jitter.
	 */
	private final int touchSlop;
	private LinearLayout headerView;
	private LinearLayout footerView;
	private TextView headerText;
	private TextView headerUpdatedText;
	private TextView footerText;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;
	private View contentView;
	/**
	 * Natural heights of the two bars, measured once in the constructor; they set both the resting
	 * offset and the release thresholds.
	 */
	private int headerHeight;
	private int footerHeight;
	/**
	 * Screen Y of the gesture's down event; each move's distance is measured from here, so deltaY
	 * includes the slop already travelled.
	 */
	private float lastY;
	private int pullState = PULL_NONE;
	/**
	 * True from a release past the threshold until a complete call; while set, touches go straight
	 * to the content and no new pull starts.
	 */
	private boolean refreshing;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The casts by index rely on buildBar's fixed child order: progress bar first, then a
		// column holding the title text and the updated text.
		headerView = buildBar(context);
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		headerText = (TextView) ((LinearLayout) headerView.getChildAt(1)).getChildAt(0);
		headerUpdatedText = (TextView) ((LinearLayout) headerView.getChildAt(1)).getChildAt(1);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		footerView = buildBar(context);
		footerProgress = (ProgressBar) footerView.getChildAt(0);
		footerText = (TextView) ((LinearLayout) footerView.getChildAt(1)).getChildAt(0);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		((LinearLayout) footerView.getChildAt(1)).getChildAt(1).setVisibility(GONE);
		// Measured before being added, so the heights are known for the margin and the layout
		// params below.
		headerHeight = measureHeight(headerView);
		footerHeight = measureHeight(footerView);
		// A negative top margin equal to its own height hides the header just above the view's
		// top, which is its resting place.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(headerView, params);
	}

	private LinearLayout buildBar(Context context) {
		// 10 dp of padding, converted to pixels.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, padding, 0, padding);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		bar.addView(progress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		texts.addView(new TextView(context));
		TextView updated = new TextView(context);
		updated.setVisibility(GONE);
		texts.addView(updated);
		bar.addView(texts);
		return bar;
	}

	private int measureHeight(View view) {
		// Unspecified specs give the bar's natural height, independent of any parent.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added here, after the XML children exist, so the footer comes last, below the content.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	/** The list or scroll view between the header and the footer. */
	private View content() {
		// Found lazily and then cached, because XML children are not yet present in the
		// constructor; it is the first child that is neither bar.
		if (contentView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != headerView && child != footerView) {
					contentView = child;
					break;
				}
			}
		}
		return contentView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.onFooterRefreshListener = listener;
	}

	/** Shows when the content was last brought up to date, under the header's text. */
	public void setLastUpdated(String lastUpdated) {
		headerUpdatedText.setText(lastUpdated);
		// A null text hides the line; any other text shows it.
		headerUpdatedText.setVisibility(lastUpdated == null ? GONE : VISIBLE);
	}

	public void setUpdateVisible(boolean visible) {
		headerUpdatedText.setVisibility(visible ? VISIBLE : GONE);
	}

	public void onHeaderRefreshComplete() {
		// Clearing refreshing lets the next pull start, and the header returns to its hidden
		// margin.
		refreshing = false;
		pullState = PULL_NONE;
		headerProgress.setVisibility(GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		setHeaderTopMargin(-headerHeight);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		pullState = PULL_NONE;
		footerProgress.setVisibility(GONE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		// The footer was shown by pushing the header's margin below -headerHeight, so resetting
		// that margin also hides the footer.
		setHeaderTopMargin(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the down position is recorded; intercepting here would take taps away from the
			// content.
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true steals the rest of the gesture from the content, and later events
			// arrive in onTouchEvent.
			return startPull(event);
		default:
			break;
		}
		return false;
	}

	/** Starts a pull when the finger has moved far enough down at the top, or up at the end. */
	private boolean startPull(MotionEvent event) {
		float deltaY = event.getRawY() - lastY;
		// A downward drag beyond the slop starts a header pull only when a header listener is set
		// and the content is at its top.
		if (deltaY > touchSlop && onHeaderRefreshListener != null && contentAtTop()) {
			pullState = PULL_DOWN;
			return true;
		}
		// An upward drag starts a footer pull only with a footer listener, finish false and the
		// content at its end.
		if (deltaY < -touchSlop && onFooterRefreshListener != null && !finish && contentAtEnd()) {
			pullState = PULL_UP;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return super.onTouchEvent(event);
		}
		if (pullState == PULL_NONE) {
			// no child took the touch: this view follows it itself
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastY = event.getRawY();
				return true;
			}
			// Until a move passes startPull, events are swallowed without moving anything.
			if (event.getAction() != MotionEvent.ACTION_MOVE || !startPull(event)) {
				return true;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getRawY() - lastY;
			if (pullState == PULL_DOWN) {
				// The header follows half the finger's travel: with headerHeight 60, a 150 px drag
				// gives -60 + 75 = 15, so the margin reaches 0 and the release label shows.
				int margin = -headerHeight + (int) Math.max(0, deltaY / 2);
				setHeaderTopMargin(margin);
				headerText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				// An upward drag pushes the margin below -headerHeight by half the travel, lifting
				// the column: a 130 px drag gives pulled 65, and with footerHeight 60 the release
				// label shows.
				int pulled = (int) Math.max(0, -deltaY / 2);
				setHeaderTopMargin(-headerHeight - pulled);
				footerText.setText(pulled >= footerHeight ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The margin left by the last move decides the outcome; for the footer, -headerHeight
			// - topMargin is the lift, e.g. -60 - (-125) = 65 against footerHeight 60.
			int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
			if (pullState == PULL_DOWN && topMargin >= 0) {
				headerRefreshing();
			} else if (pullState == PULL_UP && -headerHeight - topMargin >= footerHeight) {
				footerRefreshing();
			} else {
				// Released short of the threshold: spring back and end the pull.
				pullState = PULL_NONE;
				setHeaderTopMargin(-headerHeight);
			}
			return true;
		default:
			return true;
		}
	}

	private void headerRefreshing() {
		refreshing = true;
		// Margin 0 holds the full header in view while refreshing.
		setHeaderTopMargin(0);
		headerProgress.setVisibility(VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		// Keeps the column lifted by exactly the footer's height so the footer stays in view.
		setHeaderTopMargin(-headerHeight - footerHeight);
		footerProgress.setVisibility(VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	private boolean contentAtTop() {
		View contentView = content();
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View first = list.getChildAt(0);
			// An empty list counts as at the top; otherwise the first item must be shown and not
			// scrolled above the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (contentView instanceof ScrollView) {
			return contentView.getScrollY() <= 0;
		}
		// Any other content counts as at the top whenever it exists.
		return contentView != null;
	}

	private boolean contentAtEnd() {
		View contentView = content();
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list is not at the end; the last item must be shown with its bottom inside
			// the bottom padding.
			return last != null && list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (contentView instanceof ScrollView) {
			View child = ((ScrollView) contentView).getChildAt(0);
			// At the end when the scroll view's child fits within the visible height plus the
			// scroll offset.
			return child != null && child.getHeight() <= contentView.getHeight() + contentView.getScrollY();
		}
		// Other content never allows a footer pull.
		return false;
	}
}

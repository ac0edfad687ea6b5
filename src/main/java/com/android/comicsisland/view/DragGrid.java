/*
 * A GridView whose items from position 2 up can be long-pressed and dragged as a floating bitmap,
 * with the cells in between sliding over to make room. On each ACTION_DOWN, onInterceptTouchEvent
 * records the touch point and installs a long-click listener that keeps a copy of that down event.
 * The long click snapshots the item, adds an ImageView overlay through WindowManager and hides the
 * real cell. From then on onTouchEvent moves the overlay and calls OnMove, which animates the
 * shifted cells; when the last animation ends, UserChannelAdapter.swapItems commits the move. On
 * up or cancel the overlay is removed and the adapter is refreshed. dragPosition, startPosition,
 * dropPosition, isMoving and LastAnimationID carry the state between these steps.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.UserChannelAdapter;
import com.android.comicsisland.utils.DensityUtils;

public class DragGrid extends GridView {

	/**
	 * The floating overlay; while it is non-null a drag is in progress and onTouchEvent handles
	 * moves and drops.
	 */
	private View dragImageView = null;
	private ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;

	/**
	 * Adapter position of the cell being dragged; OnMove resets it to startPosition before
	 * measuring the shift.
	 */
	public int dragPosition;
	/**
	 * startPosition is where the current slide began, dropPosition is the last valid hovered cell
	 * (always above 1), and holdPosition is the cell being animated inside OnMove's loop.
	 */
	private int dropPosition, startPosition, holdPosition;
	/**
	 * nRows is the ceiling of item count over nColumns; OnMove's cross-row tests use the literal 4
	 * and 3 as well, so a different column count must change those too.
	 */
	private int nColumns = 4, nRows;
	private boolean isMoving = false;
	/**
	 * Difference between the raw screen coordinates and the view-local coordinates of the down
	 * event.
	 */
	int dragOffsetX, dragOffsetY;
	/**
	 * The overlay is drawn 1.2 times the snapshot size, so a 200 by 100 pixel cell floats as 240
	 * by 120.
	 */
	private double dragScale = 1.2;
	/**
	 * win_view_x and win_view_y are where the finger touched inside the cell, subtracted from raw
	 * coordinates so the overlay keeps that spot under the finger.
	 */
	private int Remainder, itemHeight, itemWidth, itemTotalCount, win_view_x, win_view_y;

	/**
	 * Text of the animation that moves the hovered cell; onAnimationEnd matches against it so only
	 * that animation commits the swap.
	 */
	private String LastAnimationID;

	public int downX, downY, windowX, windowY;
	/**
	 * Only the horizontal spacing is converted by DensityUtils.dip2px in init; the vertical value
	 * is used as given.
	 */
	private int mHorizontalSpacing = 15;
	private int mVerticalSpacing = 15;

	/**
	 * Gives a 50 ms pulse when a drag starts.
	 */
	private Vibrator mVibrator;

	public DragGrid(Context context)
    {
        super(context);
		init(context);
    }

    public DragGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		init(context);
    }

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.mHorizontalSpacing = DensityUtils.dip2px(context, mHorizontalSpacing);
	}

	/**
	 * Every down re-installs the long-click listener with a copy of this event, since the listener
	 * later needs the down point. Returning the superclass result keeps normal interception until
	 * a long press disallows it.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();
			setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while an overlay exists and the drag position is valid;
		// otherwise the event goes straight to the superclass.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			super.onTouchEvent(ev);
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				windowX = (int) ev.getX();
				downY = (int) ev.getY();
				windowY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw coordinates are used because the overlay is a separate window positioned in
				// screen terms.
				onDrag(moveX, moveY, (int) ev.getRawX(), (int) ev.getRawY());
				// No new slide starts while shift animations are running.
				if (!isMoving) {
					OnMove(moveX, moveY);
				}
				int tempPosition = pointToPosition(moveX, moveY);
				if (tempPosition != AdapterView.INVALID_POSITION) {
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// Removes the overlay first, then settles the drop, then lets parents intercept
			// touches again.
			case MotionEvent.ACTION_UP:
				stopDrag();
				onDrop(moveX, moveY);
				requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

    /**
     * Places the overlay at 60% opacity at the raw point minus the in-cell offset; a finger at raw
     * (500, 800) that touched 40, 30 into the cell puts the window at (460, 770).
     */
    private void onDrag(int x, int y, int rawX, int rawY) {
        if (dragImageView != null) {
            WindowManager.LayoutParams windowParams = this.windowParams;
            windowParams.alpha = 0.6F;
            windowParams.x = (rawX - this.win_view_x);
            windowParams.y = (rawY - this.win_view_y);
            this.windowManager.updateViewLayout(this.dragImageView, this.windowParams);
        }
    }

	/**
	 * Accepts the released cell as the drop target only above position 1; INVALID_POSITION is -1
	 * and also fails the test. No swap happens here, since swaps are made when animations end.
	 */
	private void onDrop(int x, int y) {
		int position = pointToPosition(x, y);
		if (position > 1) {
			dropPosition = position;
		}
		UserChannelAdapter adapter = (UserChannelAdapter)getAdapter();
		adapter.setHideDropItem(true);
		adapter.notifyDataSetChanged();// 刷新
	}

	/**
	 * Despite its name, installs a long-click listener that starts the drag from the copied down
	 * event.
	 */
	public void setOnItemClickListener(final MotionEvent ev) {
		final MotionEvent down = MotionEvent.obtain(ev);
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				int x = (int) down.getX();
				int y = (int) down.getY();
				startPosition = position;
				dragPosition = startPosition;
				// Positions 0 and 1 stay fixed; returning false leaves the long press unconsumed.
				if (startPosition <= 1) {
					return false;
				}
				// Converts the adapter position to a child index by subtracting the first visible
				// position.
				ViewGroup item = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
				TextView text_item = (TextView)item.findViewById(R.id.text_item);
				text_item.setSelected(true);
				text_item.setEnabled(false);
				itemHeight = item.getHeight();
				itemWidth = item.getWidth();
				itemTotalCount = getCount();
				// Ceiling division: 10 items over 4 columns gives 2 remainder 2, so 3 rows.
				nRows = (itemTotalCount / nColumns);
				Remainder = (itemTotalCount % nColumns);
				if (Remainder != 0) {
					nRows += 1;
				}
				if (dragPosition != AdapterView.INVALID_POSITION) {
					// Touch offset inside the cell, reused by startDrag and onDrag to keep the
					// overlay aligned with the finger.
					win_view_x = (windowX - item.getLeft());
					win_view_y = (windowY - item.getTop());
					dragOffsetX = (int) (down.getRawX() - x);
					dragOffsetY = (int) (down.getRawY() - y);
					dragItemView = item;
					// Dropping the old drawing cache before enabling it makes the snapshot show
					// the cell as it is now.
					item.destroyDrawingCache();
					item.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
					mVibrator.vibrate(50);
					startDrag(bm, (int) down.getRawX(), (int) down.getRawY());
					hideDropItem();
					// The real cell is hidden so only the floating copy is visible during the
					// drag.
					item.setVisibility(INVISIBLE);
					isMoving = false;
					// Keeps parent views from taking over the gesture while the item is dragged.
					requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			}
		});
	}

	public void startDrag(Bitmap dragBitmap, int x, int y) {
		// Removes any earlier overlay so only one floating view exists at a time.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = 51;
		windowParams.x = (x - win_view_x);
		windowParams.y = (y - win_view_y);
		// Overlay size is the bitmap size times dragScale, truncated to whole pixels.
		windowParams.width = (int) (dragScale * dragBitmap.getWidth());
		windowParams.height = (int) (dragScale * dragBitmap.getHeight());
		windowParams.flags = (0x198);
		windowParams.format = (-3);
		windowParams.windowAnimations = 0;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(dragBitmap);
		// The overlay is attached to the context's window manager and must be removed through the
		// same manager, as stopDrag does.
		windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	/**
	 * Does nothing when no overlay is shown, so calling it twice is harmless.
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measures with AT_MOST and a very large height so the grid takes as much height as its
		// rows need; the value is shifted right by 2 because a MeasureSpec keeps its mode in the
		// top two bits.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	
    /**
     * Clears the adapter's hide flag when a drag starts; onDrop sets it back to true.
     */
    private void hideDropItem() {
        ((UserChannelAdapter)getAdapter()).setHideDropItem(false);
    }

	/**
	 * Offsets are fractions of the view's own size, so 1.0 moves one cell width; fillAfter keeps
	 * the view at its new place after the 300 ms run.
	 */
	public Animation getMoveAnimation(float toXValue, float toYValue)
	{
		TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, toYValue);
		move.setFillAfter(true);
		move.setDuration(300L);
		return move;
	}
	public void OnMove(int x, int y) {
		int postion = pointToPosition(x, y);
		// Ignores the fixed first two cells, gaps between cells and the dragged cell itself.
		if ((postion <=1) || (postion == AdapterView.INVALID_POSITION) || (postion == dragPosition))
			return;
		this.dropPosition = postion;
		if (this.dragPosition != this.startPosition)
			this.dragPosition = this.startPosition;
		int offset = 0;
		if ((this.dragPosition != this.startPosition) && (this.dragPosition == this.dropPosition))
		{
			offset = 0;
		}
		else
			offset = this.dropPosition - this.dragPosition;
		if (offset != 0)
		{
			// Counts the cells to shift; dragging from 5 to 8 gives offset 3, so cells 6, 7 and 8
			// each slide back one slot.
			int count = Math.abs(offset);
			if (postion != this.dragPosition) {
				((ViewGroup)this.getChildAt(this.dragPosition)).setVisibility(View.INVISIBLE);
				// One cell plus its gap in units of item width; a 30 pixel gap and 150 pixel cells
				// give 1.2.
				float x_vlaue = (float) mHorizontalSpacing / itemWidth + 1;//计算x轴位移
				float y_vlaue = (float) mVerticalSpacing / itemHeight + 1;//计算y轴位移
				Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
				for (int i = 0; i < count; ++i) {
					float moveWidth = 0, moveHeight = 0;
					if (offset > 0) {
						// Moving forward, the cells after the dragged one slide back toward it.
						this.holdPosition = (this.dragPosition + i + 1);
						if ((this.dragPosition / this.nColumns) == (this.holdPosition / this.nColumns)) { //同一行位移
							moveHeight = 0;
							moveWidth = -x_vlaue;
						} else if (this.holdPosition % 4 == 0) {//跨行位移
							// A cell in column 0 of a later row moves up one row and three cells
							// right, to column 3; with a start at 5, cell 8 goes to where 7 was.
							moveHeight = -y_vlaue;
							moveWidth = 3*x_vlaue;
						} else {
							moveHeight = 0;
							moveWidth = -x_vlaue;
						}
					} else {

						// Moving backward, the cells before the dragged one slide forward toward
						// it.
						this.holdPosition = (this.dragPosition - i - 1);
						if ((this.dragPosition / this.nColumns) == (this.holdPosition / this.nColumns)) {
							moveHeight = 0;
							moveWidth = x_vlaue;
						} else if ((this.holdPosition + 1) % 4 == 0) {//跨行位移
							moveWidth = -3*x_vlaue;
							moveHeight = y_vlaue;
						}
						else {
							moveHeight = 0;
							moveWidth = x_vlaue;
						}
					}
					// Uses the adapter position as the child index, which relies on the first
					// visible position being 0.
					ViewGroup moveViewGroup = (ViewGroup)this.getChildAt(this.holdPosition);
					Animation moveAnimation = getMoveAnimation(moveWidth, moveHeight);
					moveViewGroup.startAnimation(moveAnimation);
					// Only the hovered cell's animation is remembered, so the swap waits until the
					// last cell has moved.
					if (this.holdPosition == this.dropPosition)
					{
						this.LastAnimationID = moveAnimation.toString();
					}
					moveAnimation.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(
								Animation animation) {
							// Set at every animation start, which stops ACTION_MOVE from starting
							// another slide.
							isMoving = true;
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {

						}

						@Override
						public void onAnimationEnd(
								Animation animation) {
							String test = animation.toString();
							// Only the end of the remembered animation commits; the ends of the
							// other cells' animations change nothing.
							if (test.equalsIgnoreCase(LastAnimationID)) {
								UserChannelAdapter adapter = (UserChannelAdapter)getAdapter();
								// After the swap the dragged item sits at the drop cell, so both
								// positions move there and the next slide is measured from it.
								adapter.swapItems(startPosition, dropPosition);
								startPosition = dropPosition;
								dragPosition = dropPosition;
								isMoving = false;
							}
						}
					});
				}
			}
		}
	}

}

/*
 * Horizontal list that takes every touch and judges each move: a horizontal gesture keeps the
 * parent from intercepting, a vertical one hands the gesture back so the parent can scroll.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 内部横向listview 移动时禁止向下滑动 且列表移动时禁止屏幕强行滚动
 */
public class InnerHorizontalListView extends HorizontalListView {

	public InnerHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Intercepting everything routes all touches to onTouchEvent below instead of to children.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction(); // 事件伴随的动作类型
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The down point stays the origin for every later move delta, since moves do not
			// update it.
			xMoved = false;
			mLastMotionX = x;
			mLastMotionY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		}
		case MotionEvent.ACTION_MOVE:// 手指移动
			final int intDeltaX = (int) (mLastMotionX - x);
			final int intDeltaY = (int) (mLastMotionY - y);
			// Integer division makes |dy / dx| < 1 mean |dy| < |dx|: down at (100, 200) and move
			// to (40, 230) gives dx 60, dy -30 and quotient 0, so the move is horizontal if 60
			// exceeds the slop.
			xMoved = (Math.abs(intDeltaX) > mTouchSlop && Math.abs(intDeltaY
					/ intDeltaX) < 1);// 不影响到上下滑动
			if (xMoved) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;// 不再给子视图处理
			} else if (Math.abs(intDeltaY) > mTouchSlop) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			xMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

}

/*
 * Wraps a PopupWindow's scroll-changed listener so that scroll events are forwarded only while the
 * popup still holds a live weak reference in the reflected field.
 */
package com.android.comicsisland.activity;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

class PopupScrollListener implements ViewTreeObserver.OnScrollChangedListener {

	final BaseActivity owner;
	/**
	 * A reflected PopupWindow field expected to hold a WeakReference. It must already be
	 * accessible; otherwise get throws IllegalAccessException, which is caught and printed, and
	 * the event is dropped.
	 */
	private final Field scrollField;
	private final PopupWindow popupWindow;
	private final ViewTreeObserver.OnScrollChangedListener listener;

	 
	PopupScrollListener(BaseActivity owner, Field field,
			PopupWindow mPopupWindow, ViewTreeObserver.OnScrollChangedListener l) {
		this.owner = owner;
		this.scrollField = field;
		this.popupWindow = mPopupWindow;
		this.listener = l;
	}

	@Override
	public void onScrollChanged() {
		try {
			// 仅当弹窗引用的视图仍然存在时才转发滚动事件
			WeakReference reference = (WeakReference) scrollField
					.get(popupWindow);
			// A null reference or a cleared referent both end the call without forwarding.
			if ((reference == null)
					|| (reference.get() == null)) {
				return;
			}
			listener.onScrollChanged();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}

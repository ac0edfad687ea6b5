/*
 * Infers the soft keyboard from layout passes. The first layout records the bottom as the tallest
 * height and reports the initial state. A later layout whose bottom is below the tallest seen
 * reports the keyboard as shown, with the gap as its height, and a return to the tallest reports
 * it as hidden.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard opens (-3) or closes (-2), judged by how its
 * height changes when the window resizes for the keyboard.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_INIT = -1;

	private boolean hasInit;
	private boolean hasKeyboard;
	/**
	 * This is the largest bottom seen. It only grows, so any later layout shorter than it is read
	 * as the keyboard.
	 */
	private int maxHeight;
	private int keyboardHeight;
	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	/** The keyboard's height as last seen: how much the layout shrank when it opened. */
	public int getKeyboadH() {
		return keyboardHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!hasInit) {
			hasInit = true;
			// b, the bottom within the parent, stands for the height of the layout.
			maxHeight = b;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
		} else {
			maxHeight = maxHeight < b ? b : maxHeight;
		}
		if (hasInit && maxHeight > b) {
			// For example, tallest 1800 and now 1100 give a keyboard height of 700. SHOW is
			// reported on every such layout, not just the first.
			keyboardHeight = maxHeight - b;
			hasKeyboard = true;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
			}
		}
		// HIDE is reported once per opening, because hasKeyboard is cleared here.
		if (hasInit && hasKeyboard && maxHeight == b) {
			hasKeyboard = false;
			if (onKeyboardStateChangedListener != null) {
				onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		}
	}
}

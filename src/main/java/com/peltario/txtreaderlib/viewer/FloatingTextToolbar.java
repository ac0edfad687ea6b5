/*
 * Builds a row of text buttons for FloatingPanel and reports clicks with a stored tag.
 * setButtons() creates the buttons. setState() switches the first button between up and down
 * styles as the panel's anchor changes.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.util.BrightnessHelper;

@NBSInstrumented
public final class FloatingTextToolbar extends LinearLayout
		implements View.OnClickListener, FloatingPanel.AnchorChangeListener {

	/**
	 * 状态.
	 */
	private int state = 0;

	/**
	 * 工具栏按钮.
	 */
	private TextView[] buttons;

	/**
	 * 点击事件监听.
	 */
	private ButtonClickListener clickListener;

	/**
	 * 点击事件附带参数.
	 */
	private Object clickTag;

	/**
	 *
	 * 构造函数
	 *
	 * @param context
	 */
	public FloatingTextToolbar(Context context) {
		this(context, null);
	}

	/**
	 *
	 * 构造函数
	 *
	 * @param context
	 * @param attrs
	 */
	public FloatingTextToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * 初始化控件.
	 */
	private void initView(Context context, AttributeSet attrs) {
		setClickable(false);
		setFocusable(false);
	}

	/**
	 * 设置按钮.
	 * @param textIds
	 * @param btnIds
	 * @param state
	 * @param l
	 * @param tag
	 */
	public void setButtons(int[] textIds, int[] btnIds, int state, ButtonClickListener l, Object tag) {
		// Needs at least two texts; seven texts give five buttons. btnIds is read at the same
		// indexes. With fewer than two texts, nothing changes, including the listener.
		if(textIds != null && btnIds != null && textIds.length >= 2) {
			int btnCount = textIds.length > 5 ? 5 : textIds.length;
			buttons = new TextView[btnCount];

			for(int i=0; i< btnCount; i++) {
				buttons[i] = new TextView(getContext());
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setId(btnIds[i]);
				buttons[i].setText(textIds[i]);
				buttons[i].setOnClickListener(this);
				buttons[i].setTextColor(0xff55595e);
				if (BrightnessHelper.isLargeScreen(getContext()))
					buttons[i].setTextSize(24);
				else
					buttons[i].setTextSize(12);

				addView(buttons[i]);
			}

			// The last button gets the right style and the inner ones the middle style, so three
			// buttons give left, middle, right. setState() styles index 0.
			buttons[btnCount - 1].setBackgroundResource(R.drawable.floating_text_toolbar_right_btn_selector);
			for(int i = btnCount - 2; i > 0; i--) {
				buttons[i].setBackgroundResource(R.drawable.floating_text_toolbar_mid_btn_selector);
			}

			setState(state);
			clickListener = l;
			clickTag = tag;
		}
	}

	/**
	 * 设置状态.
	 * @param state
	 */
	public void setState(int state) {
		// state starts at 0, so the first ANCHOR_TOP or ANCHOR_BOTTOM call always styles button 0.
		// Any value other than ANCHOR_BOTTOM gets the up style.
		if(state != this.state) {
			if(state == FloatingPanel.ANCHOR_BOTTOM)
				buttons[0].setBackgroundResource(R.drawable.floating_text_toolbar_lefedown_btn_selector);
			else
				buttons[0].setBackgroundResource(R.drawable.floating_text_toolbar_lefeup_btn_selector);

				this.state = state;
		}
	}

	@Override
	public void onAnchorChanged(FloatingPanel fp, int state) {
		setState(state);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(clickListener != null)
			clickListener.onClick(v, clickTag);
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Receives the clicked button, whose id is its btnIds entry, and the tag given to
	 * setButtons().
	 */
	public static interface ButtonClickListener {

		/**
		 * @param v
		 * @param key
		 */
		public void onClick(View v, Object key);

	}

}

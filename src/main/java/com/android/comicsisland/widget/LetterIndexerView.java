/*
 * Vertical A to Z index bar that draws 28 symbols in equal bands and maps a finger's y position to
 * one of them. The listener and an optional tip TextView hear about a symbol only when the choice
 * changes; lifting or cancelling clears the highlight and hides the tip.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * 字母索引
 * 
 */
public class LetterIndexerView extends View {

	public static interface OnLetterTouchListener {
		public void onLetterTouchListener(String letter);
	}

	/**
	 * Band count and order come from this array, shared by drawing and touch mapping.
	 */
	public static String[] str = { "↑", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };
	private int chooseLetter = -1;
	private TextView letterTipDialog;
	private OnLetterTouchListener onLetterTouchListener;

	private Paint paint = new Paint();

	public LetterIndexerView(Context context) {
		super(context);
	}

	public LetterIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterIndexerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/** 画的高度 */
		int height = getHeight();
		/** 画的宽度 */
		int width = getWidth();
		/** 每份的高度 */
		int singleHeight = height / str.length;
		// Each symbol's baseline sits at the bottom of its band: height 560 gives bands of 20, so
		// "A" at index 1 is drawn at y 40.
		for (int i = 0, count = str.length; i < count; i++) {
			paint.setTextSize(16);
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#333333"));
			if (i == chooseLetter) {
				paint.setFakeBoldText(true);
				paint.setColor(Color.parseColor("#e7370c"));
			}
			float xPos = width / 2 - paint.measureText(str[i]) / 2;
			canvas.drawText(str[i], xPos, singleHeight * (i + 1), paint);
			// Reset after each symbol so the chosen letter's bold and colour do not carry over.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float y = event.getY();

		final int oldChoose = chooseLetter;
		// Maps y to a band: y 100 in a 560-high view gives 100 / 560 * 28 = 5, "E"; dragging above
		// or below the view gives an index outside the array, which is ignored.
		int c = (int) (y / getHeight() * str.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable());
			chooseLetter = -1;
			invalidate();
			if (letterTipDialog != null) {
				letterTipDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.bg_letterindex);
			// Reporting only on a change means moving within one letter fires once.
			if (oldChoose != c) {
				if (c >= 0 && c < str.length) {
					if (onLetterTouchListener != null) {
						onLetterTouchListener.onLetterTouchListener(str[c]);
					}
					if (letterTipDialog != null) {
						letterTipDialog.setText(str[c]);
						letterTipDialog.setVisibility(View.VISIBLE);
					}
					chooseLetter = c;
					invalidate();
				}
			}
			break;
		}
		// Every event is consumed, so this view keeps the whole gesture.
		return true;
	}

	public void setTextView(TextView letterTipDialog) {
		this.letterTipDialog = letterTipDialog;
	}

	public void setOnLetterTouchListener(
			OnLetterTouchListener onLetterTouchListener) {
		this.onLetterTouchListener = onLetterTouchListener;
	}
}

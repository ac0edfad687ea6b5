/*
 * An action sheet built from state set before show(): an optional title, a list of action texts
 * and a listener. show() builds the whole view tree on every call from that state, then fits the
 * window to full width at the chosen gravity. Each tap first dismisses the sheet and then calls
 * the listener, if one is set.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet: a title, one line per action and a cancel line, shown at the given gravity. A
 * tap on an action or on cancel goes to the event listener and closes the sheet.
 */
public class IOSDialog extends Dialog {
	private final int gravity;
	/**
	 * The insertion order of actions is the position reported to onActionItemClick.
	 */
	private final List<ActionItem> actions = new ArrayList<ActionItem>();
	private CharSequence title;
	private int titleColor = Color.GRAY;
	private OnEventListener eventListener;

	public static class ActionItem {
		public final String text;

		public ActionItem(String text) {
			this.text = text;
		}
	}

	public interface OnEventListener {
		void onActionItemClick(IOSDialog dialog, ActionItem item, int position);

		void onCancelItemClick(IOSDialog dialog);
	}

	/**
	 * The no-title feature is requested here because it must come before any content view is set.
	 */
	public IOSDialog(Context context, int gravity) {
		super(context);
		this.gravity = gravity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Stores the text for the title line only and does not call super, so the dialog's window
	 * title stays unset.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	public void addAction(String text) {
		actions.add(new ActionItem(text));
	}

	public void setEventListener(OnEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Rebuilds the sheet from the current fields on every call, so titles or actions changed after
	 * one show() appear the next time it is shown.
	 */
	@Override
	public void show() {
		Context context = getContext();
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		// Without a title, the sheet starts directly with the actions.
		if (title != null) {
			TextView titleView = buildLine(context, title, padding);
			titleView.setTextColor(titleColor);
			sheet.addView(titleView);
		}
		for (int i = 0; i < actions.size(); i++) {
			// The loop index is copied to a final local so each click listener keeps its own
			// position.
			final int position = i;
			TextView actionView = buildLine(context, actions.get(i).text, padding);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, so a listener that shows
					// another dialog does not overlap this one.
					dismiss();
					if (eventListener != null) {
						eventListener.onActionItemClick(IOSDialog.this, actions.get(position), position);
					}
				}
			});
			sheet.addView(actionView);
		}
		TextView cancelView = buildLine(context, context.getString(R.string.cancel), padding);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (eventListener != null) {
					eventListener.onCancelItemClick(IOSDialog.this);
				}
			}
		});
		sheet.addView(cancelView);
		setContentView(sheet);
		Window window = getWindow();
		if (window != null) {
			// The transparent background removes the default dialog frame, and the MATCH_PARENT
			// width lets the sheet span the screen at the given gravity.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(gravity);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// super.show() comes last so the content and window settings are in place before the sheet
		// appears.
		super.show();
	}

	private TextView buildLine(Context context, CharSequence text, int padding) {
		TextView line = new TextView(context);
		line.setGravity(Gravity.CENTER);
		line.setPadding(padding, padding, padding, padding);
		line.setText(text);
		return line;
	}
}

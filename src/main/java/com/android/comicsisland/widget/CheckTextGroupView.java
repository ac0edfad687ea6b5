/*
 * Builds one TextView per given tag in a horizontal row. Tapping a view marks its tag as the only
 * checked one among the current tags. The listener then gets a new list holding that tag.
 * updateCheckTexts replaces both the tags and the views at once.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tags; tapping one checks it alone and tells the listener.
 */
public class CheckTextGroupView extends LinearLayout {

    /** One tag: its text and the index its owner gave it. */
    public static class CheckText {
        private String text;
        private int index;
        /**
         * Written only by the tap handler; it has no accessor.
         */
        private boolean checked;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /** Told the checked tags after a tap. */
    public interface CheckTextCheckedChangeListener {
        void onCheckedChange(CheckTextGroupView checkTextGroupView, List<CheckText> checkTextList);
    }

    /**
     * A copy of the given list, but it holds the same CheckText objects, so checked flags are
     * written into the caller's tags.
     */
    private final List<CheckText> checkTexts = new ArrayList<CheckText>();
    private CheckTextCheckedChangeListener listener;

    public CheckTextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(CheckTextCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void updateCheckTexts(List<CheckText> texts) {
        checkTexts.clear();
        checkTexts.addAll(texts);
        // Old views go with the old tags, so their click handlers cannot outlive the list they
        // refer to.
        removeAllViews();
        for (final CheckText checkText : checkTexts) {
            TextView view = new TextView(getContext());
            view.setText(checkText.getText());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CheckText> checked = new ArrayList<CheckText>();
                    for (CheckText item : checkTexts) {
                        // Compared by identity: one tag object is checked and every other one is
                        // unchecked, even one with equal text and index.
                        item.checked = item == checkText;
                        if (item.checked) {
                            checked.add(item);
                        }
                    }
                    // The listener gets only the tapped tag, and is told again on repeat taps of
                    // the same tag.
                    if (listener != null) {
                        listener.onCheckedChange(CheckTextGroupView.this, checked);
                    }
                }
            });
            addView(view);
        }
    }
}

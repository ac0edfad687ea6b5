/*
 * Extends EditText so that lifting a finger over the right compound drawable empties the field.
 * Every other touch goes through normal EditText handling.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input field whose right drawable (when the layout gives one) clears the text when tapped.
 */
public class EditTextWithDel extends EditText {

    public EditTextWithDel(Context context) {
        super(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables() is the right drawable (the order is left, top, right,
        // bottom).
        Drawable delete = getCompoundDrawables()[2];
        // getTotalPaddingRight() includes the drawable and its padding, so the hit area is the
        // whole strip to the right of the text.
        if (delete != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // Consuming the event keeps EditText from moving the cursor or opening selection for
            // this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

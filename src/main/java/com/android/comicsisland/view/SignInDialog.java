/*
 * Shows a sign-in result with a title, a gift, a validity date and one button. The setters store
 * values, and onCreate applies each one only when it is non-empty, otherwise the layout text
 * stays. The button text and the click listener are applied only when btnText is non-empty. When
 * the state equals SHARE_SUC the button is restyled as a flat bottom strip with new padding,
 * color, margins and background.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;

public class SignInDialog extends Dialog {
    /**
     * The state value that onCreate checks to restyle the button.
     */
    public static final int SHARE_SUC = 2;
    private View rootView;
    private String btnText;
    private View.OnClickListener listener;
    private TextView text_title;
    private TextView text_gift;
    private TextView text_validDate;
    private TextView text_Btn;
    private String title;
    private String gift;
    private String validDate;
    /**
     * Defaults to 0, so the normal button styling is kept unless setState(SHARE_SUC) is called
     * before creation.
     */
    private int state;

    public SignInDialog(Context context) {
        super(context, R.style.CommonDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_signin_new);
        rootView = findViewById(R.id.signInNew_rootView);
        text_title = (TextView) findViewById(R.id.signInNew_title);
        text_gift = (TextView) findViewById(R.id.signInNew_gift);
        text_validDate = (TextView) findViewById(R.id.signInNew_validDate);
        text_Btn = (TextView) findViewById(R.id.signInNew_btn);
        if (!TextUtils.isEmpty(title)) {
            text_title.setText(title);
        }
        if (!TextUtils.isEmpty(gift)) {
            text_gift.setText(gift);
        }
        if (!TextUtils.isEmpty(validDate)) {
            text_validDate.setText(validDate);
        }
        // A listener set without button text is never attached, because the attach step lies
        // inside this block.
        if (!TextUtils.isEmpty(btnText)) {
            if (state == SHARE_SUC) {
                // dp2px converts these dp sizes to pixels for the screen density, giving 12dp
                // horizontal and 16dp vertical padding.
                int padding = DensityUtils.dp2px(12.0F);
                int paddingVertical = DensityUtils.dp2px(16.0F);
                text_Btn.setPadding(padding, paddingVertical, padding, paddingVertical);
                text_Btn.setTextColor(getContext().getResources().getColor(R.color.c3));
                // The cast requires the button's parent to be a LinearLayout; any other parent
                // would throw ClassCastException.
                LinearLayout.LayoutParams logParams = (LinearLayout.LayoutParams) text_Btn.getLayoutParams();
                logParams.bottomMargin = 0;
                logParams.rightMargin = 0;
                logParams.leftMargin = 0;
                // Setting the params back makes the view lay out again with the zeroed margins.
                text_Btn.setLayoutParams(logParams);
                text_Btn.setBackgroundResource(R.drawable.bg_stroke_gray_radius_bottom_8dp_solid_transpant);
            }
            text_Btn.setText(btnText);
            if (listener != null) {
                text_Btn.setOnClickListener(listener);
            }
        }
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The parameter type is String, not CharSequence, so this overloads Dialog.setTitle rather
     * than overriding it; a String argument picks this version, which only stores text for the
     * custom title view and leaves the window title alone.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setState(int state) {
        this.state = state;
    }
}

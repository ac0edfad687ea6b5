/*
 * Builds the whole coupon-exchange notice in the constructor. It inflates
 * dialog_change_comic_coupons and fills its content text from get_gift_name_of, with present and
 * days as the format arguments. It then wires the ok button to close the dialog.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

/**
 * Tells the user the comic coupons (present) and VIP days that a coupon exchange gave.
 */
public class ChangeComicCouponsDialog extends Dialog {

    public ChangeComicCouponsDialog(Context context, String present, String days) {
        super(context, R.style.CommonDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_comic_coupons, null);
        ((TextView) view.findViewById(R.id.content)).setText(
                context.getString(R.string.get_gift_name_of, present, days));
        Button button = (Button) view.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no result is passed back, so a caller that must react
                // can use a dismiss listener.
                dismiss();
            }
        });
        setContentView(view);
    }
}

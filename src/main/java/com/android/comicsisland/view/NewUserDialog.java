/*
 * Dialog in the CommonDialog style that shows one of two background images and passes taps on its
 * button to a listener the caller supplies.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;

public class NewUserDialog extends Dialog{
    private View.OnClickListener onClickListener;
    private boolean isOldUser;


    public NewUserDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    /**
     * Both setters must be called before the dialog is first shown, because onCreate reads the
     * listener and flag only once.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOldUser(boolean oldUser){
        isOldUser = oldUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser_dialog_layout);
        ImageView imageView = (ImageView)findViewById(R.id.main_img);
        // Old users get first_vip_guide_bg and all others get free_3days_dialog_bg; the flag
        // defaults to false.
        imageView.setBackgroundResource(isOldUser? R.drawable.first_vip_guide_bg : R.drawable.free_3days_dialog_bg);
        View v = findViewById(R.id.btn_click);
        v.setOnClickListener(onClickListener);
    }
}

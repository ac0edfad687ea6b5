/*
 * Shows a one-button confirmation after a VIP change, with its view built in the constructor.
 * Pressing the button broadcasts the result, shows a toast and closes the dialog.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class ChangeVipNowDialog extends Dialog {
    private Context context;
    private Button button;
    private RelativeLayout layout;
    private int days = 0;
    public ChangeVipNowDialog(Context context,int days) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.days = days;
        initView();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vip_change_now, null);
        layout = (RelativeLayout) view.findViewById(R.id.rootview);
        button = (Button) view.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the plain string "change_success" on the default EventBus, where
                // subscribers to String events receive this exact text.
                EventBus.getDefault().post("change_success");
                ToastUtils.show(context, context.getString(R.string.change_vip_success), 2, 0, 0);
                dismiss();
            }
        });
        // An OutOfMemoryError while loading the background is caught, so the dialog is still shown
        // without that background.
        try{
        	// Only a value of exactly 7 picks change_vip_now_bg_7; any other value, including the
        	// default 0, gets change_vip_now_bg_30.
        	if(days == 7){
        		layout.setBackgroundResource(R.drawable.change_vip_now_bg_7);
        	}else{
        		layout.setBackgroundResource(R.drawable.change_vip_now_bg_30);
        	}
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        super.setContentView(view);
    }
}

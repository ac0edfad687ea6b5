package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Info dialog with two optional text lines and a close button.
 */
public class ExchangeDialog extends Dialog{
    private String str1;
    private String str2;

    public ExchangeDialog(Context context,String str1, String str2) {
        super(context, R.style.CommonDialog);
        this.str1 = str1;
        this.str2 = str2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_layout);
        TextView tv2 = (TextView) findViewById(R.id.text2);
        TextView tv3 = (TextView) findViewById(R.id.text3);
        // A null or empty string hides its line instead of leaving a blank row.
        if (!TextUtils.isEmpty(str1)) {
            tv2.setText(str1);
        }else{
            tv2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(str2)) {
            tv3.setText(str2);
        }else{
            tv3.setVisibility(View.GONE);
        }

        TextView text5 = (TextView) findViewById(R.id.text5);
        // text5 only closes the dialog and reports nothing back to the caller.
        text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}

/*
 * Shows an information dialog from dialog_exchange_layout with two optional text lines and a close
 * control. Each line is filled from its constructor argument or hidden when that text is null or
 * empty. The texts are read once in onCreate, so values are fixed before the first show.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ExchangeDialog extends Dialog{
    private String firstText;
    private String secondText;

    public ExchangeDialog(Context context,String firstText, String secondText) {
        super(context, R.style.CommonDialog);
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_layout);
        TextView tv2 = (TextView) findViewById(R.id.text2);
        TextView tv3 = (TextView) findViewById(R.id.text3);
        // GONE rather than INVISIBLE, so an absent line takes no space in the layout.
        if (!TextUtils.isEmpty(firstText)) {
            tv2.setText(firstText);
        }else{
            tv2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(secondText)) {
            tv3.setText(secondText);
        }else{
            tv3.setVisibility(View.GONE);
        }

        TextView text5 = (TextView) findViewById(R.id.text5);
        // Only dismisses the dialog, wrapped in the trace engine's click enter and exit calls.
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

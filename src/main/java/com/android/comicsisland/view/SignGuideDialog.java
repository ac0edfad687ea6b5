/*
 * Shows the sign-in guide. Its top image depends on whether the user is new, its guide button runs
 * a caller-supplied listener, and a tap on the root view closes it. onCreate wires all of this
 * from the fields. The dialog registers itself as its own dismiss listener so that dismissal
 * clears the stored listener.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SignGuideDialog extends Dialog implements DialogInterface.OnDismissListener{
    private boolean isNewUser = false;
    private View.OnClickListener listener;

    public SignGuideDialog(Context context, boolean isNewUser) {
        super(context, R.style.CommonDialog);
        this.isNewUser = isNewUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_signguide);

        ImageView top_image = (ImageView) findViewById(R.id.top_image);
        top_image.setBackgroundResource(isNewUser ? R.drawable.ic_sign_newuser_fuli : R.drawable.ic_sign_fuli);
        // The listener must be set through setGuideClickListener before creation, or the button
        // gets no handler.
        if (listener!=null) findViewById(R.id.signGuide_btn).setOnClickListener(listener);
        findViewById(R.id.signGuide_rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // This replaces any dismiss listener a caller set before onCreate ran, because a Dialog
        // holds only one.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears only the field. The button keeps the listener that onCreate already attached to
        // it.
        listener = null;
    }

    public void setGuideClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows an image above a single button, with its view built in the constructor. Callers then
 * change the image, the button text and the button's click handler through the setters.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;

public class CheckResultDialog extends Dialog implements View.OnClickListener {

    private ImageView imageView;
    private Button btnOpen;

    public CheckResultDialog(Context context) {
        super(context, R.style.CommonDialog);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_result, null);
        imageView = (ImageView) view.findViewById(R.id.icon);
        btnOpen = (Button)view.findViewById(R.id.check);
        try{
            // Loading the default check_bg background may run out of memory; the error is caught,
            // and the dialog is shown without the image.
            imageView.setBackgroundResource(R.drawable.check_bg);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        super.setContentView(view);
    }

    public void setBackgroundImage(int res){
        try{
            // Swaps in a drawable id supplied by the caller, guarded the same way; on
            // OutOfMemoryError the error is only printed.
            if(imageView != null){
                imageView.setBackgroundResource(res);
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    public void setButton(String txt){
        if(btnOpen != null)
            btnOpen.setText(txt);
    }
    public void setOnCheckClickListener(View.OnClickListener listener){
        // The button has no handler until one is set here, and the dialog does not dismiss itself
        // when the button is clicked.
        if(btnOpen != null)
            btnOpen.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
    }

}

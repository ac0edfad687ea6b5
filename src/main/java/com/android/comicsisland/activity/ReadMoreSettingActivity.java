/*
 * Shows the reading settings for one book, taken from the "bigbookid" and "bigBookName" extras,
 * and writes each change to storage as soon as it is made. The screen has four checkboxes and a
 * choice between two scale-type labels. Any real change sets resultCode to -1
 * (Activity.RESULT_OK). finishWithResult hands that code back to the caller, whether the screen
 * closes through the on-screen back button or the hardware back key, so the caller can tell
 * whether anything changed.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.ListUtil;

public class ReadMoreSettingActivity extends BaseActivity implements View.OnClickListener {
	public Button backButton;
    public CheckBox autoBuyCheckBox;
    private DatabaseHelper dataManager;
    public CheckBox rightCornerCheckBox;
    public CheckBox notDownloadCheckBox;
    public CheckBox readVolumeCheckBox;
    public TextView fitXyText;
    public TextView matrixText;
    /**
     * Mirrors the stored scale-type choice. It decides which of the two labels is highlighted, and
     * lets onClick ignore a tap on the label that is already selected.
     */
    private boolean isFitXy = false;
    private String bigBookId="",bigBookName="";
    /**
     * Starts at 0 (Activity.RESULT_CANCELED) and becomes -1 (RESULT_OK) after any setting changes.
     * It is read only when finishWithResult sends the result back.
     */
    private int resultCode=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_more_setting);
        // The opened helper is passed to AutoBuyHelper, which reads and writes the per-book
        // auto-buy flag.
        dataManager = DatabaseHelper.getInstance(getApplicationContext());
		dataManager.open();
		Intent intent=getIntent();
		// getStringExtra returns null when an extra is missing, which replaces the "" default.
		// bigBookId is the key for the auto-buy record.
		bigBookId=intent.getStringExtra("bigbookid");
		bigBookName=intent.getStringExtra("bigBookName");
		initViews();
    }

    private void initViews() {
        backButton =(Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        autoBuyCheckBox=(CheckBox) findViewById(R.id.checkbox_automatic_buy);
        rightCornerCheckBox=(CheckBox)findViewById(R.id.checkbox_right_corner);
        notDownloadCheckBox=(CheckBox)findViewById(R.id.checkbox_read_not_download);
        readVolumeCheckBox=(CheckBox)findViewById(R.id.checkbox_read_volume);
        fitXyText=(TextView)findViewById(R.id.scaletype_fitxy);
        matrixText=(TextView)findViewById(R.id.scaletype_matrix);
        fitXyText.setOnClickListener(this);
        matrixText.setOnClickListener(this);


        // With the default of false, the matrix label is the one highlighted until a choice has
        // been stored.
        isFitXy = getBooleanPreference("",false);

        if (isFitXy) {
            fitXyText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            fitXyText.setTextColor(Color.parseColor(""));
        } else {
            matrixText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            matrixText.setTextColor(Color.parseColor(""));
        }

        // Each checkbox gets its stored value before its listener is attached. That way, the
        // initial setChecked does not fire the listener, does not write to storage and does not
        // mark the result as changed.
        autoBuyCheckBox.setChecked(AutoBuyHelper.isAutoBuy(dataManager, bigBookId));
        autoBuyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // There is no save step: every toggle is written straight away and flags the
                // caller to reload.
                resultCode = -1;
				AutoBuyHelper.setAutoBuy(dataManager, isChecked, bigBookId, bigBookName);
			}
		});
        rightCornerCheckBox.setChecked(ListUtil.isRightCornerEnabled(this));
        rightCornerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                resultCode = -1;
                ListUtil.setRightCornerEnabled(buttonView.getContext(), isChecked);
            }
        });
        notDownloadCheckBox.setChecked(ListUtil.isReadNotDownloadEnabled(this));
        notDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                resultCode = -1;
                ListUtil.setReadNotDownloadEnabled(buttonView.getContext(), isChecked);
            }
        });
        readVolumeCheckBox.setChecked(ListUtil.isReadVolumeEnabled(this));
        readVolumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                resultCode = -1;
                ListUtil.setReadVolumeEnabled(buttonView.getContext(), isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finishWithResult();
            break;
        case R.id.scaletype_fitxy:
            // Returning early leaves resultCode and the stored value untouched when the label is
            // already selected.
            if(isFitXy){
                return;
            }
            resultCode = -1;
            // Each branch stores the choice and restyles both labels, so exactly one label carries
            // the selected background.
            putBooleanPreference("", true);
            isFitXy = true;
            fitXyText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            fitXyText.setTextColor(Color.parseColor(""));
            matrixText.setBackgroundResource(R.drawable.shape_read_scaletype_bg);
            matrixText.setTextColor(Color.parseColor(""));
            break;
        case R.id.scaletype_matrix:
            if(!isFitXy){
                return;
            }
            resultCode = -1;
            putBooleanPreference("", false);
            isFitXy = false;
            matrixText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            matrixText.setTextColor(Color.parseColor(""));
            fitXyText.setBackgroundResource(R.drawable.shape_read_scaletype_bg);
            fitXyText.setTextColor(Color.parseColor(""));
            break;
        default:
            break;
        }
    }

    public void finishWithResult(){
        // The Intent carries no extras, so the caller learns only whether something changed.
        setResult(resultCode,new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is sent through finishWithResult so the result code is set before
        // finishing. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

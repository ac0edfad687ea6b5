/*
 * Builds the reader settings screen. When the screen is created, each switch is filled from a
 * stored preference, and a listener object given this activity handles later changes. onCreate
 * opens the shared database, notes whether BOOK_INFO has any rows, and reads the cache and
 * download paths. It then calls initViews, which finds every view and sets the context field;
 * onResume and showPathResultDialog rely on both, so they work only after onCreate has run. The
 * download path is read from preferences again on restart and on resume, so the label shows the
 * latest stored value.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.PreferenceUtil;
import com.android.comicsisland.utils.StoragePaths;
import com.umeng.analytics.MobclickAgent;

public class SoftSettingActivity extends BaseActivity {
	public TextView screenSettingText;
	public CheckBox orientationCheck;
	public CheckBox leftRightCheck;
	public TextView leftRightText;
	public SoftSettingActivity context;
	public CheckBox downloadTipCheck;
	public CheckBox updateTipCheck;
	public CheckBox wifiCheck;
	public Button backButton;
	public TextView volumeText;
	public CheckBox volumeCheck;
	public TextView shakeText;
	public CheckBox shakeCheck;
	public TextView scaleTypeText;
	public CheckBox scaleTypeCheck;
	public TextView downloadPathText;
	public DatabaseOperator db;
	public boolean changed = false;
	public boolean rightHabit = false;
	/**
	 * The starting values of these flags are replaced in initViews by the stored preferences; for
	 * example, shakeOn starts false here but becomes true when no "shake" value is stored.
	 */
	public boolean volumeOn = true;
	private boolean fitXY = false;
	private boolean shakeOn = false;
	private boolean updateToast=true;
	private boolean readPreset=true;
	boolean hasDownloadedBooks = false;
	String cacheDir = null;
	String downloadPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_setting);
		
		// The database is opened here, before hasBookRecords queries it on the next step.
		db=DatabaseOperator.getInstance(this);
		db.open();
		
		hasDownloadedBooks = hasBookRecords();
		cacheDir = StoragePaths.getCachePath();
		// When no path is stored, the field holds the empty default.
		downloadPath = PreferenceUtil.getString(this, "DownloadPath", "path", "");
		
		initViews();
	}

	/**
	 * Fetches all BOOK_INFO rows only to count them, and closes the cursor before returning; the
	 * result is true when at least one row exists.
	 */
	private boolean hasBookRecords() {
		Cursor cursor = db.rawQuery("select * from BOOK_INFO", null);
		boolean result = cursor.getCount() > 0;
		cursor.close();
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the field after another screen may have stored a new path; onResume, which
		// follows, reads the preference again on its own to set the label.
		downloadPath = PreferenceUtil.getString(this, "DownloadPath", "path", "");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This local shadows the field. context and downloadPathText are set in initViews, so this
		// line depends on onCreate having run first, which the activity lifecycle ensures.
		String downloadPath = PreferenceUtil.getString(context, "DownloadPath", "path", "");
		downloadPathText.setText(downloadPath);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * Each block follows the same steps: find the views, read the preference with its default, set
	 * the checkbox and label to match, then attach the listener. Because the listener is attached
	 * after setChecked, setting the initial state does not reach it.
	 */
	public void initViews(){
		
		// Read preset
		final TextView readPresetTxt=(TextView) findViewById(R.id.text_read_preset);
		final CheckBox readPresetCheck=(CheckBox)findViewById(R.id.checkbox_read_preset);
		// Defaults to on when nothing is stored; the label reuses the same on/off strings as the
		// volume and shake switches.
		readPreset=getPreferenceBoolean("readpreset", true);
		
		if(readPreset){
			readPresetCheck.setChecked(true);
			readPresetTxt.setText(R.string.set_shake_on);
		}else{
			readPresetCheck.setChecked(false);
			readPresetTxt.setText(R.string.set_shake_off);
		}
		
		readPresetCheck.setOnCheckedChangeListener(new ReadPresetSwitchListener(SoftSettingActivity.this, readPresetTxt));
		
		//画面拉伸
		scaleTypeText = (TextView) findViewById(R.id.text_scaletype_on);
		scaleTypeCheck = (CheckBox) findViewById(R.id.checkbox_scaletype);
		// Off by default: unchecked shows the fitCenter label, and checked shows the fitXY label.
		fitXY = getPreferenceBoolean("fitXY", false);
		if (!fitXY) {
			scaleTypeCheck.setChecked(false);
			scaleTypeText.setText(getString(R.string.read_fitCenter));
		} else {
			scaleTypeCheck.setChecked(true);
			scaleTypeText.setText(getString(R.string.read_fitXY));
		}
		scaleTypeCheck.setOnCheckedChangeListener(new FitXYSwitchListener(SoftSettingActivity.this));
		
		// Must be set here, because onResume and showPathResultDialog both use context.
		context = this;
		String lhhabit = getPreferenceString("lhhabit", "");
		// On a first run no hand preference exists, so "right" is stored. The left/right block
		// below then reads "right" and shows the box checked with the right-hand label.
		if ("" == lhhabit || "".equals(lhhabit)) {
			putPreferenceString("lhhabit", "right");
			rightHabit = false;
		}
		screenSettingText = (TextView) findViewById(R.id.screen_setting_txt);
		leftRightText = (TextView) findViewById(R.id.leftorright_txt);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new FinishActivityListener(SoftSettingActivity.this));
		
		//音量控制
		volumeText=(TextView) findViewById(R.id.text_volume_on);
		volumeCheck=(CheckBox) findViewById(R.id.checkbox_volume);
		volumeOn = getPreferenceBoolean("volume", true);
		if (volumeOn) {
			volumeCheck.setChecked(true);
			volumeText.setText(getString(R.string.set_shake_on));
		} else {
			volumeCheck.setChecked(false);
			volumeText.setText(getString(R.string.set_shake_off));
		}
		 
		volumeCheck.setOnCheckedChangeListener(new VolumeSwitchListener(SoftSettingActivity.this));
		
		// Shake
		shakeText = (TextView) findViewById(R.id.text_shake_on);
		shakeCheck = (CheckBox) findViewById(R.id.checkbox_shake);
		shakeOn = getPreferenceBoolean("shake", true);
		if (shakeOn) {
			shakeCheck.setChecked(true);
			shakeText.setText(getString(R.string.set_shake_on));
		} else {
			shakeCheck.setChecked(false);
			shakeText.setText(getString(R.string.set_shake_off));
		}
		shakeCheck.setOnCheckedChangeListener(new ShakeSwitchListener(SoftSettingActivity.this));

		// Orientation
		orientationCheck = (CheckBox) findViewById(R.id.screen_setting);
		// Only the value "portrait" checks the box; an empty or any other value, as on a fresh
		// install, leaves it unchecked with the landscape label.
		String orientation = getPreferenceString("orientation", "");
		if (orientation == "portrait" || "portrait".equals(orientation)) {
			orientationCheck.setChecked(true);
			screenSettingText.setText(getString(R.string.portrait_button));
		} else {
			orientationCheck.setChecked(false);
			screenSettingText.setText(getString(R.string.land_button));
		}

		orientationCheck.setOnCheckedChangeListener(new OrientationSwitchListener(SoftSettingActivity.this));

		// Left & Right
		leftRightCheck = (CheckBox) findViewById(R.id.leftorright);
		// Only "left" unchecks the box; every other value, including the "right" written above on
		// a first run, checks it.
		String leftOrRight = getPreferenceString("lhhabit", "");
		if (leftOrRight.equals("left") || "left" == getPreferenceString("lhhabit","")) {
			leftRightCheck.setChecked(false);
			leftRightText.setText(getResources().getString(R.string.left_button));
		} else {
			leftRightCheck.setChecked(true);
			leftRightText.setText(getResources().getString(R.string.rigth_button));
		}

		leftRightCheck.setOnCheckedChangeListener(new LeftHandSwitchListener(SoftSettingActivity.this));

		// Download finish tip
		downloadTipCheck = (CheckBox) findViewById(R.id.download_finish_tip);
		// This switch and the Wi-Fi one read through PreferenceUtil with their own name and key
		// pair rather than getPreferenceBoolean; the tip defaults to on.
		downloadTipCheck.setChecked(PreferenceUtil.getBoolean(SoftSettingActivity.this,"isTip", "tip", true));
		downloadTipCheck.setOnCheckedChangeListener(new TipSwitchListener(SoftSettingActivity.this));
		
		// Update tip
		updateTipCheck=(CheckBox) findViewById(R.id.update_tip);
		// Read under the key "updataToast", defaulting to on.
		updateToast = getPreferenceBoolean("updataToast", true);
		updateTipCheck.setChecked(updateToast);
		updateTipCheck.setOnCheckedChangeListener(new UpdateToastSwitchListener(SoftSettingActivity.this));

		// Wifi Check
		wifiCheck = (CheckBox) findViewById(R.id.iswifi);
		// Defaults to off when nothing is stored.
		wifiCheck.setChecked(PreferenceUtil.getBoolean(SoftSettingActivity.this,"isWifi", "wifi", false));
		wifiCheck.setOnCheckedChangeListener(new WifiSwitchListener(SoftSettingActivity.this));

		RelativeLayout ClearCacheRelative = (RelativeLayout) findViewById(R.id.clear_cache);
		ClearCacheRelative.setOnClickListener(new ClearCacheClickListener(SoftSettingActivity.this));

		downloadPathText = (TextView) findViewById(R.id.download_path);
		RelativeLayout ChangePathRelative = (RelativeLayout) findViewById(R.id.change_path);
		ChangePathRelative.setOnClickListener(new ChangePathClickListener(SoftSettingActivity.this));

	}

	/**
	 * Shows a result dialog whose text is msg; when isSuccess is false, the suggestion area is
	 * hidden.
	 */
	void showPathResultDialog(String msg, boolean isSuccess) {
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		RelativeLayout layout;
		layout = (RelativeLayout) inflaterDl.inflate(R.layout.dialog_changepath_success, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView, so the custom layout replaces the dialog's own
		// content instead of being overwritten when the dialog is first created.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layout);
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is 80% of the display width; for example, 1080 px wide gives (int)(1080 *
		// 0.8) = 864 px.
		params.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8F);
		window.setAttributes(params);

		TextView contentTv = (TextView) layout.findViewById(R.id.notification_text_success);
		contentTv.setText(msg);
		
		LinearLayout suggestLinearLayout = (LinearLayout) layout.findViewById(R.id.layout_text_success);
		
		Button confirmButton = (Button) layout.findViewById(R.id.btn_cure);
		// The confirm button's listener receives this dialog together with the activity.
		confirmButton.setOnClickListener(new DismissDialogListener(SoftSettingActivity.this, dialog));
		if (!isSuccess) {
			suggestLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKey = true;
		// Only the first back event (repeat count 0) finishes the screen; held-back repeats and
		// all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isOnKey = false;
		} else
			isOnKey = super.onKeyDown(keyCode, event);
		return isOnKey;

	}

}

/*
 * Builds the reading-settings panel: a theme grid, a brightness bar, font size buttons, line-gap
 * and page-flip radio groups, and traditional-text and auto-buy checkboxes. Controls write to
 * viewer.settings and then ask the viewer to act through refreshLayout, reload, setFlipMode,
 * applyTheme, executeCommand or applyProgress. applyProgress uses one shared ProgressRequest whose
 * type 1 carries brightness and type 2 carries font size. setKJViewer must run before show,
 * because it supplies the viewer, creates the ProgressRequest and syncs the controls from
 * settings. The context must be an Activity, because brightness is read through casts to Activity.
 */
package com.peltario.txtreaderlib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.LineGapHelper;
import com.peltario.txtreaderlib.viewer.ReaderController;
import com.peltario.txtreaderlib.viewer.ReaderEngine;
import com.peltario.txtreaderlib.viewer.manager.AutoBuyManager;
import com.peltario.txtreaderlib.viewer.data.ReadConfig;
import com.peltario.txtreaderlib.viewer.request.ProgressRequest;
import com.peltario.txtreaderlib.viewer.util.BrightnessHelper;
import com.peltario.txtreaderlib.viewer.util.TextTool;

@NBSInstrumented
public class KReaderSetThemeView  extends FrameLayout implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Flip modes that flipModeListener passes to viewer.setFlipMode, each paired there with its
	 * own stored flip state.
	 */
	public static final int FLIP_MODE_SIMULATE = 101;
	public static final int FLIP_MODE_SLIDE = 102;
	public static final int FLIP_MODE_COVER = 103;
	public static final int FLIP_MODE_NONE = 104;

	private View fontSizeUpView;
	private View fontSizeDownView;
	private SeekBar lightSeekBar;
	private ThemePageGirdView themeGrid;
	private CheckBox traditionalCheck;
	private CheckBox autoBuyCheck;
	private RadioGroup lineGapGroup;
	private RadioGroup flipModeGroup;
	
	boolean showing = false;
	
	/**
	 * Null until setKJViewer. Every listener checks it, so the controls do nothing before then,
	 * but show and hide use it without a check.
	 */
	private ReaderController viewer;
	/**
	 * Created in setKJViewer and reused: each brightness or font-size change overwrites its type
	 * and value before it is sent.
	 */
	private ProgressRequest progressRequest;
	/**
	 * Kept for show, which rebuilds the theme grid and reads window brightness through this
	 * context as an Activity.
	 */
	private Context themeContext;
	

	public void setKJViewer(ReaderController viewer) {
		this.viewer = viewer;
		progressRequest = new ProgressRequest(viewer, 0);
		progressRequest.requestCode = 49;
		
		// The sync calls run after initViews has attached the listeners, so a sync that changes a
		// control's state also fires that control's listener.
		syncTraditionalCheck();
		syncLineGapGroup();
		syncFlipModeGroup();
		syncSeekBarProgress();
	}

	public KReaderSetThemeView(Context context) {
		super(context);
		initViews(context);
		themeContext = context;
	}

	public KReaderSetThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		themeContext = context;
	}
	
	/**
	 * Derives the bar position from the brightness stored for the current day or night style,
	 * using the same offset of 2 that onProgressChanged adds back. With no viewer, p is 0, giving
	 * -2, which SeekBar clamps to 0.
	 */
	private void syncSeekBarProgress() {
		int p = 0;
		if (viewer != null){
			if (!viewer.isNightMode()) { 
				p = viewer.settings.dayStyle.brightness; 
			}else{
				p = viewer.settings.nightStyle.brightness;
			}
		}
		lightSeekBar.setKeyProgressIncrement(1);
		// A max of 98 plus the offset lets the bar stand for values 2 to 100; for example,
		// progress 48 sends 50.
		lightSeekBar.setMax(98);
		lightSeekBar.setProgress(p * 100 - 2);
	}
	
	private void syncTraditionalCheck() {
		// setChecked notifies traditionalListener only when the state flips, and that listener
		// then writes the same value back and reloads the viewer.
		if (traditionalCheck != null && viewer != null && viewer.settings != null) {
			if (viewer.settings.languageConfig.traditional == 1) {
				traditionalCheck.setChecked(true);
			}else{
				traditionalCheck.setChecked(false);
			}
		}
	}
	
	private void syncLineGapGroup() {
		if (viewer != null && viewer.settings != null) {
			// LineGapHelper is initialised here, before its gap values are read.
			LineGapHelper.init(this.getContext());
			int curSize = viewer.settings.textConfig.font.lineGap;
			int normalSize = LineGapHelper.getNormalGap();
			// Any gap above the normal value selects High, and any gap below it selects Low.
			// Because check() fires lineGapListener on a change, the stored gap is then replaced
			// by the helper's preset for that button and the layout is refreshed.
			if (curSize > normalSize) {
				this.lineGapGroup.check(R.id.textRead_themeSet_lingGapHigh);
			}else if(curSize < normalSize){
				lineGapGroup.check(R.id.textRead_themeSet_lingGapLow);
			}else{
				this.lineGapGroup.check(R.id.textRead_themeSet_lingGapNormail);
			}
		}
	}
	
	private void syncFlipModeGroup() {
		if (viewer != null && viewer.settings != null) {
			int flipState = viewer.settings.flipController.flipConfig.state;
			// States 1 and 14 map to their own buttons. Any other state, including the 0 that the
			// fz button stores, selects fz, and the guard skips check() when fz is already
			// selected.
			switch (flipState) {
				case 1:{
					flipModeGroup.check(R.id.textRead_themeSet_flipModel_jj);
				}break;
				
				case 14:{
					flipModeGroup.check(R.id.textRead_themeSet_flipModel_hd);
				}break;
			
				default:{
					if (flipModeGroup.getCheckedRadioButtonId() != R.id.textRead_themeSet_flipModel_fz) {
						flipModeGroup.check(R.id.textRead_themeSet_flipModel_fz);
					}
				}break;
			}
		}
	}
	
	private void syncAutoBuyCheck() {
		// Book and chapter ids come from ReaderEngine's static state. If the manager's answer
		// differs from the box, setChecked fires autoBuyListener, which sends command 174.
		String b_id = ReaderEngine.getBookId();
		String chapterId = ReaderEngine.getChapterId();
		AutoBuyManager autoBuyManager = AutoBuyManager.getInstance();
		boolean check = autoBuyManager.isAutoBuy(chapterId, b_id);
		autoBuyCheck.setChecked(check);
	}
	
	private boolean isDragTool(){
		TextTool tool = viewer.getCurrentTool();
		// A null tool or tool type compares as an empty string and so yields false; the match
		// ignores case.
		if ("Text.DragTool".equalsIgnoreCase((tool == null || tool.getToolType() == null) ? "" : viewer.getCurrentTool().getToolType().toString())) {
			return true;
		}
		return false;
	}

	protected void initViews(Context ctx) {
		// The grid is created in code rather than in the layout, and it is added below into the
		// textRead_themeSet_theme container, filling it.
		themeGrid = new ThemePageGirdView(ctx);

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View viewerMenu = layoutInflater.inflate(R.layout.set_theme_layout, this,
				true);

		LinearLayout gridParent = (LinearLayout) viewerMenu.findViewById(R.id.textRead_themeSet_theme);
		gridParent.addView(themeGrid,new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		lightSeekBar = (SeekBar) findViewById(R.id.textRead_themeSet_lightSeekBar);
		traditionalCheck = (CheckBox)findViewById(R.id.textRead_themeSet_font_fanti);
		autoBuyCheck = (CheckBox) findViewById(R.id.textRead_themeSet_autoBuyCheck);
		fontSizeDownView = findViewById(R.id.textRead_themeSet_fontSize_down);
		fontSizeUpView = findViewById(R.id.textRead_themeSet_fontSize_up);
		lineGapGroup = (RadioGroup)findViewById(R.id.textRead_themeSet_lingGapGroup);
		flipModeGroup = (RadioGroup)findViewById(R.id.textRead_themeSet_flipModelGroup);
	
		//分行间距选择设置
		lineGapGroup.setOnCheckedChangeListener(lineGapListener);
		flipModeGroup.setOnCheckedChangeListener(flipModeListener);
		traditionalCheck.setOnCheckedChangeListener(traditionalListener);
		autoBuyCheck.setOnCheckedChangeListener(autoBuyListener);
		
		lightSeekBar.setOnSeekBarChangeListener(this);
		// The grid keeps this view as its outside listener and calls it after updating its own
		// selection.
		themeGrid.setOnItemClickListener(this);
		fontSizeUpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				changeFontSize(true);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		fontSizeDownView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				changeFontSize(false);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// At construction viewer is still null, so loadTheme lists only the built-in themes; show
		// calls this again once the viewer is set.
		initThemeGrid(ctx);
	}
	
	//分行间距设置变迁
	public RadioGroup.OnCheckedChangeListener lineGapListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (KReaderSetThemeView.this.viewer != null && KReaderSetThemeView.this.viewer.settings != null) {
				if (checkedId == R.id.textRead_themeSet_lingGapHigh) {
					KReaderSetThemeView.this.viewer.settings.textConfig.font.lineGap = LineGapHelper.getHighGap();
				}else if (checkedId == R.id.textRead_themeSet_lingGapNormail) {
					KReaderSetThemeView.this.viewer.settings.textConfig.font.lineGap = LineGapHelper.getNormalGap();
				}else if (checkedId == R.id.textRead_themeSet_lingGapLow) {
					KReaderSetThemeView.this.viewer.settings.textConfig.font.lineGap = LineGapHelper.getLowGap();
				}
				// The layout is refreshed whichever id arrives; an id that matches no button
				// leaves lineGap unchanged but still refreshes.
				KReaderSetThemeView.this.viewer.refreshLayout(null);
			}
		}
	};
	

	//翻页方式修改
	public RadioGroup.OnCheckedChangeListener flipModeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (KReaderSetThemeView.this.viewer != null && KReaderSetThemeView.this.viewer.settings != null) {
				if (checkedId == R.id.textRead_themeSet_flipModel_jj) {
					// Each choice sets both the viewer's flip mode and the stored flip state.
					// syncFlipModeGroup reads that state back, so the pairs 1/COVER, 0/SIMULATE
					// and 14/SLIDE must stay consistent with its cases.
					KReaderSetThemeView.this.viewer.setFlipMode(FLIP_MODE_COVER);
					KReaderSetThemeView.this.viewer.settings.flipController.setFlipState(1);
				}else if (checkedId == R.id.textRead_themeSet_flipModel_fz){
					KReaderSetThemeView.this.viewer.setFlipMode(FLIP_MODE_SIMULATE);
					KReaderSetThemeView.this.viewer.settings.flipController.setFlipState(0);
				}else if (checkedId == R.id.textRead_themeSet_flipModel_hd){
					KReaderSetThemeView.this.viewer.setFlipMode(FLIP_MODE_SLIDE);
					KReaderSetThemeView.this.viewer.settings.flipController.setFlipState(14);
				}
			}
		}
	};
	
	//繁体阅读
	public CompoundButton.OnCheckedChangeListener traditionalListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (KReaderSetThemeView.this.viewer != null && KReaderSetThemeView.this.viewer.settings != null){
				// Both branches store 1 or 0 and then reload the viewer with true.
				if (isChecked) {
					KReaderSetThemeView.this.viewer.settings.languageConfig.traditional = 1;
					KReaderSetThemeView.this.viewer.reload(true, null);
				}else{
					KReaderSetThemeView.this.viewer.settings.languageConfig.traditional = 0;
					KReaderSetThemeView.this.viewer.reload(true, null);
				}
			}
		}
	};
	
	//自动购买
	public CompoundButton.OnCheckedChangeListener autoBuyListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (KReaderSetThemeView.this.viewer != null && KReaderSetThemeView.this.viewer.settings != null) {
				// The checkbox state is not passed; the viewer receives only command 174.
				KReaderSetThemeView.this.viewer.executeCommand(174);
			}
		}
	};
	
	private void initThemeGrid(Context ctx) {
		this.themeGrid.loadTheme(viewer);
		
		lightSeekBar.setKeyProgressIncrement(1);
		lightSeekBar.setMax(98);
		// Window brightness is a float read from the Activity; for example, 0.5 gives (int)50 - 2
		// = 48, matching the offset onProgressChanged adds back. A setProgress call from code
		// reports fromUser false, so it sends no brightness request.
		float curBrightness = BrightnessHelper.getWindowBrightness((Activity) ctx);
		lightSeekBar.setProgress((int)(curBrightness * 100) - 2);
		float brightness = BrightnessHelper.getWindowBrightness((Activity) ctx);
		float newBrightness = 0;
			
		// -1 means no brightness is set, so fall back to the other source
		if (brightness ==  -1) {
			newBrightness = BrightnessHelper.getSystemBrightness((Activity) ctx);
		}else{
			newBrightness = brightness;
		}
		// The value chosen by the fallback is the one left on the bar.
		lightSeekBar.setProgress((int)(newBrightness * 100) - 2);
	}

	public void show(int animaId) {
		Animation showAnima =AnimationUtils.loadAnimation(getContext(), animaId);
		if(showAnima != null){
			startAnimation(showAnima);
		}
		setVisibility(View.VISIBLE);
		showing = true;
		// The viewer is used without a null check, so setKJViewer must already have been called.
		// Each show rebuilds the grid and the brightness bar and re-reads the auto-buy state for
		// the current chapter.
		this.viewer.setMenuShowing(true);
		initThemeGrid(themeContext);
		syncAutoBuyCheck();
	}

	/**
	 * Plays the given animation if one loaded, sets GONE so the panel takes no layout space, and
	 * clears the viewer's menu-showing flag.
	 */
	public void hide(int animaId) {
		Animation hideAnima =AnimationUtils.loadAnimation(getContext(), animaId);
		if(hideAnima != null){
			startAnimation(hideAnima);
		}
		setVisibility(View.GONE);
		showing = false;
		this.viewer.setMenuShowing(false);
	}
	
	public boolean getShowStatus(){
		return showing;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// Both branches call onItemClickExit, so every trace enter is paired with an exit.
		if (this.viewer != null && this.viewer.settings != null) {
			this.viewer.applyTheme(themeGrid, position);
			NBSEventTraceEngine.onItemClickExit();
		}else{
			NBSEventTraceEngine.onItemClickExit();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are applied, since syncing code sets progress with fromUser false.
		// Progress 0 to 98 is sent as 2 to 100.
		if (fromUser && this.viewer != null && this.viewer.settings != null) {
			if (seekBar == lightSeekBar) {
				progressRequest.type = 1;
				progressRequest.value = seekBar.getProgress() + 2;
				viewer.applyProgress(progressRequest);
			}
		}
	}

	/**
	 * Nothing happens at the start or end of a drag; brightness is applied on each change in
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/**
	 * Steps the size by ReadConfig.FontSize.step and clamps it to the min..max range. For example,
	 * with step 2 and max 30, pressing plus at 30 gives 32, which is clamped to 30.
	 */
	public void changeFontSize(boolean isAdd) {
		if (viewer != null && viewer.settings != null) {
			int oldSize = viewer.settings.textConfig.font.fontSize;
			int newSize = 0;
			int textSmallSize = ReadConfig.FontSize.min;
			int textLargeSize = ReadConfig.FontSize.max;
			int textSize = ReadConfig.FontSize.step;
			if (isAdd) {
				newSize = oldSize + textSize;
			}else{
				newSize = oldSize - textSize;
			}
			if (newSize < textSmallSize) {
				newSize = textSmallSize;
			}
			if (newSize > textLargeSize) {
				newSize = textLargeSize;
			}
			progressRequest.type = 2;
			progressRequest.value = newSize;
			viewer.applyProgress(progressRequest);
		}
	}
	
	/**
	 * Returns false when the checkbox is missing; otherwise it reports the box, which may differ
	 * from AutoBuyManager until syncAutoBuyCheck runs on show.
	 */
	public boolean isAutoBuy() {
		if (autoBuyCheck != null) {
			return autoBuyCheck.isChecked();
		}
		return false;
	}
	
	/**
	 * A change of state fires autoBuyListener, which sends command 174 to the viewer.
	 */
	public void setAutoBuy(boolean isAutoBuy) {
		if (autoBuyCheck != null) {
			autoBuyCheck.setChecked(isAutoBuy);
		}
	}
}

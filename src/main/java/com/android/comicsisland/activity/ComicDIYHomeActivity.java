/*
 * Shows a two-tab screen of a history list and a download list, whose pages are kept in step with
 * a row of radio buttons. Checking a radio button moves the pager through onCheckedChanged.
 * Swiping the pager calls back into selectTab through pageChangeListener, which checks the
 * matching button. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * and a posted string event "3" jumps to the download tab. The on-screen back button and the
 * hardware back key run the same exit steps, which can first open TabSelectActivity depending on
 * how the screen was launched.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.common.AppDataManager;
import com.android.comicsisland.fragment.HistoryFragment;
import com.android.comicsisland.fragment.DownloadFragment;
import com.android.comicsisland.fragment.TabPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.listener.TabSwitcher;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ComicDIYHomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**viewpager**/
	public ViewPager viewPager;
	public TabSwitcher pageSwitcher;
	/**
	 * Page order matters: index 0 must be the history fragment and index 1 the download fragment,
	 * because onCheckedChanged and onPageSelected map pages by these fixed indexes.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	public static String TAB_HISTORY = "history";
	public static String TAB_DOWN = "down";
	private Button backButton;
	private TextView uploadButton;
	private View popView;
	private PopupWindow popupWindow;
	/**
	 * Fixed ids that the upload button passes unchanged to PhotoUploaderDialog.
	 */
	private String communityId = "4";
	private String communitySectionId = "4";
	/**
	 * Set to true only when the launching intent carries a push message whose content is
	 * non-empty.
	 */
	private Boolean fromPush = false;
	/**
	 * Read from the "ad" extra; the value "MainActivity" makes leaving this screen open
	 * TabSelectActivity.
	 */
	private String adSource;
	private RadioGroup radioGroup;
	private RadioButton historyRadio;
	private RadioButton downRadio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_home);
		fragments.add(new HistoryFragment());
		fragments.add(new DownloadFragment());
		
        // fromPush is set before the analytics call, so it stays true even if that call throws.
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if (message != null) {
        	if (!TextUtils.isEmpty(message.getContent())) {
        		try {
        			fromPush = true;
        			MobclickAgent.onEvent(this, "circle_new", getString(R.string.push_umeng_diy));
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        adSource = getIntent().getStringExtra("ad");
		initViews();
		// Must run after initViews, since selectTab reads the radio buttons that initViews looks
		// up.
		selectTab(TAB_HISTORY);
		EventBus.getDefault().register(this);
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run independently before finish, so an intent that matches both
				// starts TabSelectActivity twice.
				if(fromPush){
                	Intent intent = new Intent(ComicDIYHomeActivity.this, TabSelectActivity.class);
                	intent.putExtra("flag", "hot");
                	AppDataManager.getInstance().clearAll();
					startActivity(intent);
                 }
				if("MainActivity".equals(adSource)){
					Intent intent = new Intent(ComicDIYHomeActivity.this,TabSelectActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		uploadButton = (TextView) findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ComicDIYHomeActivity.this, PhotoUploaderDialog.class);
				intent.putExtra("from", "ComicDIYHomeActivity");
				intent.putExtra("communityid", communityId);
				intent.putExtra("communitysectionid", communitySectionId);
				startActivity(intent);					
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		historyRadio = (RadioButton) findViewById(R.id.btnHistory);
		downRadio = (RadioButton) findViewById(R.id.btnDown);
		// Registering this listener before selectTab runs lets the first check of the history
		// button move the pager as well.
		radioGroup.setOnCheckedChangeListener(this);
		TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager(), this.viewPager, this.fragments);
		adapter.setPageChangeListener(this.pageChangeListener);
	}
	
	private void showWallpaperPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.pop_wallpaper, null);
		Button cancleBtn = (Button) popView.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		setupPopupWindow(popupWindow);
		popView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = popView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.wall_paper_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Strings other than TAB_HISTORY and TAB_DOWN do nothing. A button that is already checked is
	 * left alone, so a swipe that lands on the current tab does not check it a second time.
	 */
	public void selectTab(String tab) {
		if (TAB_HISTORY.equals(tab)) {	
			if(!historyRadio.isChecked()) {
				historyRadio.setChecked(true);
			}
		} else if (TAB_DOWN.equals(tab)) {
			if(!downRadio.isChecked()) {
				downRadio.setChecked(true);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup v, int s) {
		// Turns the checked button id into a pager index, for example btnDown gives page 1.
		switch (s) {
			case R.id.btnHistory:
				viewPager.setCurrentItem(0);
				break;
			case R.id.btnDown:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}
	
	PageChangeListener pageChangeListener = new PageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the radio buttons in step after a swipe and logs which page was shown;
			// positions other than 0 and 1 are ignored.
			switch (position) {
				case 0:
					selectTab(TAB_HISTORY);
					MobclickAgent.onEvent(ComicDIYHomeActivity.this, "circle_new", getString(R.string.title_special));
					break;
				case 1:
					selectTab(TAB_DOWN);
					MobclickAgent.onEvent(ComicDIYHomeActivity.this, "circle_new", getString(R.string.title_normal));
					break;
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Called by EventBus on the main thread for posted strings; only "3" has an effect here.
	 */
	public void onEventMainThread(String msg) {
		if ("3".equals(msg)) {
			selectTab(TAB_DOWN);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled after the same exit steps as btnBack; every other key goes
		// to the base class and returns its result.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(fromPush){
                	Intent intent = new Intent(ComicDIYHomeActivity.this, TabSelectActivity.class);
                	intent.putExtra("flag", "hot");
                	AppDataManager.getInstance().clearAll();
					startActivity(intent);
                 }
				if("MainActivity".equals(adSource)){
					Intent intent = new Intent(ComicDIYHomeActivity.this,TabSelectActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}
	
}

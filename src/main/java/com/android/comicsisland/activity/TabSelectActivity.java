/*
 * Hosts the app's main screen as a tab host. Its first four tabs are driven by a bottom radio bar,
 * and its later tabs hold screens that other screens open inside it. The host, the radio buttons,
 * the previous tab tag and the book fields are static, so other activities switch tabs through the
 * static methods once onCreate has filled them. A radio check goes through onCheckedChanged, which
 * shows the matching tab and logs an analytics event. selectTab and setCurrentTab reach the bar
 * tabs by checking radio buttons, while moveBack returns to the tab recorded before a non-bar tab
 * was shown. Back opens an exit confirmation dialog instead of finishing.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.broadcast.AlarmScheduler;
import com.android.comicsisland.service.PollingService;
import com.android.comicsisland.service.ServiceAlarmHelper;
import com.umeng.analytics.MobclickAgent;

public class TabSelectActivity extends TabActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	/**
	 * Null until onCreate runs; each static method that uses it checks for null first.
	 */
	public static TabHost tabHost;
	public static String bookrackTag = "bookrack";
	public static String categoryTag = "category";
	public static String searchTag = "search";
	public static String bookshopTag = "bookshop";
	private RadioGroup tabRadioGroup = null;
	public static RadioButton bookrackRadio = null;
	public static RadioButton categoryRadio = null;
	public static RadioButton searchRadio = null;
	public static RadioButton bookshopRadio = null;
	public static String currentTab = null;
	/**
	 * Set only by setCurrentTabByTag and by setCurrentTab for indices past the bar. A radio-bar
	 * switch leaves it unchanged, so moveBack returns to whichever tab was shown before the last
	 * such call.
	 */
	public static String lastTab = null;
	public static final int grayColor = Color.parseColor("#787878");
	public static final int whiteColor = Color.parseColor("#ffffff");
	static AlarmScheduler serviceManager = null; 
	/**
	 * Taken from the launching intent's "from" extra, or 0 when that extra is absent.
	 */
	public static int fromSource = 0;
	public DatabaseOperator bookDb;
	// Screens that other screens open inside the tab host, by tag or by index (order of addTab).
	public static final String TAB_TAG_VISIT_BOOKDETAIL = "visitbookdetail";
	public static final String TAB_TAG_HOME_VISIT = "homevisit";
	public static final String TAB_TAG_HOME_ADD = "homeadd";
	public static final String TAB_DOWNLOAD_MAMAGEMENT = "downloadmanagement";
	public static final String TAB_TAG_COMMUNITY = "community";
	/**
	 * Indices follow the addTab order in onCreate: 0 bookrack, 1 category, 2 search, 3 bookshop, 4
	 * book detail, 5 home visit, 6 home add, 7 download management, 8 community. So TAB_BOOKSTORE
	 * 3 is the bookshop tab and TAB_COMMUNITY 8 is the community tab.
	 */
	public static final int TAB_BOOKS = 0;
	public static final int TAB_READ = 0;
	public static final int TAB_BOOKSTORE = 3;
	public static final int TAB_AFTER_LOGOUT = 3;
	public static final int TAB_COMMUNITY = 8;
	public static final int TAB_FOLLOW = 8;
	// The book the book-detail tab shows.
	public static String BookId;
	public static String BookName;
	public static Window window;
	// Preference that NotificationService2 clears once the new version's install has started.
	public static final String PREFS_NAME = "com.android.comicsisland";
	public static final String PREFS_FLAG = "showUpdate";
	// The app whose install PackageInstallReceiver waits for, and its apk file name.
	public static String packageName;
	public static String apkName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView adds the content; the window rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// A new scheduler replaces the static one each time this screen is created.
		serviceManager = new AlarmScheduler(getApplicationContext());
		bookDb = DatabaseOperator.getInstance(this);
		fromSource = getIntent().getIntExtra("from", 0);
		tabHost = this.getTabHost(); 
		
		tabHost.addTab(tabHost.newTabSpec(bookrackTag).setIndicator(bookrackTag).setContent(new Intent(this, BookRackActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(categoryTag).setIndicator(categoryTag).setContent(new Intent(this, CategoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(searchTag).setIndicator(searchTag).setContent(new Intent(this, SearchActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(bookshopTag).setIndicator(bookshopTag).setContent(new Intent(this, BookShopActivity.class)));
		// Screens opened inside the tabs: each starts only when its tab is shown.
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_VISIT_BOOKDETAIL).setIndicator(TAB_TAG_VISIT_BOOKDETAIL).setContent(new Intent(this, BookDetailActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_HOME_VISIT).setIndicator(TAB_TAG_HOME_VISIT).setContent(new Intent(this, HomeVisitActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_HOME_ADD).setIndicator(TAB_TAG_HOME_ADD).setContent(new Intent(this, HomeAddActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_DOWNLOAD_MAMAGEMENT).setIndicator(TAB_DOWNLOAD_MAMAGEMENT).setContent(new Intent(this, DownloadManagementActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_COMMUNITY).setIndicator(TAB_TAG_COMMUNITY).setContent(new Intent(this, CommunityActivity.class)));
		
		// Runs after every tab has been added, because checking the bookshop button shows that tab
		// by its tag.
		initRadioButtons();
		// Schedules PollingService through ServiceAlarmHelper each time this screen is created.
		ServiceAlarmHelper.setRepeatingService(this,10,PollingService.class,"com.android.comicsisland.service.PollingService");
	}
	
	private void initRadioButtons() {
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		bookrackRadio = (RadioButton) findViewById(R.id.bar_bookrack);
		categoryRadio = (RadioButton) findViewById(R.id.bar_category);
		searchRadio = (RadioButton) findViewById(R.id.bar_search);
		bookshopRadio = (RadioButton) findViewById(R.id.bar_bookshop);
		// The listener is registered before selectTab, so if the bookshop button starts unchecked,
		// checking it runs onCheckedChanged. That shows the bookshop tab and logs a home_click
		// event at startup.
		tabRadioGroup.setOnCheckedChangeListener(this);
		selectTab(bookshopTag);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * True when MY_COLLECTION has at least one row; the cursor is closed on both branches.
	 */
	private boolean hasCollectionBooks() {
		boolean result = false;
		Cursor cursor=bookDb.rawQuery("select * from MY_COLLECTION", null);
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			result = true;
			cursor.close();
		}else{
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Needs a non-null tag and the radio buttons set by initRadioButtons; an unknown tag changes
	 * nothing. Checking a button fires onCheckedChanged, which does the actual tab switch. An
	 * already checked button is left alone, so while a non-bar tab is shown this alone does not
	 * switch back; setCurrentTab shows the tab directly before calling it.
	 */
	public static void selectTab(String tag) {
			if(tag == bookrackTag || tag.equals(bookrackTag)) {
				if(!bookrackRadio.isChecked()){
					bookrackRadio.setChecked(true);
				}
			} else if(tag == categoryTag || tag.equals(categoryTag)) {
				if(!categoryRadio.isChecked()) {
					categoryRadio.setChecked(true);
				}
			} else if(tag == searchTag || tag.equals(searchTag)) {
				if(!searchRadio.isChecked()) {
					searchRadio.setChecked(true);
				}
			} else if(tag == bookshopTag || tag.equals(bookshopTag)) {
				if(!bookshopRadio.isChecked()) {
					bookshopRadio.setChecked(true);
				}
			} 
	}

	/** Shows the tab with tag; the tab shown before is kept for moveBack. */
	public static void setCurrentTabByTag(String tag) {
		if (tabHost != null) {
			lastTab = tabHost.getCurrentTabTag();
			tabHost.setCurrentTabByTag(tag);
		}
	}

	/** Shows the tab at index; the four bar tabs through their radio buttons. */
	public static void setCurrentTab(int index) {
		if (tabHost == null) {
			return;
		}
		// Example: setCurrentTab(3) shows bookshop and checks its button without touching lastTab.
		// setCurrentTab(8) first records the current tag, say "bookshop", in lastTab and then
		// shows community, so moveBack later returns to bookshop. A negative index fails on the
		// array lookup.
		String[] barTags = {bookrackTag, categoryTag, searchTag, bookshopTag};
		if (index < barTags.length) {
			tabHost.setCurrentTabByTag(barTags[index]);
			selectTab(barTags[index]);
		} else {
			lastTab = tabHost.getCurrentTabTag();
			tabHost.setCurrentTab(index);
		}
	}

	public static void switchTab(int index) {
		setCurrentTab(index);
	}

	/** Back from a screen opened inside the tab host to the tab shown before it. */
	public static void moveBack() {
		// Does nothing until some tab has been recorded in lastTab.
		if (tabHost != null && lastTab != null) {
			tabHost.setCurrentTabByTag(lastTab);
		}
	}

	/** True while a collected comic has new chapters not yet seen. */
	public static boolean isUpdateTipShow() {
		if (tabHost == null) {
			return false;
		}
		// Uses the host's context, so it returns false until onCreate has set tabHost; a row
		// counts when its UPDATEPARTNUM is above zero.
		Cursor cursor = DatabaseOperator.getInstance(tabHost.getContext()).rawQuery("select MID from MY_COLLECTION where UPDATEPARTNUM > 0", null);
		boolean show = cursor.getCount() > 0;
		cursor.close();
		return show;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each bar button shows its tab by tag and logs a home_click event whose value is the
		// localized tab label; ids outside the bar are ignored.
		switch (checkedId) {
		case R.id.bar_bookrack:
			tabHost.setCurrentTabByTag(bookrackTag);
			MobclickAgent.onEvent(TabSelectActivity.this,"home_click",getResources().getString(R.string.bookrack));
			break;
		case R.id.bar_category:
			tabHost.setCurrentTabByTag(categoryTag);
			MobclickAgent.onEvent(TabSelectActivity.this,"home_click",getResources().getString(R.string.sortname));
			break;
		case R.id.bar_search:
			tabHost.setCurrentTabByTag(searchTag);
			MobclickAgent.onEvent(TabSelectActivity.this,"home_click",getResources().getString(R.string.search_title));
			break;
		case R.id.bar_bookshop:
			tabHost.setCurrentTabByTag(bookshopTag);
			MobclickAgent.onEvent(TabSelectActivity.this,"home_click",getResources().getString(R.string.bookshop_umeng));
			break;
		}
	}
	
	
	/**
	 * Builds the title and message views in code and creates a new dialog on every call. The
	 * message text comes from the exit_not string resource.
	 */
	protected void showExitDialog(String msg){
		LinearLayout ll = new LinearLayout(TabSelectActivity.this);
		TextView tvMsg = new TextView(TabSelectActivity.this);
		tvMsg.setTextSize(16);
		tvMsg.setText(getResources().getString(R.string.exit_not));
		ll.addView(tvMsg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setGravity(Gravity.CENTER);
		TextView title = new TextView(TabSelectActivity.this);
		title.setTextSize(20);
		title.setText(getResources().getString(R.string.app_name));
		title.setGravity(Gravity.CENTER);
		AlertDialog.Builder builder = new AlertDialog.Builder(TabSelectActivity.this)
				.setCustomTitle(title)
				.setView(ll);
		// Confirm and cancel are handled by separate listener objects, each given this activity.
		builder.setPositiveButton(getResources().getString(R.string.bookrack_sure), new ExitAppConfirmListener(TabSelectActivity.this));
		builder.setNegativeButton(getResources().getString(R.string.cancle), new ExitAppCancelListener(TabSelectActivity.this));
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKey = false;
		try {
			// The first back press opens the exit dialog and the activity stays open. Any
			// exception while handling a key is printed, and the method then returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				showExitDialog(getResources().getString(R.string.exit_not));
				
				isOnKey = false;	
			} else {
				isOnKey = super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnKey;
	}
}

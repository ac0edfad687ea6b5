/*
 * Hosts three tabs (bookrack, category and search), each started as an activity inside a TabHost.
 * A RadioGroup switches between them by tag. The tag strings link the tab specs to the radio
 * handler, and onCreate adds the tabs before init wires up the group.
 */
package com.android.comicsisland.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class TabChangeActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	private TabHost mTabHost = null;
    public static String TAB_TAG_BOOKRACK= "bookrack";
    public static String TAB_TAG_category= "category";
    public static String TAB_TAG_SEARCH = "search";
	private RadioGroup mRadioGroup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_BOOKRACK)
				.setIndicator(TAB_TAG_BOOKRACK)
				.setContent(new Intent(this, BookRackActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_category)
				.setIndicator(TAB_TAG_category)
				.setContent(new Intent(this, CategoryActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_SEARCH)
				.setIndicator(TAB_TAG_SEARCH)
				.setContent(new Intent(this, SearchActivity.class)));
		init();

	}
	private void init() {
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
	}
	
	 @Override
	 public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to one tab tag; any other id leaves the current tab as it is.
		switch (checkedId) {
		case R.id.bar_bookrack:
			mTabHost.setCurrentTabByTag(TAB_TAG_BOOKRACK);
			break;
		case R.id.bar_category:
			mTabHost.setCurrentTabByTag(TAB_TAG_category);
			break;
		case R.id.bar_search:
			mTabHost.setCurrentTabByTag(TAB_TAG_SEARCH);
			break;
		default:
			break;
		}
	}

}

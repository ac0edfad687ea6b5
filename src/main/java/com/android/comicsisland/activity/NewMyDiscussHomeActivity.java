/*
 * Hosts three pages (history, collection and draft, in that order) in a ViewPager under a matching
 * radio group, and keeps the two in step: checking a button moves the pager, and selecting a page
 * checks the matching button. The fragment list is built before initViews hands it, together with
 * the pager, to the pager adapter. The intent's flag chooses history or draft as the opening tab.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.fragment.CollectionFragment;
import com.android.comicsisland.fragment.DraftFragment;
import com.android.comicsisland.fragment.HistoryFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史、收藏、草稿三个标签页
 */
public class NewMyDiscussHomeActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	public Button backButton;
	private RadioGroup tabGroup;
	private RadioButton historyRadio;
	private RadioButton collectionRadio;
	public ViewPager viewPager;
	/**
	 * List position is the tab position (0 history, 1 collection, 2 draft); both switch statements
	 * below rely on this order.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	public static String TAB_COLLECTION = "collection";
	public static String TAB_HISTORY = "history";
	public static String TAB_DRAFT ="draft";
	private RadioButton draftRadio;

	private int tabFlag; // 控制显示history还是draft

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_home_mydiscuss);
		HistoryFragment historyFrag = new HistoryFragment();
		Bundle bundle = new Bundle();
		// Only the history fragment gets arguments: the current uid (or an empty string when it is
		// null) and isShowDynamic set to false.
		bundle.putString("targetuserid", AppConfig.userInfo.uid == null ? ""
				: AppConfig.userInfo.uid);
		bundle.putBoolean("isShowDynamic", false);
		historyFrag.setArguments(bundle);
		fragments.add(historyFrag);
		CollectionFragment collectionFragment = new CollectionFragment();
		fragments.add(collectionFragment);
		
		DraftFragment draftFragment = new DraftFragment();
		fragments.add(draftFragment);
		
		// initViews needs the filled fragment list to build the adapter, and selectTab needs the
		// radio buttons that initViews finds.
		initViews();

		tabFlag = getIntent().getIntExtra("flag", 0);

		// Flag 0, which is also the default when the extra is absent, opens history; any other
		// value opens draft.
		if (tabFlag == 0) {
			selectTab(TAB_HISTORY);
		} else {
			selectTab(TAB_DRAFT);
		}
		
		// 埋点
		EventReporter.reportEvent(this, "");

	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NewMyDiscussHomeActivity.this.finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		historyRadio = (RadioButton) findViewById(R.id.btnHistory);
		collectionRadio = (RadioButton) findViewById(R.id.btnCollection);
		draftRadio = (RadioButton) findViewById(R.id.btnDraft);
		tabGroup.setOnCheckedChangeListener(this);
		RecordPagerAdapter adapter = new RecordPagerAdapter(
				getSupportFragmentManager(), viewPager, fragments);
		adapter.setOnPageChangeListener(pageListener);
	}

	public void selectTab(String tab) {
		if (TAB_HISTORY.equals(tab)) {
			// A new check fires onCheckedChanged, which moves the pager; the page selection that
			// follows calls back here, and these isChecked guards end that round trip. Unknown
			// keys do nothing.
			if (!historyRadio.isChecked()) {
				historyRadio.setChecked(true);
			}

		} else {
			if (TAB_COLLECTION.equals(tab)) {
				if (!collectionRadio.isChecked()) {
					collectionRadio.setChecked(true);
				}

			} else if(TAB_DRAFT.equals(tab)){
				if (!draftRadio.isChecked()) {
					draftRadio.setChecked(true);
				}
				
			}
		}
	}

	PageChangeListener pageListener = new PageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int current) {
			// Positions outside 0–2 are ignored.
			switch (current) {
			case 0:
				selectTab(TAB_HISTORY);
				break;
			case 1:
				
				selectTab(TAB_COLLECTION);
				
				break;
			case 2:
				selectTab(TAB_DRAFT);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Moving the pager leads, through the adapter's listener, to onPageSelected, whose
		// selectTab call finds the button already checked.
		switch (checkedId) {
		case R.id.btnHistory:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btnCollection:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btnDraft:
			viewPager.setCurrentItem(2);
			break;
		}
	}

}

/*
 * Shows a week of comic updates as seven tabs, one BookUpdateFragment per weekday, in a ViewPager
 * under a scrolling tab strip. onCreate wires the buttons, then addWeekTabs builds the tab list
 * from today's weekday, buildTabStrip inflates a view per tab, and setupPager creates the
 * fragments. Both of the later steps read tabs, so that order is required. A tab click moves the
 * pager, and the page listener then highlights and centres the tab and reports the chosen day.
 * Once the scroll view reports its layout, onViewFinish opens today's tab, or yesterday's just
 * after midnight.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.fragment.BookUpdateFragment;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.ColumnHorizontalScrollView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/** 
 * @ClassName: UpdateActivity
 */
public class UpdateActivity extends BaseActivity implements 
ColumnHorizontalScrollView.LayoutFinishListener
{
   	/**
   	 * Width of each tab in pixels, converted from 55 dp in onCreate.
   	 */
   	private int tabWidth=0;

	/**
	 * One fragment per entry in tabs, in the same order, filled by setupPager.
	 */
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	private ArrayList<UpdateActivity.TabInfo> tabs=new ArrayList<UpdateActivity.TabInfo>();

	private ViewPager viewPager;

	/**
	 * Index of the highlighted tab. buildTabStrip marks this tab selected, so the first tab starts
	 * selected until onViewFinish moves the selection.
	 */
	private int selectedIndex=0;

	/** 自定义HorizontalScrollView **/
	private ColumnHorizontalScrollView scrollView;
	LinearLayout tabContainer;
	/** 换一批栏目部分 **/
	LinearLayout moreColumnsLayout;
	/** 换一批按钮 **/
	private ImageView moreColumnsButton;
	/** 阴影部分 **/
	public ImageView shadeLeft;
	public ImageView shadeRight;

	RelativeLayout columnLayout;

	/**
	 * 是否选中前一天的栏目（凌晨0:30之前）
	 */
	private boolean showNightTab=false;

	/** Opened from a push message: finishing then opens the main tabs when they are not open. */
	private boolean fromPush;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setPageId(34528);

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				MobclickAgent.onEvent(UpdateActivity.this, "", getResources().getString(R.string.event_update_to_search));
				startActivity(new Intent(UpdateActivity.this, SearchActivity.class));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Set before buildTabStrip, which sizes every tab with it.
		tabWidth=DensityUtils.dip2px(this, 55.0F);

		initViews();
		addWeekTabs();
		buildTabStrip();
		setupPager();
	}
	
	private void initViews() {
		EventReporter.reportEvent(this, "", "");
		fromPush=getIntent().getBooleanExtra("from_push", false);
		scrollView=(ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
		scrollView.setLayoutFinishListener(this);
		tabContainer=(LinearLayout)findViewById(R.id.mRadioGroup_content);
		moreColumnsLayout=(LinearLayout)findViewById(R.id.ll_more_columns);
		columnLayout=(RelativeLayout)findViewById(R.id.rl_column);
		moreColumnsButton=(ImageView)findViewById(R.id.button_more_columns);
		moreColumnsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				startActivity(new Intent(UpdateActivity.this, ChannelActivity.class));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		viewPager=(ViewPager)findViewById(R.id.mViewPager);
		shadeLeft=(ImageView)findViewById(R.id.shade_left);
		shadeRight=(ImageView)findViewById(R.id.shade_right);
	}

	/**
	 * Builds seven tabs whose date codes run from 0 for Sunday to 6 for Saturday. The last tab is
	 * always today and the first is six days ago. Calendar gives 1 for Sunday to 7 for Saturday.
	 * For example, on a Wednesday (4) the codes are 4,5,6,0,1,2,3, ending at 3, Wednesday's code.
	 */
	private void addWeekTabs() {
		Calendar c=Calendar.getInstance();
		int day=c.get(Calendar.DAY_OF_WEEK);
		switch (day) {
			case 1:
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				break;
			case 2:
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				break;
			case 3:
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				break;
			case 4:
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				break;
			case 5:
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				break;
			case 6:
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				break;
			case 7:
				tabs.add(new UpdateActivity.TabInfo("", "0"));
				tabs.add(new UpdateActivity.TabInfo("", "1"));
				tabs.add(new UpdateActivity.TabInfo("", "2"));
				tabs.add(new UpdateActivity.TabInfo("", "3"));
				tabs.add(new UpdateActivity.TabInfo("", "4"));
				tabs.add(new UpdateActivity.TabInfo("", "5"));
				tabs.add(new UpdateActivity.TabInfo("", "6"));
				break;
		}
	}

	public ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			viewPager.setCurrentItem(position);
			selectTab(position);
			// Maps date code 0 (Sunday) to 7, so days are reported as 1 for Monday through 7 for
			// Sunday.
			String option=tabs.get(position).date.equals("0") ? "7" : tabs.get(position).date;
			EventReporter.reportEventWithValue(UpdateActivity.this, "", null, option);
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Centres the chosen tab: the scroll target is its left edge plus half its width, minus half
	 * of screenWidth. For a tab at left 600 px, 150 px wide, on a 1080 px screen, that gives 600 +
	 * 75 - 540 = 135. These positions come from layout, which is why the first selection is made
	 * in onViewFinish rather than onCreate.
	 */
	private void selectTab(int position) {
		selectedIndex=position;
		View tab=tabContainer.getChildAt(position);
		int newScrollX=tab.getLeft()+tab.getMeasuredWidth() / 2-screenWidth / 2;
		scrollView.smoothScrollTo(newScrollX, 0);
		// Exactly one tab, the one at position, ends up selected.
		for (int i=0; i < tabContainer.getChildCount(); i++) {
			tabContainer.getChildAt(i).setSelected(i == position);
		}
	}

	private void setupPager() {
		try {
			// Clearing first keeps fragments the same length as tabs if this runs again.
			fragments.clear();
			int size=tabs.size();
			for (int i=0; i < size; i++) {
				Bundle bundle=new Bundle();
				// Each fragment gets its tab's title and date code under "name" and "date".
				bundle.putString("name", tabs.get(i).title);
				bundle.putString("date", tabs.get(i).date);
				BookUpdateFragment fragment=new BookUpdateFragment();
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
			UpdateFragmentAdapter imagePagerAdapter=new UpdateFragmentAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(imagePagerAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildTabStrip() {
		tabContainer.removeAllViews();
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		int count=tabs.size();
		scrollView.setParam(this, screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
		for (int i=0; i < count; i++) {
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout layout=(LinearLayout)layoutInflater.inflate(R.layout.bookshelf_update_tab_item, null);
			TextView tabTextView=(TextView)layout.findViewById(R.id.textView);
			tabTextView.setText(tabs.get(i).title);
			// Only the tab at selectedIndex starts out selected.
			if (selectedIndex == i) {
				layout.setSelected(true);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The clicked tab is found by view identity. Its index goes to setCurrentItem,
					// which in turn drives the page listener.
					for (int i=0; i < tabContainer.getChildCount(); i++) {
						View roomView=tabContainer.getChildAt(i);
						if (roomView != v) {
							roomView.setSelected(false);
						} else {
							roomView.setSelected(true);
							viewPager.setCurrentItem(i);
						}

					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Added at index i so child order matches tabs and fragments, which selectTab and the
			// click handler rely on.
			tabContainer.addView(layout, i, params);
		}
	}

	/**
	 * One tab's label and weekday date code. The two-argument constructor leaves subtitle null.
	 */
	class TabInfo {

		public String title, subtitle, date;

		public TabInfo(String t, String s, String date) {
			this.title=t;
			this.subtitle=s;
			this.date=date;
		}

		public TabInfo(final String title, String date) {
			this.title=title;
			this.date=date;
		}

	}

	/**
	 * Serves the prebuilt fragment list to the ViewPager by position.
	 */
	public class UpdateFragmentAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;

		private ArrayList<Fragment> fragments;

		public UpdateFragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager=fm;
		}

		public UpdateFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentManager=fm;
			this.fragments=fragments;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}

		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft=fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			this.fragments=fragments;
			notifyDataSetChanged();
		}
	}

	/**
	 * Runs as the scroll view's LayoutFinishListener callback and makes the first tab selection.
	 * Before 00:30 it picks the previous day's tab (index 5), otherwise today's (index 6). At
	 * 00:15, hour 0 < 1 and minute 15 < 30, so it selects 5. At 00:45 or 13:10 it selects 6.
	 */
	@Override
	public void onViewFinish() {
		Calendar now=Calendar.getInstance();
		int hour=now.get(Calendar.HOUR_OF_DAY);
		int minute=now.get(Calendar.MINUTE);
		if (hour < 1 && minute < 30) {
			showNightTab=true;
		}
		try {
			if (showNightTab) {
				viewPager.setCurrentItem(5);
				selectTab(5);
			} else {
				viewPager.setCurrentItem(6);
				selectTab(6);
			}
		} catch (Exception e) {
		}
	}
	
	public void openTabSelectIfNeeded(){
		if(!ActivityStackUtils.hasActivity(TabSelectActivity.class)){
			startActivity(new Intent(this, TabSelectActivity.class));
		} 
	}
	
	@Override
	public void finish() {
		if(fromPush){
			openTabSelectIfNeeded();
		}
		super.finish();
	}
}

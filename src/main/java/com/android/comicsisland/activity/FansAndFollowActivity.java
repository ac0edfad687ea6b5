/*
 * Hosts two pages in a ViewPager, a follow list at index 0 and a fans list at index 1, with a
 * RadioGroup acting as tabs. Tabs and pages drive each other: checking a radio button moves the
 * pager, and onPageSelected checks the matching button. The "from" extra chooses the starting
 * page.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.fragment.FanListFragment;
import com.android.comicsisland.fragment.FollowFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝页 关注页
 *
 */
public class FansAndFollowActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,PageChangeListener{

    /**
     * The order of additions fixes the page indices used by onPageSelected and onCheckedChanged: 0
     * is follow, 1 is fans.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /** 粉丝 */
    public static String TAB_FANS = "fans";
    /** 关注 */
    public static String TAB_FOLLOW = "follow";

    private RadioGroup tabGroup;
    private RadioButton followTab,fansTab;
    private ViewPager viewPager;
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the feature is requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_follow);
        initViews();
        setupPager();
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        followTab  = (RadioButton) findViewById(R.id.bar_follow);
        fansTab = (RadioButton) findViewById(R.id.bar_fans);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tabGroup.setOnCheckedChangeListener(this);
        //返回
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                FansAndFollowActivity.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 设置Pager Adapter
     */
    private void setupPager() {
        from = getIntent().getStringExtra("from");
        FollowFragment f1 = new FollowFragment();
        FanListFragment f2 = new FanListFragment();
        Bundle bundle = new Bundle();
        // The fans page learns which list to load from its arguments bundle.
        bundle.putString(FanListFragment.ARG_LIST_TYPE,FanListFragment.LIST_TYPE_FANS);
        f2.setArguments(bundle);
        fragments.add(f1);
        fragments.add(f2);
        RecordPagerAdapter pagerAdapter = new RecordPagerAdapter(
                getSupportFragmentManager(), viewPager, fragments);
        // Passing this activity lets the adapter deliver page events to onPageSelected below.
        pagerAdapter.setPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Any other or missing value leaves the pager on page 0 without this code checking a tab.
        if("attention".equals(from)){
            selectTab(TAB_FOLLOW);
            viewPager.setCurrentItem(0);
        }else if("fans".equals(from)){
            selectTab(TAB_FANS);
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                selectTab(TAB_FOLLOW);
                break;
            case 1:
                selectTab(TAB_FANS);
                break;
            default:
                break;
        }
    }

    /**
     * 选择tab
     */
    private void selectTab(String tab) {
        if (tab.equals(TAB_FOLLOW)) {
            // Checking a button fires onCheckedChanged, which moves the pager to the page already
            // shown; the isChecked test skips that round trip when nothing would change.
            if (!followTab.isChecked())
                followTab.setChecked(true);
        } else if(tab.equals(TAB_FANS)){
            if (!fansTab.isChecked())
                fansTab.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the two tab buttons are ignored.
        if(checkedId == R.id.bar_follow){
            viewPager.setCurrentItem(0);
        }else if(checkedId == R.id.bar_fans){
            viewPager.setCurrentItem(1);
        }
    }
}

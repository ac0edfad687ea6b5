/*
 * Shows a voucher history screen with two swipeable list pages, the used list at index 0 and the
 * missed list at index 1, and keeps a radio group and a sliding indicator in step with the pager.
 * Tapping a radio button moves the pager. Paging checks the matching button and moves the
 * indicator. The "tag" extra picks which button, and so which page, is checked first. The back
 * button finishes the screen with an exit animation.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ComicListPagerAdapter;
import com.android.comicsisland.bean.VoucherBean;
import com.android.comicsisland.fragment.ComicListPage;
import com.android.comicsisland.fragment.VoucherMissedPage;
import com.android.comicsisland.fragment.VoucherUsedPage;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 抵用券历史页面
 */
@NBSInstrumented
public class VoucherHistoryTabActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView indicatorView;
    private RadioGroup selectGroup;
    /**
     * Starts at 0 and then holds the last id handled by checkedListener, so a repeated check of
     * the same button does not move the pager again.
     */
    private int checkedId;//radioGroup当前选中的id
    /**
     * Order matters: the pager and RadioGroupUtils both map by index, and the list size splits the
     * width for the indicator.
     */
    private List<ComicListPage<List<VoucherBean>>> fragments = new ArrayList<ComicListPage<List<VoucherBean>>>(2);
    private ComicListPagerAdapter<List<VoucherBean>> adapter;
    private String tag = "";
    private Button backButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_voucher_history);
        initViews();
    }

    private void initViews() {
        fragments.add(new VoucherUsedPage());
        fragments.add(new VoucherMissedPage());

        backButton = (Button) findViewById(R.id.voucherMain_back);
        backButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.themeComicList_viewPager);
        // Keeps both pages attached while swiping, so neither list is rebuilt when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(pageListener);
        adapter = new ComicListPagerAdapter<List<VoucherBean>>(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        indicatorView = (TextView) findViewById(R.id.themeComicList_checkRadioBg);
        indicatorView.setVisibility(View.VISIBLE);
        selectGroup = (RadioGroup) findViewById(R.id.themeComicList_SelectGroup);
        // The listener is bound before the initial check below, so that check also sets the
        // starting page through checkedListener.
        selectGroup.setOnCheckedChangeListener(checkedListener);

        // TextUtils.equals accepts null, so a missing extra, or any value other than "missed",
        // checks the Comoon button.
        tag = getIntent().getStringExtra("tag");
        if(TextUtils.equals(tag,"missed")){
            selectGroup.check(R.id.themeComicList_Select_Hot);
        }else{
            selectGroup.check(R.id.themeComicList_Select_Comoon);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.voucherMain_back:
                finish();
                // Runs after finish() so that this exit animation replaces the default one.
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * radioGroup的选中事件
     */
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Skips ids already handled, so a button checked again by onPageSelected does not
            // reissue setCurrentItem.
            if (checkedId != VoucherHistoryTabActivity.this.checkedId) {
                VoucherHistoryTabActivity.this.checkedId = checkedId;
                int position = RadioGroupUtils.indexOfId(group, checkedId);
                viewPager.setCurrentItem(position);
            }
        }
    };


    /**
     * pager的切换事件
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Converts the swipe fraction into pixels of one tab's width. With screenWidth 1080,
            // two pages and positionOffset 0.5, the offset is 1080 * 0.5 / 2 = 270.
            updateIndicator(position, (int) (screenWidth * positionOffset / fragments.size()));
        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Keeps the radio group in step when the user swipes instead of tapping. The checkedId
            // guard then stops the listener from moving the pager again.
            selectGroup.check(RadioGroupUtils.idAtIndex(selectGroup, position));
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void updateIndicator(int position, int offset) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // The indicator is centred in its tab, then shifted by the offset. With screenWidth 1080,
        // two pages, an indicator 200 wide and position 1: 540 * 1 + (540 - 200) / 2 + 0 = 710.
        lp.leftMargin = ((screenWidth / fragments.size()) * position) + (((screenWidth / fragments.size()) - indicatorView.getMeasuredWidth()) / 2) + offset;
        indicatorView.setLayoutParams(lp);
    }

}

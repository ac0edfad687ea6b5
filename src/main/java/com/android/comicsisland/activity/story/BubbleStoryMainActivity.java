/*
 * Hosts a three-page ViewPager (a list page and two category pages) kept in step with a RadioGroup
 * of tabs. initViews builds the list page's arguments from the intent extras, attaches both
 * listeners, checks the recommend tab and then passes the uid to every page. Checking a tab moves
 * the pager, shows or hides the trash icon and dispatches a tracking event. Swiping to a page
 * checks the matching tab, which leads back into onCheckedChanged. On the history tab, the trash
 * icon forwards a clear request to that page through onActivityResult.
 */
package com.android.comicsisland.activity.story;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.analytics.EventReporter;
import com.githang.statusbar.StatusBarCompat;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.bubble.middleware.dispatcher.BubbleActionDispatcher;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.adapter.BubbleFragmentAdapter;
import com.peltario.comic.bubble.fragment.BubbleCategoryFragment;
import com.peltario.comic.bubble.fragment.BubbleCategoryFragment2;
import com.peltario.comic.bubble.fragment.BubbleListFragment;
import com.peltario.comic.bubble.util.BubbleTabHelper;
import com.peltario.comic.compoents.BubbleTabPage;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BubbleStoryMainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageView rightSpaceView;
    /**
     * Id of the last handled tab; it starts at 0, so the first check always gets through the guard
     * in onCheckedChanged.
     */
    private int checkedTabId;
    private List<BubbleTabPage<String>> fragments = new ArrayList<>();
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_main);

        // SDK_INT above 22 means API 23 or later; the final true asks StatusBarCompat for the
        // light status bar style over the white color.
        if (android.os.Build.VERSION.SDK_INT > 22)//6.0
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.gray_ffffff), true);

        initViews();
    }

    private void initViews() {
        uid =  this.getIntent().getStringExtra("uid");
        String specialId = this.getIntent().getStringExtra("specialId");
        String categoryId = this.getIntent().getStringExtra("categoryId");
        // Dispatches the tracking event for opening this screen.
        BubbleMiddleware.getDispatcher().dispatch(new BubbleActionEvent(106));//打开气泡书城埋点
        BubbleListFragment listFragment = new BubbleListFragment();
        Bundle bundle = new Bundle();
        // A missing categoryId becomes an empty string and a missing specialId becomes "931"; uid
        // is passed unchanged, even when null.
        bundle.putString("categoryid", categoryId == null ? "" : categoryId);
        if(specialId == null){
            specialId = "931";
        }
        bundle.putString("specialId", specialId);
        bundle.putString("uid",  uid);
        bundle.putString(BubbleSectionDetailActivity.TYPE_KEY, "1");
        listFragment.setArguments(bundle);
        // The order pages are added sets their indexes, and both the tab handler and the trash
        // handler find a page by the tab index from BubbleTabHelper.
        fragments.add(listFragment);
        fragments.add(new BubbleCategoryFragment2());
        fragments.add(new BubbleCategoryFragment());
        viewPager = (ViewPager) findViewById(R.id.bubbleMain_viewPager);
        // The limit equals the page count, so every page stays alive instead of being recreated on
        // a swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new BubbleFragmentAdapter(getSupportFragmentManager(), fragments));


        tabGroup = (RadioGroup) findViewById(R.id.bubbleMainTabGroup);
        rightSpaceView = (ImageView) findViewById(R.id.bubbleToolbar_RightSpace);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this initial check runs onCheckedChanged: it selects
        // the matching page, hides the trash icon and dispatches the recommend event.
        tabGroup.check(R.id.bubbleMainTabGroup_recommend);


        rightSpaceView.setOnClickListener(new View.OnClickListener() {//历史记录删除所有历史记录
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Acts only while the icon is visible, and onCheckedChanged makes it visible only
                // on the history tab.
                if (v.getVisibility() == View.VISIBLE) {
                    int index = BubbleTabHelper.getTabIndex(tabGroup, R.id.bubbleMainTabGroup_history);
                    // Sends REQUEST_CODE_CLEAR with RESULT_OK and null data to the page at the
                    // history tab's index.
                    fragments.get(index).onActivityResult(BubbleCategoryFragment.REQUEST_CODE_CLEAR, Activity.RESULT_OK, null);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.bubbleToolbar_title);
        // Finds the same view as rightSpaceView; the null checks skip the title and icon setup
        // when the layout lacks these views.
        ImageView rightSpaceIcon = (ImageView) findViewById(R.id.bubbleToolbar_RightSpace);
        if (titleView != null)
            titleView.setText(titleView.getContext().getResources().getString(R.string.novel_bubble));
        if (rightSpaceIcon != null)
            rightSpaceIcon.setImageResource(R.drawable.ic_rubbish);
        // Runs after all three pages exist, so each page receives the uid.
        dispatchUid(uid);
    }

    public void dispatchUid(String uid) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUid(uid);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Skips all work when the id equals the stored one, so a repeated notification for the
        // same tab does not move the pager or dispatch the event again.
        if (checkedTabId != checkedId) {
            checkedTabId = checkedId;
            int index = BubbleTabHelper.getTabIndex(tabGroup, checkedId);
            boolean isHistory = checkedId == R.id.bubbleMainTabGroup_history;

            viewPager.setCurrentItem(index);
            // INVISIBLE rather than GONE keeps the icon's space in the toolbar on the other tabs.
            rightSpaceView.setVisibility(isHistory ? View.VISIBLE : View.INVISIBLE);
            BubbleActionDispatcher dispatcher = BubbleMiddleware.getDispatcher();
            // Each tab dispatches its own event number; other tab ids only move the pager and
            // change the icon's visibility.
            if (checkedId == R.id.bubbleMainTabGroup_history) {//如果用户进入历史记录
                dispatcher.dispatch(new BubbleActionEvent(104));
                EventReporter.report(BubbleStoryMainActivity.this, "", null, "");
            } else if (checkedId == R.id.bubbleMainTabGroup_recommend) {
                dispatcher.dispatch(new BubbleActionEvent(102));
                EventReporter.report(BubbleStoryMainActivity.this, "", null, "");
            } else if (checkedId == R.id.bubbleMainTabGroup_category) {
                dispatcher.dispatch(new BubbleActionEvent(103));
                EventReporter.report(BubbleStoryMainActivity.this, "", null, "");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Checks a tab only when one exists at this position, so a page without a tab leaves the
        // selection as it is.
        if (position < tabGroup.getChildCount()) {
            tabGroup.check(BubbleTabHelper.getTabId(tabGroup, position));
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Closes the screen; its single View parameter matches the signature a layout onClick
     * attribute requires.
     */
    public void onBackClick(View v) {
        finish();
    }
}

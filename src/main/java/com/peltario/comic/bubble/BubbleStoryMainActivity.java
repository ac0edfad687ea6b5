/*
 * Builds a three-page screen: a ViewPager of BubbleTabPage fragments kept in step with a
 * RadioGroup of tabs, plus a toolbar button shown only on the history tab. Tab clicks move the
 * pager through onCheckedChanged, and swipes check the matching tab through onPageSelected. The
 * checkedTabId guard keeps these two listeners from calling each other endlessly. Opening the
 * screen and each tab switch send a numbered BubbleActionEvent to the shared BubbleActionTracker,
 * and the Intent's uid is pushed to every page by dispatchUid.
 */
package com.peltario.comic.bubble;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.bubble.middleware.BubbleActionTracker;
import com.peltario.bubble.middleware.dispatch.BubbleActionDispatcher;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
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
    private String uid;
    /**
     * Id of the tab last handled in onCheckedChanged. It starts at 0, which no resource id equals,
     * so the first check always passes the guard.
     */
    private int checkedTabId;

    /**
     * Positions looked up from tabGroup index straight into this list and the pager, so page order
     * has to match tab order.
     */
    private List<BubbleTabPage<String>> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_main);
        initViews();
    }

    private void initViews() {
        uid = getIntent().getStringExtra("uid");
        String specialId = getIntent().getStringExtra("specialId");
        String categoryId = getIntent().getStringExtra("categoryId");

        BubbleActionTracker.getInstance().dispatch(new BubbleActionEvent(106));

        //气泡故事列表
        BubbleListFragment fragment1 = new BubbleListFragment();
        Bundle bundle1 = new Bundle();
        // Missing extras fall back to an empty category id and special id "931". This page is
        // flagged type "1", where the section detail screen uses "2".
        bundle1.putString("categoryid", categoryId == null ? "" : categoryId);
        bundle1.putString("specialId",specialId == null ? "931" : specialId);
        bundle1.putString("uid", uid);
        bundle1.putString(BubbleSectionDetailActivity.TYPE_KEY,"1");
        fragment1.setArguments(bundle1);

        fragments.add(fragment1);
        fragments.add(new BubbleCategoryFragment2());
        fragments.add(new BubbleCategoryFragment());

        viewPager = findViewById(R.id.bubbleMain_viewPager);
        // Keeps all three pages alive off-screen, so switching tabs does not destroy and rebuild
        // them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new BubbleFragmentAdapter(getSupportFragmentManager(),fragments));

        tabGroup = findViewById(R.id.bubbleMainTabGroup);
        rightSpaceView = findViewById(R.id.bubbleToolbar_RightSpace);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener and adapter are already set, so this check runs onCheckedChanged, which
        // selects the recommend page and sends its event.
        tabGroup.check(R.id.bubbleMainTabGroup_recommend);

        rightSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // On other tabs the button is INVISIBLE rather than GONE, so this test decides. On
                // the history tab it hands the page at that tab's position a RESULT_OK for
                // BubbleCategoryFragment.REQUEST_CODE.
                if (v.getVisibility() == View.VISIBLE) {
                    int historyPosition = BubbleTabHelper.getPositionForId(tabGroup, R.id.bubbleMainTabGroup_history);
                    fragments.get(historyPosition).onActivityResult(BubbleCategoryFragment.REQUEST_CODE, Activity.RESULT_OK, null);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        TextView titleView = findViewById(R.id.bubbleToolbar_title);
        // This local shadows the field but finds the same view id, so the icon lands on the button
        // wired above.
        ImageView rightSpaceView = findViewById(R.id.bubbleToolbar_RightSpace);
        if (titleView != null) {
            titleView.setText(titleView.getContext().getResources().getString(R.string.novel_bubble));
        }
        if (rightSpaceView != null) {
            rightSpaceView.setImageResource(R.drawable.ic_rubbish);
        }

        dispatchUid(uid);
    }

    public void dispatchUid(String uid){
        for (int i = 0; i < fragments.size(); i++){
            fragments.get(i).setUid(uid);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Re-entry guard: setCurrentItem can fire onPageSelected, which checks this tab again. The
        // equal id then ends the cycle.
        if (checkedTabId != checkedId) {
            checkedTabId = checkedId;
            int position = BubbleTabHelper.getPositionForId(tabGroup, checkedId);
            boolean isHistoryTab = checkedId == R.id.bubbleMainTabGroup_history;
            viewPager.setCurrentItem(position);
            rightSpaceView.setVisibility(isHistoryTab ? View.VISIBLE : View.INVISIBLE);

            BubbleActionDispatcher dispatcher = BubbleActionTracker.getInstance();
            if (checkedId == R.id.bubbleMainTabGroup_history) {
                dispatcher.dispatch(new BubbleActionEvent(104));
            } else if (checkedId == R.id.bubbleMainTabGroup_recommend) {
                dispatcher.dispatch(new BubbleActionEvent(102));
            } else if (checkedId == R.id.bubbleMainTabGroup_category) {
                dispatcher.dispatch(new BubbleActionEvent(103));
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position,this);
        // A page with no matching tab is ignored. Checking the tab calls back into
        // onCheckedChanged, which finds the pager already at this position.
        if (position < tabGroup.getChildCount()) {
            tabGroup.check(BubbleTabHelper.getIdForPosition(tabGroup, position));
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void onBackClick(View view){
        finish();
    }
}

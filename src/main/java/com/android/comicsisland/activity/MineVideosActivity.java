/*
 * Shows the user's video records as two swipeable pages, history at position 0 and collection at
 * position 1, with a radio group kept in step with the pager. onCreate fills the fragment list
 * before initViews builds the RecordPagerAdapter over it, so the list order fixes which page each
 * tab maps to. A page swipe goes through pageListener to selectTab, which checks the matching
 * button; a checked button goes through onCheckedChanged to setCurrentItem. The screen opens on
 * the collection tab. An analytics event is logged only when selectTab checks a tab that was not
 * already checked.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.CollectionVideosFragment;
import com.android.comicsisland.fragment.HistoryVideosFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MineVideosActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    public RelativeLayout rootLayout;

    private RadioGroup tabGroup;

    private RadioButton historyButton, collectionButton;

    /**
     * Keys accepted by selectTab; any other string leaves the tabs unchanged.
     */
    public static String HISTORY_TAB = "history";
    public static String COLLECTION_TAB = "collection";

    public ViewPager viewPager;

    /**
     * Page order: index 0 is history and index 1 is collection, matching the positions used in
     * pageListener and onCheckedChanged.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    private DatabaseHelper sessionTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_videos);
        fragments.add(new HistoryVideosFragment());
        fragments.add(new CollectionVideosFragment());
        // Gets the shared helper instance and opens it before the views and fragments are wired
        // up.
        sessionTracker = DatabaseHelper.getInstance(MineVideosActivity.this);
        sessionTracker.open();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(){
        rootLayout = (RelativeLayout)findViewById(R.id.rootView);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        tabGroup = (RadioGroup)findViewById(R.id.radioGroup);
        historyButton = (RadioButton)findViewById(R.id.btnHistory);
        collectionButton = (RadioButton)findViewById(R.id.btnCollection);

        tabGroup.setOnCheckedChangeListener(MineVideosActivity.this);
        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        adapter.setOnPageChangeListener(pageListener);
        // Checking the collection button here fires onCheckedChanged, which moves the pager to
        // page 1, so the screen starts on the collection list and logs one tab event.
        selectTab(COLLECTION_TAB);
    }

    /**
     * Maps a swiped-to page back onto its tab; positions other than 0 and 1 are ignored.
     */
    PageChangeListener pageListener = new PageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    selectTab(HISTORY_TAB);
                    break;
                case 1:
                    selectTab(COLLECTION_TAB);
                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Moves the pager to the page of the newly checked button; when the check came from a swipe,
     * the pager is already on that page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.btnHistory:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnCollection:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * The isChecked guard keeps this from re-checking a button that is already on, so the
     * analytics event is logged only when the tab really changes; for example, swiping to page 1
     * while collection is checked does nothing.
     */
    public void selectTab(String type){
        if(HISTORY_TAB.equals(type)){
            if(!historyButton.isChecked()) {
                historyButton.setChecked(true);
                //友盟统计
                MobclickAgent.onEvent(MineVideosActivity.this, "video_click", getString(R.string.tab_history));
            }
        }else if(COLLECTION_TAB.equals(type)){
            if(!collectionButton.isChecked()) {
                collectionButton.setChecked(true);
                //友盟统计
                MobclickAgent.onEvent(MineVideosActivity.this, "video_click", getString(R.string.tab_collection));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Only the first back event finishes the screen and is consumed; repeats from a held key,
        // and every other key, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ret=true;
            MineVideosActivity.this.finish();
        } else {
            ret=super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MineVideosActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MineVideosActivity.this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the back view id is acted on; any other clicked view just passes through the trace
        // calls.
        switch(v.getId()){
            case R.id.back:
                MineVideosActivity.this.finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

/*
 * Shows two record pages, put records and use records, in a ViewPager driven by a two-button
 * RadioGroup, and keeps the two in step both ways. Checking a button moves the pager to page 0 or
 * 1 in onCheckedChanged. Selecting a page, reported through the adapter's PageChangeListener,
 * calls checkTab, which checks the matching button. The "flag" extra picks the starting tab. The
 * buttons live in static fields so checkTab works without an instance, which leaves onResume and
 * onDestroy to keep them pointed at a live screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.fragment.PutRecordFragment2;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.fragment.UseRecordFragment2;
import com.android.comicsisland.listener.PageChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QuanRecordActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        PageChangeListener {

    private ImageView backButton;
    private RadioGroup mainRadioGroup;
    /**
     * Static so the static checkTab can reach them; they hold the views of the most recently
     * created or resumed instance until that instance is destroyed.
     */
    public static RadioButton putButton;
    public static RadioButton useButton;
    //viewpager的原始界面
    private ViewPager viewPager;
    public static String putTag = "pay_record_put";
    public static String useTag = "pay_record_use";
    private String flag;
    /**
     * Page order matters: index 0 is the put page and index 1 the use page, matching
     * onCheckedChanged and onPageSelected.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private long lastTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_record);
        // A missing extra becomes "1", the put tab.
        flag = getIntent().getStringExtra("flag") == null ? "1" : getIntent().getStringExtra("flag");
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        fragments.add(PutRecordFragment2.getInstance());
        fragments.add(UseRecordFragment2.getInstance());
        mainRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        putButton = (RadioButton) findViewById(R.id.bar_put);
        useButton = (RadioButton) findViewById(R.id.bar_use);
        mainRadioGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        RecordPagerAdapter bookcontentAdapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        bookcontentAdapter.setPageChangeListener(this);
        viewPager.setAdapter(bookcontentAdapter);
        // Checking a button fires onCheckedChanged, which uses viewPager, so this must stay after
        // the pager and its adapter are set. For flag "2" the put tab is checked first and then
        // the use tab, leaving page 1 showing. An empty or unknown flag stays on the put tab.
        putButton.setChecked(true);
        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case "1":
                    putButton.setChecked(true);
                    break;
                case "2":
                    useButton.setChecked(true);
                    break;
                default:
                    putButton.setChecked(true);
            }
        }
    }

    @Override
    protected void showMessage(String message, int action) {
        super.showMessage(message, action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only the views that belong to this instance, so a newer instance that has already
        // stored its own buttons keeps them.
        if (putButton != null && putButton.getContext() == this) {
            putButton = null;
        }
        if (useButton != null && useButton.getContext() == this) {
            useButton = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.bar_put) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.bar_use) {
            viewPager.setCurrentItem(1);
        }
    }

    public static void checkTab(String tag) {
        // Returns quietly when no live screen has stored its buttons.
        if (putButton == null || useButton == null) {
            return;
        }
        if (tag == putTag || tag.equals(putTag)) {
            // A button is checked only if it isn't already, so a page change that began with a
            // button press does not fire the group listener again.
            if (!putButton.isChecked())
                putButton.setChecked(true);
        } else if (tag == useTag || tag.equals(useTag)) {
            if (!useButton.isChecked())
                useButton.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            // Back is consumed here: the screen finishes and the key is not passed on.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 maps to the put tab and 1 to the use tab; any other position is ignored.
        switch (position + 1) {
            case 1:
                checkTab(putTag);
                break;
            case 2:
                checkTab(useTag);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the buttons so the static fields point at the screen now in front, since
        // another instance may have replaced them.
        putButton = (RadioButton) findViewById(R.id.bar_put);
        useButton = (RadioButton) findViewById(R.id.bar_use);
        MobclickAgent.onResume(this);
    }
}

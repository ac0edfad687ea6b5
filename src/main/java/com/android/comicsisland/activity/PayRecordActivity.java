/*
 * Shows recharge records and usage records as two pager pages, each with a radio button above it.
 * The two stay in sync both ways. Checking a button moves the pager in onCheckedChanged. Selecting
 * a page checks the matching button through selectTabByTag. The "flag" extra picks the first tab.
 * When the screen was opened from a push, finish first makes sure the main tab screen exists.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.fragment.PutRecordFragment;
import com.android.comicsisland.fragment.UseRecordFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 充值记录列表
 */
public class PayRecordActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, PageChangeListener {
    private RadioGroup radioGroup;
    /**
     * These are static so selectTabByTag can reach them. Each onCreate and onResume overwrites
     * them, so that call acts on the most recently shown screen.
     */
    public static RadioButton putRadioButton, useRadioButton;
    /**
     * These tags are the only values selectTabByTag acts on; any other tag changes nothing.
     */
    public static String putTag = "pay_record_put";
    public static String useTag = "pay_record_use";
    private ViewPager viewPager;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private long lastPressTime = 0;
    /*1充值记录，2使用记录*/
    private String flag;
    private ImageView backButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        // A missing flag becomes "1", so the empty check below fails only for an explicitly empty
        // extra.
        flag = getIntent().getStringExtra("flag") == null ? "1" : getIntent()
                .getStringExtra("flag");
        // fromPush is read later by finish to decide whether the main screen must be started.
        fromPush = getIntent().getBooleanExtra("from_push", false);

        backButton = ((ImageView) findViewById(R.id.back));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The order fixes the page indexes: 0 is recharge records and 1 is usage records, matching
        // onCheckedChanged and onPageSelected.
        fragments.add(PutRecordFragment.newInstance());
        fragments.add(UseRecordFragment.newInstance());
        radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        putRadioButton = (RadioButton) findViewById(R.id.bar_put);
        useRadioButton = (RadioButton) findViewById(R.id.bar_use);
        // The listener is set before any button is checked, and setChecked fires it; it calls
        // viewPager, so checking must wait until the pager is found and has its adapter.
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        RecordPagerAdapter adapter = new RecordPagerAdapter(
                getSupportFragmentManager(), viewPager, fragments);
        adapter.setPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // The recharge tab is checked first, then the switch may move to the usage tab; unknown
        // flag values keep the recharge tab.
        putRadioButton.setChecked(true);

        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case "1":
                    putRadioButton.setChecked(true);
                    break;
                case "2":
                    useRadioButton.setChecked(true);
                    break;
                default:
                    putRadioButton.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void handleResult(String result, int type) {
        super.handleResult(result, type);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only if they still point at this screen's buttons, so a newer
        // instance that set them in its own onResume keeps them.
        if (putRadioButton == findViewById(R.id.bar_put)) {
            putRadioButton = null;
            useRadioButton = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        if (id == R.id.bar_put) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.bar_use) {
            viewPager.setCurrentItem(1);
        }
    }

    public static void selectTabByTag(String tag) {
        // A button is set only if it is not already checked, which stops a page change that a
        // button click caused from checking the button again.
        if (tag == putTag || tag.equals(putTag)) {
            if (!putRadioButton.isChecked())
                putRadioButton.setChecked(true);
        } else if (tag == useTag || tag.equals(useTag)) {
            if (!useRadioButton.isChecked())
                useRadioButton.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The first back press finishes the screen and is consumed; repeated presses and other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Shifting by one maps page 0 to the recharge tab and page 1 to the usage tab; other
        // positions are ignored.
        switch (position + 1) {
            case 1:
                selectTabByTag(putTag);
                break;
            case 2:
                selectTabByTag(useTag);
                break;
            default:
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
        // Points the statics back at this screen's buttons each time it returns to the front.
        putRadioButton = (RadioButton) findViewById(R.id.bar_put);
        useRadioButton = (RadioButton) findViewById(R.id.bar_use);
        MobclickAgent.onResume(this);
    }

    public void openTabSelectIfNeeded() {
        if (!ActivityStackUtils.hasActivity(TabSelectActivity.class)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }

    @Override
    public void finish() {
        // From a push there may be no main screen under this one, so TabSelectActivity is started
        // unless the activity stack already has one.
        if (fromPush) {
            openTabSelectIfNeeded();
        }//从推送打开时，确保主界面存在
        super.finish();
    }
}

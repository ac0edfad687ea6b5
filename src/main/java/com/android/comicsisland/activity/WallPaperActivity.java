/*
 * Shows two wallpaper pages, history and download, in a ViewPager that a RadioGroup tab bar
 * controls. onCreate reads its ids and back-key behaviour either from a push message extra or from
 * plain intent extras. Checking a radio moves the pager, a page listener reports swipes, and a
 * String event of "3" on the EventBus switches to the download page. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.fragment.FragmentPageAdapter;
import com.android.comicsisland.fragment.WallPaperDownFragment;
import com.android.comicsisland.fragment.WallPaperHistoryFragment;
import com.android.comicsisland.listener.FragmentListener;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WallPaperActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private Button backButton;
    private TextView uploadButton;
    public ViewPager viewPager;

    private RadioGroup tabGroup;
    private RadioButton historyRadio;
    private RadioButton downRadio;
    public static String HISTORY_TAB = "history";
    public static String DOWN_TAB = "down";

    public FragmentListener presenter;
    /**
     * Page order fixes the tab mapping: index 0 is the history fragment and index 1 the download
     * fragment, matching the setCurrentItem calls in onCheckedChanged.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    String adSource;
    /**
     * These start as "3"; onCreate replaces them from the push payload or, when there is no push
     * message, from intent extras.
     */
    String communityId="3";
    String communitySectionId="3";
    /**
     * Set when the activity was opened from a push message; onKeyDown then clears the activity
     * stack and reopens the main tabs.
     */
    Boolean fromPush=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_paper);
        fragments.add(new WallPaperHistoryFragment());
        fragments.add(new WallPaperDownFragment());
		MiPushMessage message = (MiPushMessage) this.getIntent().getSerializableExtra(
				"key_message");
		if (message != null) {
			String content = message.getContent();
			if(!TextUtils.isEmpty(content)){
				try {
					// Set before parsing, so a payload that fails to parse still counts as a push
					// launch for the back key.
					fromPush=true;
					MobclickAgent.onEvent(this, "circle_new", this.getString(R.string.push_umeng_wallpaper));
					communityId=JsonUtils.getValue(content, "communityid");
					communitySectionId=JsonUtils.getValue(content, "communitysectionid");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			communityId = this.getIntent().getStringExtra("communityid");
			communitySectionId = this.getIntent().getStringExtra("communitysectionid");
		}
        adSource=getIntent().getStringExtra("ad");
        initViews();
        // Must follow initViews: it checks a radio button, whose listener then moves the pager to
        // page 0.
        selectTab(HISTORY_TAB);
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new WallPaperBackClickListener(this));
        uploadButton = (TextView)findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(new WallPaperUploadClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        historyRadio = (RadioButton) findViewById(R.id.btnHistory);
        downRadio = (RadioButton) findViewById(R.id.btnDown);

        tabGroup.setOnCheckedChangeListener(this);
        new FragmentPageAdapter(getSupportFragmentManager(), viewPager, fragments).setPageChangeListener(pageListener);
    }

    /**
     * Checks the radio button for the named tab, which fires onCheckedChanged and moves the pager;
     * unknown names do nothing, and an already checked button is left alone.
     */
    public void selectTab(String tab) {
        if (HISTORY_TAB.equals(tab)) {
            if (!historyRadio.isChecked()) {
                historyRadio.setChecked(true);
            }
        } else if (DOWN_TAB.equals(tab)) {
            if (!downRadio.isChecked()) {
                downRadio.setChecked(true);
            }
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so this listener exists when
     * initViews hands it to the page adapter.
     */
    PageChangeListener pageListener = new WallPaperPageChangeListener(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.btnHistory:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnDown:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted String; only the value "3" switches
     * to the download tab, and any other string is ignored.
     */
    public void onEventMainThread(String availableMarks) {
        if("3".equals(availableMarks)) {
            selectTab(DOWN_TAB);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Opened from a push message: go back to the main tabs
        	if(fromPush){
        		Intent tabSelect = new Intent(this, TabSelectActivity.class);
				tabSelect.putExtra("flag", "hot");
				// Closes every activity tracked by AppManager before starting the tab screen with
				// the "hot" flag, so back leads to the main tabs instead of the screen below.
				AppManager.getInstance().finishAllActivities();
				startActivity(tabSelect);
        	}
			if("MainActivity".equals(adSource)){
				Intent intent = new Intent(this, TabSelectActivity.class);
				startActivity(intent);
			}
            finish();
			// Returning true consumes the back key; other keys fall through to the default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
}

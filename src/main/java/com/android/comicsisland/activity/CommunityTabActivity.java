/*
 * Hosts two community fragments in a pager that a two-button radio group switches between. The
 * screen can be opened from a push message or from an in-app intent. onCreate reads the community
 * and section ids from the push payload or from the intent extras, builds fragments of type "1"
 * and "2", wires the views and checks the first tab; onCheckedChanged then moves the pager. While
 * alive, the activity listens on the default EventBus for string events that jump to the second
 * tab. When it was opened from a push, back returns to the home tab screen.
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
import com.android.comicsisland.fragment.CommunityFragments;
import com.android.comicsisland.fragment.FragmentPageAdapter;
import com.android.comicsisland.listener.FragmentListener;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommunityTabActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	public static String historyTab = "history";
	public static String downloadTab = "down";
	
	private Button backButton;
	private TextView uploadButton;
	public ViewPager viewPager;
	private RadioGroup tabGroup;
	
	private RadioButton historyButton;
	private RadioButton downButton;
	
	public List<Fragment> fragments = new ArrayList<Fragment>();
	
	public FragmentListener dataListener;
	
	String communityId = "";
	String communitySectionId = "";
	
	/**
	 * Set only when a push payload with non-empty content arrives; it decides whether back
	 * rebuilds the home screen.
	 */
	Boolean fromPush = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wall_paper);
		
		// A push message takes priority over the plain extras; if its content is empty, both ids
		// stay as empty strings.
		MiPushMessage message = (MiPushMessage)getIntent().getSerializableExtra("key_message");
		if (message != null) {
			String content = message.getContent();
			if (!TextUtils.isEmpty(content)) {
				// Any failure while reading the payload is printed, and the activity continues
				// with whatever ids were already set.
				try {
					fromPush = true;
					communityId = JsonUtils.getValue(content, "communityid");
					communitySectionId = JsonUtils.getValue(content, "communitysectionid");
					if (communityId.equals("2")) {
						MobclickAgent.onEvent(this, "circle_new", getString(R.string.push_umeng_tab_community2));
					}
					else if (communityId.equals("6")) {
						MobclickAgent.onEvent(this, "circle_new", getString(R.string.push_umeng_tab_community6));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			communityId = getIntent().getStringExtra("communityid");
			communitySectionId = getIntent().getStringExtra("communitysectionid");
		}
		
		// List order fixes the tab mapping: index 0 belongs to the history button and index 1 to
		// the down button.
		fragments.add(CommunityFragments.newInstance(communityId, communitySectionId, "1"));
		fragments.add(CommunityFragments.newInstance(communityId, communitySectionId, "2"));
		
		initViews();
		// Must come after initViews because the radio buttons have to be found first. Checking the
		// button fires onCheckedChanged, which shows page 0.
		selectTab(historyTab);

		EventBus.getDefault().register(this);
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new CommunityBackListener(this));
		
		uploadButton = (TextView) findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(new CommunityUploadListener(this));
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		historyButton = (RadioButton) findViewById(R.id.btnHistory);
		downButton = (RadioButton) findViewById(R.id.btnDown);
		tabGroup.setOnCheckedChangeListener(this);
		
		FragmentPageAdapter pageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), viewPager, fragments);
		pageAdapter.setPageChangeListener(pageListener);
    }
    
    /**
     * Checks a button only if it is not already checked, so an unknown tab name or a repeated call
     * changes nothing.
     */
    public void selectTab(String tab) {
    	if (historyTab.equals(tab)) {
    		if (!historyButton.isChecked()) {
    			historyButton.setChecked(true);
            }
        } else if (downloadTab.equals(tab)) {
        	if (!downButton.isChecked()) {
        		downButton.setChecked(true);
            }
        }
    }
    
    /**
     * The field initializer runs when the object is constructed, so the listener already exists
     * when onCreate passes it to the page adapter.
     */
    PageChangeListener pageListener = new CommunityPageListener(this);
    
	/* RadioGroup定制监听 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btnHistory:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btnDown:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the subscription made at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(String message) {
		// Messages "3" and "4" both switch to the second tab; every other string is ignored.
		if ("3".equals(message) || "4".equals(message)) {
			selectTab(downloadTab);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened from a push, every tracked activity is finished and the tab screen is
			// started with flag "hot" before this one closes. Otherwise back just closes this
			// screen.
			if (fromPush) {
				//返回首页
				Intent intent = new Intent(CommunityTabActivity.this,TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishAllActivities();
				startActivity(intent);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Shows one topic: a header with host name, badge, brief text and a host action button, above two
 * fragment tabs in a ViewPager. onCreate reads the topic id and title either from a push message's
 * JSON content or from plain intent extras. initViews then binds the header and sends a detail
 * request. A RadioGroup and the pager drive each other: checking a tab moves the pager, and
 * selecting a page checks the matching tab. The brief folds to two lines with an ellipsis and
 * expands on demand.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.comicsisland.fragment.TopicTabFactory;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.view.CompeteDialog;
import com.android.comicsisland.view.MarqueeText;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The flags hasHost and isOwner decide which host controls bindTopicInfo shows and which screen
 * the host button opens in onClick.
 */
@NBSInstrumented
public class WeiboTopicDetailActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, PageChangeListener {

	private ImageView backButton;
	private MarqueeText titleText;
	private TextView postTopicButton;
	private Intent intent;

	private ImageView topicImage;
	private TextView hostName;
	private TextView hostBadge;
	private TextView hostActionButton;
	private TextView briefText;
	private TextView unfoldButton;
	private TextView unfoldButton_placeholder;

	private DisplayImageOptions imageOptions;
	private RadioGroup tabGroup;

	private CompeteDialog competeDialog;

	/**
	 * Set to true at the start of every onResume, before the superclass runs; onPause does not
	 * clear it.
	 */
	public boolean resumed;
	/**
	 * Both default to true, so as created the header takes the owner branch with the manage
	 * action; together they select one of three states in bindTopicInfo and onClick.
	 */
	public boolean isOwner = true;
	public boolean hasHost = true;
	/**
	 * True while the brief is limited to two lines; it sets the toggle's label and picks which
	 * branch the toggle click takes.
	 */
	private boolean briefCollapsed = true;

	public String userId;
	/**
	 * These defaults are kept when a push message arrives with empty content, so the title replace
	 * in onCreate still has a string.
	 */
	public String topicId = "";
	public String topicType = "";
	public String topicTitle = "";

	public static final String TAB_RECENT = "recent";
	public static final String TAB_CREAM = "cream";

	public boolean refreshPending = false;

	/**
	 * Set only when the topic came from a push message.
	 */
	private Boolean fromPush = false;

	public ViewPager viewPager;
	public RecordPagerAdapter pagerAdapter;
	public List<Fragment> fragments = new ArrayList<Fragment>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_topic_detail);

		imageOptions = new ImageOptionsBuilder().build(R.color.whites);

    // A push launch carries a MiPushMessage under this key, and its content is a JSON string with
    // topicid and title fields; without it, the same two values come from ordinary string extras.
    Object serializableExtra = getIntent().getSerializableExtra("key_message");
		if (serializableExtra != null) {
        MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        String miResponse = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miResponse)) {
			try {
				fromPush = true;
				topicId = JsonUtils.getString(miResponse, "topicid");
				topicTitle = JsonUtils.getString(miResponse, "title");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}else{
			topicId = getIntent().getStringExtra("topicid");
			topicTitle = getIntent().getStringExtra("title");
		}
		// Hash marks are stripped, so a title such as #Cosplay# shows as Cosplay.
		topicTitle = topicTitle.replaceAll("#","");
		// A missing type extra falls back to the string 4.
		topicType = getIntent().getStringExtra("type")==null?"4":getIntent().getStringExtra("type");
		// Must run before initViews, because the detail request there reads userId.
		readUserId();
		initViews();

		// Page 0 and page 1 line up with the recent and cream buttons in onCheckedChanged and
		// onPageSelected.
		fragments.add(new TopicTabFactory().create(0));
		fragments.add(new TopicTabFactory().create(1));

		tabGroup = (RadioGroup)findViewById(R.id.id_stickynavlayout_indicator);
		recentButton = (RadioButton)findViewById(R.id.recent);
		creamButton = (RadioButton)findViewById(R.id.cream);
		tabGroup.setOnCheckedChangeListener(this);

		// The radio buttons are assigned before the pager gets its listener and adapter, because
		// page events reach selectTab, which dereferences recentButton and creamButton.
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
		pagerAdapter.setPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
	}

	private void readUserId() {
		userId = getIntent().getStringExtra("userid");
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.left_top);
		backButton.setOnClickListener(this);
		titleText = (MarqueeText) findViewById(R.id.center_top);
		titleText.setText(topicTitle);

		postTopicButton= (TextView) findViewById(R.id.post_topic);
		postTopicButton.setOnClickListener(this);

		topicImage = (ImageView) findViewById(R.id.topic_image);
		hostName = (TextView) findViewById(R.id.topic_host);
		hostBadge = (TextView) findViewById(R.id.topic_host_v);
		hostActionButton = (TextView) findViewById(R.id.topic_host_right);
		briefText = (TextView) findViewById(R.id.topic_brief);

		unfoldButton = (TextView) findViewById(R.id.unfold_retract);
		unfoldButton.setOnClickListener(this);

		// bindTopicInfo appends text instead of setting it, so a second call would duplicate the
		// host name and brief.
		bindTopicInfo();
		requestTopicDetail();
		
	}

	/**
	 * Runs on every focus gain, so each gain sets the button label to match the current fold state.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//绘制结束后，根据行数判断是否显示展开收起按钮
		if (briefText.getLineCount() > 2) {
			unfoldButton.setVisibility(View.VISIBLE);
			unfoldButton.setText(briefCollapsed ? "展开" : "收起");
		} else {
			unfoldButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定界面话题信息
	 */
	private void bindTopicInfo() {
		// Three cases: with no host it offers the apply action, an owner gets the manage action,
		// and anyone else gets the compete action; the last two show the same name, badge and
		// brief.
		if (!hasHost) {
			hostName.append("暂无主持人");
			hostActionButton.setText("我要当岛主");
			hostActionButton.setOnClickListener(this);
			briefText.append("暂无简介");
		} else {
			if (isOwner) {
				hostName.append(AppConfig.userInfo.screenname);
				hostBadge.setText("COSer");
				hostActionButton.setText("管理");
				hostActionButton.setOnClickListener(this);
				briefText.append("瑞典诺坎普人听过的歌");
			} else {
				hostName.append(AppConfig.userInfo.screenname);
				hostBadge.setText("COSer");
				hostActionButton.setText("竞争");
				hostActionButton.setOnClickListener(this);
				briefText.append("瑞典诺坎普人听过的歌");
			}
		}
	}

	/**
	 * 请求服务器，获取信息
	 */
	private void requestTopicDetail() {
		// With no network it returns without sending anything or telling the user.
		if (!CommonUtils.isNetworkAvailable(WeiboTopicDetailActivity.this)) {
			return;
		}
		// requestParamList is inherited state and is cleared before this request is built.
		requestParamList.clear();
		JSONObject paramJson = new JSONObject();
		try {
			// The id field carries the userid intent extra read by readUserId, and the userid
			// field carries the logged-in user's uid.
			paramJson.put("id", userId);
			paramJson.put("userid", AppConfig.userInfo.uid);
			startRequest(AppConfig.serverUrl + AppConfig.topicInfoPath, paramJson.toString(), true, 4);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	@Override
	protected void loadData(String methodName,final int msgId) {
		super.loadData(methodName, msgId);
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
        super.onRestart();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		 
		// Only the first back event finishes directly; auto-repeat events from a held key fall
		// through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) 
				&& event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);;
		switch (v.getId()) {
		case R.id.left_top:
			finish();
			break;

		case R.id.post_topic:
			openBlogSend();
			break;

		case R.id.topic_host_right:
			// With no host, the label decides the screen: while it reads 我要当岛主 the apply screen
			// opens with the topic title; this click then sets it to 已提交申请, so any later click
			// opens the receipt screen instead.
			if (!hasHost) {
				if (TextUtils.equals("我要当岛主", hostActionButton.getText().toString())) {
					intent = new Intent(this, ApplyTopicHostActivity.class);
					intent.putExtra("topicName", titleText.getText().toString());
					startActivity(intent);
				} else {
					intent = new Intent(this, ApplyTopicHostReceiptActivity.class);
					startActivity(intent);
				}
				hostActionButton.setText("已提交申请");
			} else {
				if (isOwner) {
					intent = new Intent(this, WeiboTopicEditActivity.class);
					intent.putExtra("topicName", titleText.getText().toString());
					startActivity(intent);
				} else {
					showCompeteDialog();
				}
			}
			break;

		case R.id.unfold_retract:
			// Expanding clears the ellipsis and passes false to setSingleLine, which lifts the
			// line limit; collapsing brings back the two-line limit with an end ellipsis, the same
			// two lines onWindowFocusChanged tests.
			if (briefCollapsed) {
				briefCollapsed = false;
				
				briefText.setEllipsize(null);
				briefText.setSingleLine(briefCollapsed);

				unfoldButton.setText("收起");
			} else {
				briefCollapsed = true;
				briefText.setMaxLines(2);
				briefText.setEllipsize(TruncateAt.END);
				unfoldButton.setText("展开");
			}
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();;
	}

	private void openBlogSend() {
		intent = new Intent(this, BlogNoticeSendActivity.class);
		intent.putExtra("FromTopic", topicTitle);
		startActivity(intent);
	}

	/**
	 * 使用代码模拟点击，切换tab
	 */
	public void selectTab(String tab) {
		// A switch on a String compares with equals, so any value other than the two constants
		// does nothing.
		switch (tab) {
		case TAB_RECENT:
			// Checking a button fires onCheckedChanged, which moves the pager to the same index;
			// the isChecked guard skips that when the tab already matches.
			if (!recentButton.isChecked()) {
				recentButton.setChecked(true);
			}
			break;
		case TAB_CREAM:
			if (!creamButton.isChecked()) {
				creamButton.setChecked(true);
			}
			break;

		default:
			break;
		}
	}

	private void showCompeteDialog() {
		// Each call builds a new dialog and keeps it in the field so both anonymous listeners can
		// dismiss it; confirm dismisses and then opens the host receipt screen, cancel only
		// dismisses.
		competeDialog = new CompeteDialog(this, getString(R.string.compete_host_tips), new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);;
				intent = new Intent(WeiboTopicDetailActivity.this, ApplyTopicHostReceiptActivity.class);
				competeDialog.dismiss();
				startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();;
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);;
				competeDialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();;
			}
		});
		competeDialog.show();
	}
	/**
	 * Assigned in onCreate after initViews; selectTab dereferences both, so it must not run before
	 * then.
	 */
	public RadioButton recentButton;
	public RadioButton creamButton;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 and 1 map to the two tabs; any other position is ignored.
		switch (position) {
		case 0:
			selectTab(TAB_RECENT);
			break;
		case 1:
			selectTab(TAB_CREAM);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The reverse of onPageSelected: tab ids map back to pages 0 and 1.
		switch (checkedId) {
		case R.id.recent:
			viewPager.setCurrentItem(0);
			break;
		case R.id.cream:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	

}

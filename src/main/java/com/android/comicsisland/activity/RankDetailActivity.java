/*
 * Shows a user's level page: avatar, level badge, upgrade progress bar, a grid of level privileges
 * and a list of daily and one-time experience tasks with action buttons. Each onResume zeroes the
 * experience totals and posts the user id to the rank endpoint. onDataResult with flag 0 parses
 * code, info, exptimes and rolelist into string fields, passes filtered roles to PrivilegeAdapter
 * and calls updateViews. updateViews clamps task counts, records per-user dates in SpUtils and
 * binds task rows through bindIncludeItems, which also sums the experience totals shown at the
 * top. A sign-in button sends a request with flag 1, and handleCheckResult turns its reply into a
 * toast or a reward dialog.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CheckResultDialog;
import com.android.comicsisland.view.GetDaodanDialog;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RankDetailActivity extends BaseActivity{

	/**
	 * Loading placeholder for the avatar that initViews loads from headUrl.
	 */
	private DisplayImageOptions listActivityImageOptions;
	private DisplayImageOptions mOptions;
	//数据请求获取
	private String userLevel,signTimes, blogTimes, readTimes, shareTimes,fullInfoTask,followTask;
	private String userId,headUrl,nextLevelExp,nextLevel,expValue;
	private ImageView headImage,levelImage;
	private TextView upgradeProgressText,empiricalProgressBar,currentLevelText,nextLevelText;

	private MyGridView privilegeGrid;
	private PrivilegeAdapter privilegeAdapter;

	/**
	 * Request tags: requestData receives one of these as its last argument and onDataResult gets
	 * it back as flag, which picks the rank-data branch or the sign-in branch.
	 */
	private final int typeCheck = 1,typeLoad = 0;

	private TextView todayTotalText,todayGetText;

	/**
	 * Running sums built up by every bindIncludeItems call for one response; onResume resets them
	 * to 0 before each reload so that returning to the page does not add the same tasks twice.
	 */
	private int totalEmpiricalValue = 0;
	private int todayEmpiricalValue = 0;
	/**
	 * Width of the progress track, captured the first time updateViews sees a positive width. It
	 * is cached because the bar's own width is then shrunk to the progress fraction, so reading
	 * getWidth again later would return the shrunken value.
	 */
	private int progressBarFullWidth = 0;

	/**
	 * Replaced by the parsed rolelist on each rank response that carries one.
	 */
	private List<RoleBean> roleList = new ArrayList<RoleBean>();
	/**
	 * The three role names kept from rolelist for the privilege grid; getView matches the same
	 * constants to pick the lv2, lv3 and lv4 icons.
	 */
	private static final String roleNameFirst = "\u81ea\u5b9a\u4e49\u5934\u50cf";
	private static final String roleNameSecond = "\u56de\u5e16\u5e26\u56fe";
	private static final String roleNameThird = "\u9ad8\u6e05\u6f2b\u753b";

	//任务根布局,图标,标题,次数说明,按钮文字
	private int[] includeIds = {R.id.include_sign_in,R.id.include_post,
			R.id.include_reader, R.id.include_share};

	/**
	 * These arrays are parallel by index for the four daily tasks, in the order sign-in, post,
	 * read, share; updateViews builds its counts and points in the same order.
	 */
	private int[] iconResIds = {R.drawable.sign, R.drawable.post,
			R.drawable.reader, R.drawable.share};

	private int[] titleResIds = {R.string.sign_in_everyday, R.string.post_everyday,
			R.string.read_everyday, R.string.share_everyday};

	/**
	 * Sign-in uses 0 because bindIncludeItems hides the count views on every row except post, read
	 * and share, so its label is never read.
	 */
	private int[] countLabelResIds = {0, R.string.mission_term,
			R.string.mission_chapter, R.string.mission_term_content};

	private int[] buttonTextResIds = {R.string.goto_sign_in, R.string.completed,
			R.string.goto_read, R.string.goto_share};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_detail);
		// The two option sets differ only in their placeholder drawable.
		listActivityImageOptions = new ImageOptionsBuilder().setLoadingImage(R.drawable.log_icon_normal);
		mOptions = new ImageOptionsBuilder().setLoadingImage(R.drawable.lv2_on);
		readIntentExtras();//获取用户ID和用户头像
		initViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		userId = intent.getStringExtra("userid");
		headUrl = intent.getStringExtra("headurl");
	}

	/**
	 * Only finds views and attaches the empty privilege adapter; texts and task rows stay unbound
	 * until the first rank response reaches updateViews.
	 */
	private void initViews() {
		headImage = (ImageView)findViewById(R.id.head);
		imageLoader.displayImage(headUrl, headImage, listActivityImageOptions, null);
		levelImage = (ImageView)findViewById(R.id.level);
		upgradeProgressText = (TextView)findViewById(R.id.upgrade_progress);
		empiricalProgressBar = (TextView)findViewById(R.id.empirical_value_progress_bar);
		currentLevelText = (TextView)findViewById(R.id.level_current);
		nextLevelText = (TextView)findViewById(R.id.level_next);

		//等级特权
		privilegeGrid = (MyGridView)findViewById(R.id.gv_privilege);
		privilegeAdapter = new PrivilegeAdapter();
		privilegeGrid.setAdapter(privilegeAdapter);
		privilegeGrid.setFocusable(false);
		//今日总经验
		todayTotalText = (TextView)findViewById(R.id.today_total_empirical_value);
		todayGetText = (TextView)findViewById(R.id.today_get_empirical_value);
	}

	/**
	 * Sign-in uses the logged-in uid from AppConfig, not the userId extra. With no uid it opens
	 * LoginActivity and sends nothing, and with no network it does nothing at all.
	 */
	private void requestSignIn() {
		if(TextUtils.isEmpty(AppConfig.userInfo.uid)){
			Intent intent = new Intent(RankDetailActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		if(CommonUtils.isNetworkConnected(RankDetailActivity.this)){
			JSONObject json = new JSONObject();
			try {
				json.put("userid",Integer.parseInt(AppConfig.userInfo.uid));
				// Flag 1 routes the reply to handleCheckResult.
				requestData(AppConfig.signInUrl, json.toString(), true, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from onResume, so the data is reloaded each time the page returns to the foreground;
	 * offline it sends nothing and the views keep their previous values.
	 */
	public void loadRankData(){
		if(CommonUtils.isNetworkConnected(RankDetailActivity.this)){
			requestParams.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("userid",userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Flag 0, typeLoad, routes the reply to the parsing branch of onDataResult.
				requestData(AppConfig.baseUrl+AppConfig.rankUrl, json.toString(), false, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDataResult(String result, int flag) {
		// An empty reply shows the server-error toast for either request. For flag 0 a non-200
		// code also shows it, while a 200 reply with a blank info changes nothing. Any exception
		// thrown while parsing or binding, including number parsing inside updateViews, is printed
		// here and stops the remaining steps.
		super.onDataResult(result,flag);
		if(TextUtils.isEmpty(result)){
			showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
		}else{
			try{
				if(flag==typeLoad){
					if(("200").equals(CommonUtils.getJsonValue(result,"code"))){
						String info = CommonUtils.getJsonValue(result,"info");
						if(!CommonUtils.isBlank(info)){
							userLevel = CommonUtils.getJsonValue(info,"level");
							String expTimes = CommonUtils.getJsonValue(info,"exptimes");
							// If exptimes is missing, the six count fields keep their earlier
							// values (null on the first load), and parseCount turns null into 0.
							if(!CommonUtils.isBlank(expTimes)){
								signTimes = CommonUtils.getJsonValue(expTimes,"signtimes");
								blogTimes = CommonUtils.getJsonValue(expTimes,"blogtimes");
								readTimes = CommonUtils.getJsonValue(expTimes,"readtimes");
								shareTimes = CommonUtils.getJsonValue(expTimes,"sharetimes");
								fullInfoTask = CommonUtils.getJsonValue(expTimes,"fullinfotask");
								followTask = CommonUtils.getJsonValue(expTimes,"followtask");
							}
							String roleListData = CommonUtils.getJsonValue(info, "rolelist");
							if(!CommonUtils.isBlank(roleListData)){
								roleList = JsonUtils.fromJson(roleListData, new TypeToken<ArrayList<RoleBean>>() {
								}.getType());
								// Only roles whose name equals one of the three constants are
								// kept, in server order; duplicates are all kept.
								int roleSize = roleList.size();
								List<RoleBean> roles = new ArrayList<RoleBean>();
								for (int i=0; i<roleSize; i++) {
									RoleBean bean = roleList.get(i);
									if(roleNameFirst.equals(bean.name)){
										roles.add(bean);
									} else if(roleNameSecond.equals(bean.name)){
										roles.add(bean);
									} else if(roleNameThird.equals(bean.name)){
										roles.add(bean);
									}
								}
								privilegeAdapter.setRoles(roles);
								// The level string is parsed here, so a non-numeric level ends
								// this branch before updateViews runs.
								privilegeAdapter.setType(Integer.parseInt(userLevel));
								privilegeAdapter.notifyDataSetChanged();
							}
							nextLevelExp=CommonUtils.getJsonValue(info,"nextlevelexp");
							nextLevel=CommonUtils.getJsonValue(info,"nextlevel");
							expValue=CommonUtils.getJsonValue(info,"expvalue");
							// updateViews reads every field set above, so it has to run after
							// them.
							updateViews();
						}
					}else{
						showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
					}
				}else if(1==flag){//签到返回
					handleCheckResult(result);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a 200 reply is handled; any other code shows nothing. A present of -2, -1 or 0 gives a
	 * toast, and the -2 toast appends the value. Any other present value opens CheckResultDialog;
	 * tapping its button closes it, opens GetDaodanDialog with present and days, and posts
	 * "check_success" on the default EventBus.
	 */
	private void handleCheckResult(String result) {
		if(("200").equals(CommonUtils.getJsonValue(result,"code"))){
			String info = CommonUtils.getJsonValue(result,"info");
			final String present = CommonUtils.getJsonValue(info,"present");
			final String days = CommonUtils.getJsonValue(info,"days");
			switch (present){
				case "-2":
					ToastUtils.show(RankDetailActivity.this, getString(R.string.check_fail)+present);
					break;
				case "-1":
					ToastUtils.show(RankDetailActivity.this, getString(R.string.check_alread));
					break;
				case "0":
					ToastUtils.show(RankDetailActivity.this, getString(R.string.check_unluck));
					break;
				default:
					//弹框
					final CheckResultDialog dialog = new CheckResultDialog(this);
					dialog.setOnCheckClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new GetDaodanDialog(RankDetailActivity.this, present, days).show();
							EventBus.getDefault().post("check_success");
						}
					});
					dialog.show();
					break;
			}
		}
	}

	/**
	 * Binds one task row per index, so every array must be at least as long as incIds. Each row
	 * adds points × today's count to todayEmpiricalValue and points × allowed count to
	 * totalEmpiricalValue, and the two header texts are rewritten at the end. With all four daily
	 * tasks at their maximum, both sums gain 5×1 + 2×2 + 2×1 + 5×1 = 16.
	 */
	private void bindIncludeItems(int[] incIds, int[] iconIds, int[] titleIds, int[] todayCounts, int[] totalCounts, int[] labelIds, int[] pointsIds, int[] buttonTextIds){
		int taskCount = incIds.length;
		View view;
		for(int index = 0; index < taskCount; index++){
			view = findViewById(incIds[index]);//根布局

			//经验值
			todayEmpiricalValue += pointsIds[index]*todayCounts[index];
			totalEmpiricalValue += pointsIds[index]*totalCounts[index];

			ImageView box = (ImageView) view.findViewById(R.id._view_IV);
			TextView tlt = (TextView) view.findViewById(R.id.empirical_value_count_left);
			TextView todayCount = (TextView) view.findViewById(R.id.empirical_value_count);
			TextView total = (TextView) view.findViewById(R.id.total_empirical_value_count_left);
			TextView totalCount = (TextView) view.findViewById(R.id.total_empirical_value_count);
			TextView count = (TextView) view.findViewById(R.id.total_empirical_value_count_right);
			TextView todayGain = (TextView) view.findViewById(R.id.add_empirical_value);//可获得经验
			TextView btn = (TextView) view.findViewById(R.id._tv_btn);
			// The one-time profile task is worth 20 × 1, so a product of 20 means it is done. The
			// row is then hidden, its points are taken back out of both sums, and the stored date
			// for this uid is moved to today if it is not already today; otherwise the row is made
			// visible.
			if(incIds[index] == R.id.include_improve){
				if(pointsIds[index]*todayCounts[index]==20){
					view.setVisibility(View.GONE);
					todayEmpiricalValue -= pointsIds[index]*todayCounts[index];
					totalEmpiricalValue -= pointsIds[index]*totalCounts[index];
					String date=SpUtils.get(this,"isImprove_time",AppConfig.userInfo.uid,"");
					if(CommonUtils.isDateNotToday(date)){
						SpUtils.put(this,"isImprove_time",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
					}
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}
			// Same rule for the follow task, whose product is 5 × 1 when it is done.
			if(incIds[index] == R.id.include_concern){
				if(pointsIds[index]*todayCounts[index]==5){
					view.setVisibility(View.GONE);
					todayEmpiricalValue -= pointsIds[index]*todayCounts[index];
					totalEmpiricalValue -= pointsIds[index]*totalCounts[index];
					String date=SpUtils.get(this,"isConcern_time",AppConfig.userInfo.uid,"");
					if(CommonUtils.isDateNotToday(date)){
						SpUtils.put(this,"isConcern_time",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
					}
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}
			box.setImageResource(iconIds[index]);
			tlt.setText(getString(titleIds[index]));
			// Only post, read and share show today/total counts with a unit label; every other row
			// hides those four views.
			if(incIds[index] == R.id.include_post || incIds[index] == R.id.include_reader || incIds[index] == R.id.include_share){
				todayCount.setText(todayCounts[index]+"");
				totalCount.setText(totalCounts[index]+"");
				count.setText(getString(labelIds[index]));
			}else{
				todayCount.setVisibility(View.GONE);
				total.setVisibility(View.GONE);
				totalCount.setVisibility(View.GONE);
				count.setVisibility(View.GONE);
			}

			// Shows the most experience the task can give, points × allowed count; the post row
			// shows 2×2 = 4.
			todayGain.setText((pointsIds[index]*totalCounts[index])+"");
			// An unfinished task gets the active button with its own text and a click action; a
			// finished one gets the completed style, and its listener is cleared.
			if(todayCounts[index] < totalCounts[index]){
				//设置按钮背景与文字
				btn.setBackgroundResource(R.drawable.integral_normal);
				btn.setText(getString(buttonTextIds[index]));
				btn.setTextColor(0xFFE7370C);
				// Captured so that the listener can switch on the row's include id.
				final View itemView = view;
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (itemView.getId()) {
						case R.id.include_sign_in:
							// The sign-in button switches to the completed look before the request
							// is sent, whatever the reply turns out to be.
							v.setBackgroundResource(R.drawable.integral_selected);
							((TextView)v).setText(getString(R.string.completed));
							((TextView)v).setTextColor(0xFFFFFFFF);
							requestSignIn();
							break;
						case R.id.include_post:
							Intent intent = new Intent(RankDetailActivity.this,BlogNoticeSendActivity.class);
							startActivity(intent);
							break;
						// Reading and sharing both select the reading tab, post "animator" on
						// EventBus and close this page.
						case R.id.include_reader:
						case R.id.include_share:
							TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_READ);
							EventBus.getDefault().post("animator");
							RankDetailActivity.this.finish();
							break;
							case R.id.include_improve:
								Intent intent1 = new Intent(RankDetailActivity.this,LogoutActivity.class);
								startActivity(intent1);
								RankDetailActivity.this.finish();
								break;
							case R.id.include_concern:
								TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_FOLLOW);
								RankDetailActivity.this.finish();
								break;
						default:
							break;
						}
					}
				});
			}else{
				btn.setBackgroundResource(R.drawable.integral_selected);
				btn.setText(getString(R.string.completed));
				btn.setTextColor(0xFFFFFFFF);
				btn.setOnClickListener(null);
			}
		}
		todayGetText.setText(todayEmpiricalValue+"");
		todayTotalText.setText(totalEmpiricalValue+"");
	}

	public void onClick(View v){
		finish();
	}
	//对UI进行设置
	private void updateViews() {
		//升级进度
		if(!TextUtils.isEmpty(expValue)&&!TextUtils.isEmpty(nextLevelExp)){
			// Both values are parsed as ints, so non-numeric text throws into the catch in
			// onDataResult.
			upgradeProgressText.setText(getString(R.string.upgrade_progress)+expValue+"/"+nextLevelExp);
			// For example, 30/120 = 0.25 sets the bar to a quarter of its full width. Because
			// of the *1.0 this is double division, so a nextLevelExp of 0 gives Infinity rather
			// than an exception, and the full bar is used.
			double progress = Integer.parseInt(expValue)/(Integer.parseInt(nextLevelExp)*1.0);
			// A ratio of 1 or more keeps the bar's current width and only swaps in the full-bar
			// drawable.
			if(progress<1){
				empiricalProgressBar.setBackgroundResource(R.drawable.shape_level_progress_bar);
				android.view.ViewGroup.LayoutParams layoutParams = empiricalProgressBar.getLayoutParams();
				if(progressBarFullWidth<=0){
					progressBarFullWidth = empiricalProgressBar.getWidth();
				}
				layoutParams.width = (int)(progress*progressBarFullWidth);
				empiricalProgressBar.setLayoutParams(layoutParams);
			}else{
				empiricalProgressBar.setBackgroundResource(R.drawable.shape_level_progress_total_bar);
			}
		}
		if(!TextUtils.isEmpty(userLevel)){
			currentLevelText.setText(getString(R.string.lv)+userLevel+" ");
			// Level "10" or a missing nextlevel shows MAX. Otherwise the next label is the current
			// level plus one, not the nextlevel value itself; for example, "3" shows LV4.
			if(!TextUtils.isEmpty(nextLevel)&&!"10".equals(userLevel)){
				nextLevelText.setText(getString(R.string.lv)+(Integer.parseInt(userLevel)+1)+" ");
			}else{
				nextLevelText.setText(getString(R.string.lv)+"MAX "); //说明会员等级已满
			}
		}

		setLevelImage(levelImage,userLevel);

		//每日任务
		int continueCheckCount = parseCount(signTimes,0,1);
		// Counts are capped at what each task allows: sign-in, read and share at 1, posts at 2.
		// For example, a blogtimes of "5" becomes 2, so the post row reads 2 of 2 and shows as
		// completed.
		int commentCount = parseCount(blogTimes,0,2);
		int readCount = parseCount(readTimes,0,1);
		int shareCount = parseCount(shareTimes,0,1);
		// When a once-a-day task is done, today's date is stored for this uid under that task's
		// key, unless today is already stored.
		if(continueCheckCount==1){
			String date=SpUtils.get(this,"sign_in_date",AppConfig.userInfo.uid,"");
			if(CommonUtils.isDateNotToday(date)){
				SpUtils.put(this,"sign_in_date",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
			}
		}
		if(readCount==1){
			String date=SpUtils.get(this,"read_date",AppConfig.userInfo.uid,"");
			if(CommonUtils.isDateNotToday(date)){
				SpUtils.put(this,"read_date",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
			}
		}
		if(shareCount==1){
			String date=SpUtils.get(this,"share_date",AppConfig.userInfo.uid,"");
			if(CommonUtils.isDateNotToday(date)){
				SpUtils.put(this,"share_date",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
			}
		}
		// Index order matches includeIds: sign-in, post, read, share, worth 5, 2, 2 and 5 points
		// each.
		int [] todayCounts = {continueCheckCount,commentCount,readCount,shareCount};
		int [] totalCounts = {1,2,1,1};
		int [] pointsIds = {5,2,2,5};
		bindIncludeItems(includeIds, iconResIds, titleResIds, todayCounts, totalCounts, countLabelResIds,pointsIds, buttonTextResIds);

		//日常任务
		int improveCount = parseCount(fullInfoTask,0,1);
		// One-time tasks are also capped at 1.
		int concernCount = parseCount(followTask,0,1);
		// The first time a completion is seen for this uid, the date and a status flag are stored;
		// the flag keeps later loads from overwriting that date.
		if(improveCount==1&&!SpUtils.get(this,"isImprove_status",AppConfig.userInfo.uid,false)){
			SpUtils.put(this,"isImprove_time",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
			SpUtils.put(this,"isImprove_status",AppConfig.userInfo.uid,true);
		}
		if(concernCount==1&&!SpUtils.get(this,"isConcern_status",AppConfig.userInfo.uid,false)){
			SpUtils.put(this,"isConcern_time",AppConfig.userInfo.uid,CommonUtils.getTodayDate());
			SpUtils.put(this,"isConcern_status",AppConfig.userInfo.uid,true);
		}
		// The profile row is bound when the task is not done or its stored date is not today; when
		// it is bound as done, bindIncludeItems hides it and moves the date to today. When the
		// task is done and the date is today, the row is not bound at all and keeps whatever
		// visibility it already has.
		if(improveCount==0||CommonUtils.isDateNotToday(SpUtils.get(this,"isImprove_time",AppConfig.userInfo.uid,""))){
			// The count label 0 is never read, because this row hides its count views.
			showSingleItem(R.id.include_improve, R.drawable.edit_data, R.string.improve_once,R.string.goto_improve, 0, improveCount, 1, 20);
		}
		if(concernCount==0||CommonUtils.isDateNotToday(SpUtils.get(this,"isConcern_time",AppConfig.userInfo.uid,""))){
			showSingleItem(R.id.include_concern, R.drawable.attention, R.string.concern_once,R.string.goto_concern, 0, concernCount, 1, 5);
		}

	}

	/**
	 * Wraps one task's values in single-element arrays so that bindIncludeItems binds it like the
	 * daily rows and adds it to the same running sums.
	 */
	private void showSingleItem(int incId, int iconResId, int titleResId, int buttonTextResId,  int countLabelResId, int todayCount, int totalCount, int pointsId){
		int[] todayCounts = {todayCount};
		int[] totalCounts = {totalCount};
		int[] pointsIds = {pointsId};
		int[] countLabelResIds = {countLabelResId};
		int[] incIds = {incId};
		int[] iconResIds = {iconResId};
		int[] titleResIds = {titleResId};
		int[] buttonTextResIds = {buttonTextResId};
		bindIncludeItems(incIds, iconResIds, titleResIds, todayCounts, totalCounts, countLabelResIds, pointsIds, buttonTextResIds);
	}

	// 解析次数，空串取默认值，且不超过上限
	private int parseCount(String value,int defaultValue,int maxCount){
		// Values above maxCount are capped, so ("3", 0, 1) returns 1. Empty or null returns
		// defaultValue, a negative value passes through unchanged, and non-numeric text throws
		// NumberFormatException to the caller.
		int date = defaultValue;
		if(!TextUtils.isEmpty(value)){
			date = Integer.parseInt(value)<maxCount?Integer.parseInt(value):maxCount;
		}
		return date;
	}

	//拼接特权
	class PrivilegeAdapter extends BaseAdapter {

		/**
		 * Starts empty so that the grid shows no cells before the first response.
		 */
		private List<RoleBean> roles = new ArrayList<RoleBean>();

		private int count,type;

		public void setType(int type){
			this.type = type;
		}

		/**
		 * Keeps the caller's list itself rather than a copy.
		 */
		public void setRoles(List<RoleBean> roles) {
			this.roles = roles;
			count = roles.size();
		}

		@Override
		public int getCount() {
			return roles!=null?roles.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			return position >= this.getCount() ? null : this.roles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoleBean bean = roles.get(position);
			PrivilegeHolder holder;
			if(convertView==null){
				holder = new PrivilegeHolder();
				convertView = View.inflate(RankDetailActivity.this, R.layout.cgy_rank_circle, null);
				holder.privilegeImage = (ImageView) convertView.findViewById(R.id.privilege_image);	// 等级激活后的icon
				holder.shadeLayout = (LinearLayout) convertView.findViewById(R.id.privilege_lay_shade);
				holder.levelText = (TextView) convertView.findViewById(R.id.privilege_lv_text);	// 等级未激活时显示的LV字样
				holder.newSignIcon = (ImageView) convertView.findViewById(R.id.new_sign);
				holder.nameText = (TextView) convertView.findViewById(R.id.privilege_gridview_name);
				convertView.setTag(holder);
			}else{
				holder = (PrivilegeHolder) convertView.getTag();
			}
			android.view.ViewGroup.LayoutParams layoutParams = holder.privilegeImage.getLayoutParams();
			layoutParams.width = (screenWidth-DensityUtils.dpToPx(RankDetailActivity.this, 60.0F))/3;
			layoutParams.height = (screenWidth-DensityUtils.dpToPx(RankDetailActivity.this, 60.0F))/3;
			holder.privilegeImage.setLayoutParams(layoutParams);
			if(roleNameFirst.equals(bean.name)){
				holder.privilegeImage.setImageResource(R.drawable.lv2_on);
			} else if(roleNameSecond.equals(bean.name)){
				holder.privilegeImage.setImageResource(R.drawable.lv3_on);
			} else if(roleNameThird.equals(bean.name)){
				holder.privilegeImage.setImageResource(R.drawable.lv4_on);
			}
			if(("0").equals(bean.own)){
				holder.shadeLayout.setVisibility(View.VISIBLE);
				holder.levelText.setVisibility(View.VISIBLE);
				holder.levelText.setText("LV"+bean.level+" ");
			}else {
				holder.shadeLayout.setVisibility(View.GONE);
				holder.levelText.setVisibility(View.GONE);
			}
			holder.nameText.setText(bean.name);

			return convertView;
		}
	}

	/**
	 * Holds one cell's views so that getView looks them up only once per inflated cell.
	 */
	public class PrivilegeHolder{
		public ImageView privilegeImage;
		public LinearLayout shadeLayout;
		public TextView levelText;
		public ImageView newSignIcon;
		public TextView nameText;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause to track this page's session.
		MobclickAgent.onResume(this);
		todayEmpiricalValue = 0;
		totalEmpiricalValue = 0;
		loadRankData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back finishes the activity. Other keys reach default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows a paged list of users linked to one user id, either the users that id follows or its
 * followers, and lets the viewer follow or unfollow each row. loadFansList sends the page request
 * with pageNo as the request code. onNetResult accepts only the answer whose code equals pageNo,
 * appends it to both the adapter and allItems, and then advances pageNo. Scrolling to rest on the
 * last row loads again until a short page sets hasReachedEnd. Tapping a row's follow icon stores
 * clickedPosition and pendingFollowStatus before CancelDialogActivity opens, and onActivityResult
 * reads both fields to send the change and update that row in place.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.FansAndFollowBean;
import com.android.comicsisland.tools.PreferenceHelper;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝页
 */
public class FansActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private ImageView backButton;
	private ListView listView;
	private FansAdapter adapter;
	private DisplayImageOptions imageOptions;
	/**
	 * The "from" extra: "attention" sets fromType to 1 and "fans" sets it to 2; any other value
	 * leaves fromType at 0.
	 */
	private String fromSource = null; //分类
	private String titleText = null; //标题
	private String userId = null;   //用户id
	private int fromType; //类别：1=关注列表，2=粉丝列表
	/**
	 * Next page to request, starting at 1. It is advanced only in onNetResult once a page arrives,
	 * so scroll stops before an answer resend the same page number.
	 */
	private int pageNo = 1; //页码
	private int pageSize = 20;  //每页数
	private List<FansAndFollowBean> pageItems; //当前页数据列表
	private boolean hasReachedEnd = false; //是否到结尾
	/**
	 * Kept in the same order as the adapter's list, since row clicks and clickedPosition index
	 * into it.
	 */
	private List<FansAndFollowBean> allItems = new ArrayList<FansAndFollowBean>(); //全部条目
	private TextView titleView;
	/**
	 * Row whose follow icon was tapped; read back in onActivityResult.
	 */
	private int clickedPosition;
	/**
	 * One past the index of the last visible row, set by onScroll and compared with the adapter
	 * count when scrolling stops.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Follow status the tapped row showed at click time. It decides whether onActivityResult sends
	 * a follow or an unfollow.
	 */
	private String pendingFollowStatus;
	/**
	 * Any status other than STATUS_FOLLOWED or STATUS_MUTUAL is drawn and handled as not followed.
	 */
	private static final String STATUS_NONE = "0"; //0=未关注
	private static final String STATUS_FOLLOWED = "1";
	private static final String STATUS_MUTUAL = "3";   //相互关注

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		// One placeholder image serves for loading, empty and failed avatars; images are cached in
		// memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_bookrack)
		.showImageForEmptyUri(R.drawable.loading_bookrack)
		.showImageOnFail(R.drawable.loading_bookrack)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();
		// Extras are read first because initViews sets the title from titleText and loadFansList
		// sends userId and fromType.
		readIntentExtras();
		initViews();
		loadFansList();
	}

	/**
	 * 获取前面传递过来的值
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		fromSource = intent.getStringExtra("from");
		if("attention".equals(fromSource)){
			fromType=1;
		}else if("fans".equals(fromSource)){
			fromType=2;
		}
		titleText = intent.getStringExtra("title");
		userId = intent.getStringExtra("id");
	}

	/**
	 * 初始化列表
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDivider(null);
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText(titleText);
		adapter = new FansAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The row position indexes allItems, which onNetResult fills in step with the
	        	// adapter.
	        	if(allItems!=null){
	        		Intent detail = new Intent(FansActivity.this,TalentDetailActivity.class);
	    			detail.putExtra("userid", allItems.get(position).id);
	    			startActivity(detail);
	        	}
	        }
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//登录返回
		if (requestCode == 20) {
			allItems.clear();
			adapter.cleanList();
			pageNo = 1;
			hasReachedEnd = false;
			loadFansList();
		}

		//关注页面
		if (resultCode == 1) {
			// clickedPosition and pendingFollowStatus were stored by the icon's click listener
			// before the dialog opened.
			FansAndFollowBean bean = allItems.get(clickedPosition);
			// Followed ("1") or mutual ("3") sends isdelete "1" (unfollow). Any other non-empty
			// status sends "0" (follow). An empty status sends "0".
			if(!TextUtils.isEmpty(pendingFollowStatus)){
				if(STATUS_FOLLOWED.equals(pendingFollowStatus) || STATUS_MUTUAL.equals(pendingFollowStatus)){
					updateFollow(bean.id,"1");
				}else{
					updateFollow(bean.id,"0");
				}
			}else{
				updateFollow(bean.id,"0");
			}
			//判断这个用户是不是我自己
			if(!TextUtils.isEmpty(AppConfig.currentUser.uid) && AppConfig.currentUser.uid.equals(userId)){
				if(!TextUtils.isEmpty(pendingFollowStatus)){
					if(STATUS_MUTUAL.equals(pendingFollowStatus) || STATUS_FOLLOWED.equals(pendingFollowStatus)){
						bean.followstatus = "0";
					}else{
						bean.followstatus = "1";
					}
				}
			}else{
				if(!TextUtils.isEmpty(pendingFollowStatus)){
					if(STATUS_MUTUAL.equals(pendingFollowStatus) || STATUS_FOLLOWED.equals(pendingFollowStatus)){
						bean.myfollowstatus = "0";
					}else{
						bean.myfollowstatus = "1";
					}
				}
			}
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * 添加/取消关注方法
	 * @param followuid
	 * @param gzstatus
	 */
	public void updateFollow(String followuid,String gzstatus) {
		// gzstatus goes out as isdelete: "0" follows and "1" unfollows. The toast appears before
		// the network check, so it shows even when offline.
		if("0".equals(gzstatus)){
			Toast.makeText(FansActivity.this,R.string.user_add_follow, Toast.LENGTH_SHORT).show();
		}else if("1".equals(gzstatus)){
			Toast.makeText(FansActivity.this,R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
		}
		if (CommonUtils.isNetworkAvailable(FansActivity.this)) {
			requestParams.clear();
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("userid", AppConfig.currentUser.uid);
				jobject.put("followuserid", followuid);//对方用户id
				jobject.put("isdelete", gzstatus);
				// Request code -1 never equals pageNo, which starts at 1 and only grows. If this
				// answer reaches onNetResult, it is passed over there.
				submitData("http://api.comic.example/comic_v2/userfollowadd", jobject.toString(), false,-1);
				// The follow task is reported only on a follow, and only while this user's
				// "isConcern_status" preference is false.
				if("0".equals(gzstatus) && !PreferenceHelper.getBoolean(FansActivity.this,
						"isConcern_status", AppConfig.currentUser.uid, false)) {
					reportTask("followtask", 1);// 点击关注 任务统计
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(FansActivity.this,R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
		// Posted whether or not the request could be sent.
		EventBus.getDefault().post("100");
	}


	private void loadFansList() {
		// Offline, nothing is sent and nothing is shown.
		if (CommonUtils.isNetworkAvailable(FansActivity.this)) {
			requestParams.clear();
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("userid", userId);
				// myselfid is sent only when a user is logged in and viewing someone else's list,
				// the case in which rows use myfollowstatus.
				if(!TextUtils.isEmpty(AppConfig.currentUser.uid) && !AppConfig.currentUser.uid.equals(userId)){
					jobject.put("myselfid", AppConfig.currentUser.uid);
				}
				jobject.put("type",fromType);
				jobject.put("pageno",pageNo);
				jobject.put("pagesize",pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The page number goes back as the answer's code (onNetResult).
				requestData("http://api.comic.example/comic_v2/userfollowlist", jobject.toString(), false,pageNo);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		} 
	}

	/**
	 * 请求
	 */
	@Override
	protected void onNetResult(String json, int code) {
		super.onNetResult(json, code);
		if (json == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		} else {
			try {					
				// Concatenating the value with "" turns it into a string, so a numeric 200 and the
				// string "200" both match.
				String result = "" + CommonUtils.getJsonValue(json, "code");
				if ("200".equals(result)) {
					// Only the page awaited is shown: a page asked for twice, or the answer to a
					// follow, is passed over.
					if (code != pageNo) {
						return;
					}
					pageItems = JsonUtils.fromJson(CommonUtils.getJsonValue(json, "info"),
							new TypeToken<ArrayList<FansAndFollowBean>>() {
					}.getType());
					// An empty page returns without setting hasReachedEnd, so the next scroll stop
					// asks for the same page again.
					if (pageItems == null || pageItems.isEmpty()) {
						return;
					}
					// With pageSize 20, a page of 13 rows marks the end. A final page of exactly
					// 20 does not, so one more request follows and returns empty.
					if (pageItems.size() < pageSize) {
						hasReachedEnd = true;
					}
					adapter.addList(pageItems);
					adapter.notifyDataSetChanged();
					allItems.addAll(pageItems);
					// After this, a late duplicate answer carrying the old page number fails the
					// code check above.
					pageNo++;
				}else {
					showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Its list is filled only through addList in onNetResult, and getCount treats a null list as
	 * empty.
	 */
	class FansAdapter extends BaseListAdapter<FansAndFollowBean>{

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public int getContentView() {
			return R.layout.listview_talent;
		}

		@Override
		public void initView(View v, final int position, ViewGroup parent) {
			final FansAndFollowBean bean = list.get(position);
			TextView brandName = (TextView) getView(v,R.id.item_name);
			TextView summary = (TextView) getView(v,R.id.item_content);
			ImageView userPicture = (ImageView) getView(v,R.id.item_icon);
			ImageView vIcon = (ImageView) getView(v,R.id.item_icon_v);
			final ImageView followState = (ImageView) getView(v,R.id.item_add);
			//判断是不是自己的粉丝关注 不能关注自己
			if(!TextUtils.isEmpty(AppConfig.currentUser.uid) && AppConfig.currentUser.uid.equals(bean.id)){
				followState.setVisibility(View.INVISIBLE);
			}else{
				followState.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(bean.screenname)) {
				brandName.setText(bean.screenname);
			}
			// A signature holding the literal text "null" is treated as missing.
			if(!TextUtils.isEmpty(bean.signature) && !"null".equals(bean.signature)) {
				summary.setText(bean.signature);
			}else {
				summary.setText(getString(R.string.brief_signatures_no));
			}
			if(!TextUtils.isEmpty(bean.profileimageurl)) {
				imageLoader.displayImage(bean.profileimageurl, userPicture, imageOptions, null);
			}
			setUserTypeIcon(bean.usertype, vIcon);
			
			
			// Chooses the same status field that onActivityResult updates, based on whose list
			// this is.
			if(!TextUtils.isEmpty(AppConfig.currentUser.uid) && AppConfig.currentUser.uid.equals(userId)){
				setState(position,followState, bean.followstatus);
			}else{
				setState(position,followState, bean.myfollowstatus);
			}
		}


		/**
		 *  改变关注者状态
		 */
		 void setState(final int position,ImageView followState, final String state) {
			if(STATUS_MUTUAL.equals(state)){
				followState.setImageResource(R.drawable.item_fans_double);
			}else if(STATUS_FOLLOWED.equals(state)){
				followState.setImageResource(R.drawable.item_attention);
			}else{
				followState.setImageResource(R.drawable.item_fans_add);
			}
			followState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isEmpty(AppConfig.currentUser.uid)) {
						// Without a logged-in user, the login screen opens with code 20, unless
						// the top activity's name already contains ".LoginDialogActivity".
						if(!CommonUtils.contains(getTopActivityName(FansActivity.this), ".LoginDialogActivity")) {
							startActivityForResult(new Intent(FansActivity.this,LoginActivity.class),20);	
							Toast.makeText(FansActivity.this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
						}
					}else{
						clickedPosition = position;
						pendingFollowStatus = state;
						Intent intent = new Intent(FansActivity.this,CancelDialogActivity.class);
						intent.putExtra("nowfollowstatus", state);
						// Request code 1 is not checked in onActivityResult; there, only a result
						// code of 1 applies the change.
						startActivityForResult(intent,1);
					}
				}

			});
		}
	 }

	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
			 int visibleItemCount, int totalItemCount) {
	        //滑动到屏幕最后一条数据，说明需要请求数据
		 lastVisibleItem = firstVisibleItem + visibleItemCount;
	 }

	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Loading is checked only when the list comes to rest, not on every scroll frame.
		 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			 int itemsLastIndex = adapter.getCount();
			 // The next page loads only when scrolling stops with the last row visible and the end
			 // has not been reached. The page number goes up only when the page arrives.
			 if (lastVisibleItem == itemsLastIndex) {
				 if (!hasReachedEnd) {
					 loadFansList();
				 }
			 }
		 }
	 }

}

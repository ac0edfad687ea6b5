/*
 * Shows a book's discussion topics in a pull-to-refresh list and lets the user start a new topic.
 * onCreate opens the database, deletes star rows not dated today, builds the views and requests
 * page 1 of the topic list. A header pull resets to page 1 and replaces the rows; a footer pull
 * requests the next page and appends. Every server reply arrives in onRequestError, which uses
 * requestType and refreshMode to decide how to apply it. Results from the login, publish and
 * topic-detail screens come back through onActivityResult, which inserts topics at the top of the
 * list or moves them there.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.bean.DiscussStarBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.ResizeLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener   {   
	//名称
	private TextView titleView;
	//后退
	private Button backButton = null;
	//提交
	private Button submitButton;
	//列表
	private ListView listView;
	//适配器
	private DiscussAdapter discussAdapter;
	private PullToRefreshView refreshView;
	//根视图
	private ResizeLayout rootLayout;
	//图片显示配置
	private DisplayImageOptions imageOptions;
	
	public DatabaseOperator dbHelper;
	//选中的位置
	private int selectedPosition = -1;
	
	private static final int MSG_CHECK_LOGIN = 1;	
	
	private static final int REQUEST_ADD_DISCUSS = 1;
	private static final int REQUEST_LIST_DISCUSS = 2;	
		
	private int dataChanged = 0;
	
	/**
	 * Tracks whether footerView is currently attached to listView, so each add or remove happens
	 * only when the state actually changes.
	 */
	private boolean footerShown = false;
	private View footerView;
	private DiscussDetialBean pendingDiscuss = new DiscussDetialBean();
	private int  requestType;
	/**
	 * 1-based page of the topic list to request; each page holds up to 20 topics.
	 */
	private int  pageNo = 1;
	/**当前刷新模式：2 头部刷新，3 尾部刷新*/
	private int  refreshMode = 1;
	private String bigBookId;//书id
	private String bookName;//名称
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		//初始化图片
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		//数据库
		dbHelper = DatabaseOperator.getInstance(this);
		// The database must be open before clearOldStars and loadStars run their SQL through
		// dbHelper.
		dbHelper.open();
		//获取相应的属性
		Intent intent = getIntent();
		bigBookId = intent.getStringExtra("bigbookid");
		bookName = intent.getStringExtra("bookname");
		//清除相应的数据
		clearOldStars();
		//初始化
		initViews();
		//加载
		loadStars(bigBookId);		
		// Without a book id no list request is made, so the list stays empty.
		if(!CommonUtils.isEmpty(bigBookId)){
			loadDiscussList(bigBookId);
		}		
		discussAdapter = new DiscussAdapter();
		listView.setAdapter(discussAdapter);	
		
	}

	/**
	 * Deletes every DISCUSS_STAR row whose CREATETIME falls on a different calendar day than the
	 * device's current local date, so only rows created today remain.
	 */
	private void clearOldStars(){
		String deleteSql = "DELETE FROM DISCUSS_STAR " +
				"WHERE date(CREATETIME) <> date('now','localtime');";
		dbHelper.execSql(deleteSql);
	}

	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("InflateParams") 
	public void initViews(){
		rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeListener());
	
		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getString(R.string.discuss_topic) + bookName);
		
		listView = (ListView)findViewById(R.id.listview);
		listView.setDivider(getResources().getDrawable(R.drawable.community_list_line));
		listView.setOnItemClickListener(new ItemClickListener());
		
		// The footer is attached at once but hidden, with footerShown set to match. onRequestError
		// later shows or detaches it depending on how many topics a page returned. The false flag
		// makes the footer non-selectable.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerShown = true;
		
		refreshView = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
		
		
	}
	
		
	/**
	 * Consumes the back key, which also hands dataChanged to the caller; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("content", dataChanged);
			setResult(RESULT_OK, intent);  
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	public void loadStars(String bigBookId){
		if(!CommonUtils.isEmpty(bigBookId)){
			String sql = "select * from DISCUSS_STAR"
					+ " where bigbookid = ?"
					+ " and UID = ?";
			Cursor cursor = dbHelper.rawQuery(sql, new String[] { bigBookId, String.valueOf(AppState.user.uid) });
			if(cursor.getCount()>0){
				cursor.moveToFirst();
			
			}			   
			cursor.close();
		}
	}	
	
	/**
	 * Without a logged-in user, and when LoginDialogActivity is not already the top activity, this
	 * opens the login dialog with request code 20. Otherwise it opens PublishtopicActivity with
	 * request code 21 and the book id. onActivityResult handles what comes back.
	 */
	public void startPublish(){
		String activityName = getTopActivityName(this);
		if(CommonUtils.isEmpty(AppState.user.uid) && !CommonUtils.contains(activityName, ".LoginDialogActivity")){
			Intent intent = new Intent(this, LoginDialogActivity.class);
			startActivityForResult(intent, 20);
		}else{		
			Intent intent = new Intent(this,PublishtopicActivity.class);
			intent.putExtra("bigbookid", bigBookId);
			startActivityForResult(intent, 21);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Mirrors the back-key path in onKeyDown.
			Intent intent = new Intent();
			intent.putExtra("content", dataChanged);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.discuss_input:
			MobclickAgent.onEvent(this, "discuss", getString(R.string.discuss_umeng_input));
			break;
		case R.id.btn_submit:
			startPublish();
			break;
		default:
			break;
		}
		
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void submitDiscuss(DiscussStarBean star){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("userid",star.uid);
				json.put("type", "0");
				json.put("bigbookid",star.bigbookid);			
				json.put("gradescore", star.gradescore);
				json.put("content", star.content);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}			
			
			requestType = REQUEST_ADD_DISCUSS;
			try {
				doPostString("http://api.service.example/comic/adddiscuss", URLEncoder.encode(json.toString(), "utf-8"),true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//显示info
			pendingDiscuss.profileimageurl = AppState.user.profileimageurl;
			pendingDiscuss.content = star.content;
			pendingDiscuss.screenname = AppState.user.screenname;
			pendingDiscuss.replycount = "0";
			pendingDiscuss.gradescore = String.valueOf(star.gradescore);
			pendingDiscuss.userid = AppState.user.uid;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String createTime = formatter.format(curDate);
			pendingDiscuss.createtime = createTime;
		}else{
			showTopToast(getString(R.string.detail_net_error), 2);
		}
	}
	
	/**
	 * Requests page pageNo with a page size of 20. When offline, a footer pull has already
	 * advanced pageNo, so it is stepped back. For example, a failed load of page 3 leaves pageNo
	 * at 2, and the next pull asks for page 3 again. The pull indicator is then closed through
	 * completeRefresh.
	 */
	private void loadDiscussList(String bigbookid){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			putParam("bigbookid", bigbookid);	
			putParam("pagesize", "20");//页面显示20条
			putParam("pageno", pageNo+"");
			// requestType must be set before the request so onRequestError knows the reply is a
			// list page.
			requestType = REQUEST_LIST_DISCUSS;
			getRequest("http://api.service.example/comic/getdiscusslist", true,-1);			
			
		}else{
			Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
			if(refreshMode == 3){
				pageNo--;
			}
			completeRefresh();
		}
	}	
	@Override
	protected void onRequestError(String json, int flagId) {
		super.onRequestError(json, flagId);
		if(json == null){
			showToast("亲！服务器出问题了，请稍后再试！",
					Toast.LENGTH_SHORT);
			if(requestType == REQUEST_LIST_DISCUSS){
				completeRefresh();
			}
		}else if("200".equals(CommonUtils.getJsonValue(json, "code"))){
			if(requestType == REQUEST_ADD_DISCUSS){//增加
				
			}else if(requestType == REQUEST_LIST_DISCUSS){//列表
				String info = CommonUtils.getJsonValue(json, "info");
				// An info value that is empty or two characters or fewer, such as "[]", means
				// there are no more topics. The footer is attached if needed and shown,
				// refreshView.finish is set to true, and the pull indicator is closed. Existing
				// rows are kept, even after a header pull.
				if(CommonUtils.isEmpty(info) || info.length()<=2){
					if(!footerShown){
						footerShown = true;
						listView.addFooterView(footerView, null, false);
					}
					footerView.setVisibility(View.VISIBLE);
					refreshView.finish = true;
					if(refreshMode == 2){
						refreshView.onHeaderRefreshComplete();
					}else if(refreshMode == 3){
						refreshView.onFooterRefreshComplete();
					}
					return;
				}
				List<DiscussDetialBean> discussList = new ArrayList<DiscussDetialBean>();
				Type fandomsType = new DiscussListTypeToken(this).getType();
				discussList = new Gson().fromJson(info, fandomsType);				
				if (discussList != null && !discussList.isEmpty()) {
					// Only a header pull (mode 2) clears the old rows before adding. A footer pull
					// (mode 3) and the first load (mode 1) append. Mode 1 calls neither completion
					// method because no pull is in progress.
					if(refreshMode == 2){
						//头部刷新进入
						discussAdapter.clear();
						refreshView.onHeaderRefreshComplete();							
						
					}else if(refreshMode == 3){
						//尾部刷新进入
						refreshView.onFooterRefreshComplete();							
					}						
					discussAdapter.addAll(discussList);
					discussAdapter.notifyDataSetChanged();
					
				}else{
					if(refreshMode == 2){
						refreshView.onHeaderRefreshComplete();							
					}else if(refreshMode == 3){
						refreshView.onFooterRefreshComplete();							
					}
				}
				//所有评论和小于20末尾应该出现点击添加更多
				if(discussList == null || discussList.size() == 0 || discussList.size()<20){
					if(!footerShown){
						footerShown = true;
						listView.addFooterView(footerView, null, false);
					}
					footerView.setVisibility(View.VISIBLE);
					refreshView.finish = true;
				}else{
					footerView.setVisibility(View.GONE);
					if(footerShown){
						footerShown = false;
						listView.removeFooterView(footerView);
					}	
					refreshView.finish = false;
				}
			}
		}else{
			showTopToast(getString(R.string.discuss_fail), 2);
			if(requestType == REQUEST_LIST_DISCUSS){
				completeRefresh();
			}
		}
	}

	/**
	 * Closes whichever pull indicator matches refreshMode; mode 1, the initial load, has none to
	 * close.
	 */
	private void completeRefresh(){
		if(refreshMode == 2){
			refreshView.onHeaderRefreshComplete();
		}else if(refreshMode == 3){
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		pageNo++;
		loadDiscussList(bigBookId);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		loadDiscussList(bigBookId);
	}
	
	@SuppressLint("HandlerLeak") 
	class DiscussHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_LOGIN:
				//键盘状态不为1且未登录时不交给父类处理，否则继续往下执行
				if(msg.arg1 != 1 && CommonUtils.isEmpty(AppState.user.uid)){
					break;
				}
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	class DiscussAdapter extends BaseAdapter{
		private List<DiscussDetialBean> commentList = new ArrayList<DiscussDetialBean>();
		
		public void clear(){
			commentList.clear();
		}
		public void removeAt(int position){
			commentList.remove(position);
		}
		/**
		 * Puts a newly published or just-updated topic at the top of the list.
		 */
		public void addFirst(DiscussDetialBean detail){
			commentList.add(0, detail);
		}
		public void addAll(List<DiscussDetialBean> discussList){
			commentList.addAll(discussList);
		}
		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscussDetialBean item = commentList.get(position);
			DiscussItemHolder holder = null;
			if (convertView == null) {
				holder = new DiscussItemHolder(); 
				convertView = View.inflate(DiscussActivity.this,R.layout.discuss_listview_item,null);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView= (TextView) convertView.findViewById(R.id.item_time);
				holder.backView= (TextView) convertView.findViewById(R.id.item_back);
				holder.contentView= (TextView) convertView.findViewById(R.id.item_content);		
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);	
				convertView.setTag(holder);
			} else {
				holder = (DiscussItemHolder) convertView.getTag();
			}
			
			holder.nameView.setText(CommonUtils.formatName(item.screenname));
			if(!CommonUtils.isEmpty(item.createtime)){
				holder.timeView.setText(CommonUtils.formatTime(item.createtime));			
			}
			holder.backView.setText(item.replycount);
			holder.contentView.setText(item.title);
			// gradescore must be a numeric string, because Float.parseFloat throws on null or
			// non-numbers. The content view shows item.title, not item.content.
			holder.ratingBar.setRating(Float.parseFloat(item.gradescore));			
			imageLoader.displayImage(item.profileimageurl, holder.icon, imageOptions, null);
			return convertView;
		}

		class DiscussItemHolder {
			public CircleImageView icon;
			public TextView nameView;
			public TextView timeView;
			public TextView backView;
			public TextView contentView;
			public RatingBar ratingBar;
		}
	}
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is remembered so onActivityResult can update that row when
			// DiscussItemActivity returns RESULT_OK.
			selectedPosition = position;
			DiscussDetialBean detailBean = (DiscussDetialBean) discussAdapter.getItem(position);			
			Intent intent = new Intent(DiscussActivity.this,DiscussItemActivity.class);
			intent.putExtra("id", detailBean.id);
			intent.putExtra("bookname", bookName);
			startActivityForResult(intent, 1012);
	    }
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
	}
	
	public class ResizeListener implements ResizeLayout.OnResizeListener {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			int keyBoardState = h < oldh ? 2 : 1;

			Message msg = new Message();
			msg.what = MSG_CHECK_LOGIN;
			msg.arg1 = keyBoardState;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 20 is the login dialog started by startPublish; star rows are reread after
		// it returns.
		if(requestCode == 20){
			loadStars(bigBookId);
		}
		// This checks the result code, not the request code. A result code of 21 carries a newly
		// published topic in its extras, which is rebuilt into a fresh DiscussDetialBean and
		// inserted as the first row.
		if(resultCode == 21 ){
			loadStars(bigBookId);			
			pendingDiscuss = new DiscussDetialBean();
			pendingDiscuss.profileimageurl = data.getStringExtra("profileimageurl");
			pendingDiscuss.content = data.getStringExtra("content");
			pendingDiscuss.title = data.getStringExtra("title");
			pendingDiscuss.screenname = data.getStringExtra("screenname");
			pendingDiscuss.replycount = data.getStringExtra("replycount");
			pendingDiscuss.gradescore = data.getStringExtra("gradescore");	
			pendingDiscuss.userid = data.getStringExtra("userid");
			pendingDiscuss.createtime = data.getStringExtra("createtime");
			System.out.println(pendingDiscuss.createtime);
			pendingDiscuss.id = data.getStringExtra("id");
				
			discussAdapter.addFirst(pendingDiscuss);
			discussAdapter.notifyDataSetChanged();
		}
		if(resultCode == 0)
			System.out.println("结果取消");
		
		if(resultCode == RESULT_OK){			
			boolean isDiscuss = data.getBooleanExtra("isDiscuss", false);
			int replyCount = data.getIntExtra("count", 0);
			// Only acts when the detail screen reported a discussion and a row was clicked. The
			// returned count is added to the row's reply count, so "3" plus 2 becomes "5", and the
			// row moves to the top. selectedPosition is reset so a later result cannot update a
			// stale row.
			if(isDiscuss && selectedPosition != -1 && discussAdapter != null){				 
					 DiscussDetialBean discussBean = (DiscussDetialBean)discussAdapter.getItem(selectedPosition); 
					 if (replyCount != 0) {
						 // replycount must be a numeric string here, or Integer.parseInt throws.
						 discussBean.replycount = "" + (replyCount + Integer.parseInt(discussBean.replycount));
					 }
					 discussAdapter.removeAt(selectedPosition);
					 discussAdapter.addFirst(discussBean);		 
					 
					 selectedPosition = -1;
					 discussAdapter.notifyDataSetChanged();
			}
			
		}		
	}
	
	private void hideKeyboardForToken(IBinder token){
		if(token != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);			
		}
	}
}

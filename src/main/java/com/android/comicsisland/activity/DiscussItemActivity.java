/*
 * Shows one discussion thread with its replies, and lets a logged-in user post a new reply.
 * onCreate reads the thread id and type from the intent, builds the views and calls loadDetail.
 * The detail response binds the header and then calls loadReplies. Pull-to-refresh on the header
 * or footer resets or advances pageNo and sets refreshMode, and the response handler reads both to
 * finish the right refresh. Layout resizes and outside touches show or hide the reply input panel.
 * Leaving the screen hands back whether a reply was posted and how many were added.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.MyDiscussDetialBean;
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

/**
 * Every server response, success or failure, comes back through onRequestError. A reply's
 * response comes with tag 3; requestType decides how any other is read.
 */
public class DiscussItemActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	
	/**
	 * Used when the intent has no "type" extra; bindDetail hides the rating bar only when type is
	 * 0.
	 */
	private static final int DEFAULT_TYPE = 1;
	
	private int type;
	
	private TextView titleView;
	private RatingBar ratingBar;
	private TextView replyCountView;
	private TextView contentView;
	private TextView timeView;
	private TextView nameView;
	private CircleImageView avatarView;
	
	/**
	 * The loading and failure placeholders are the same icon, and images are cached on disk.
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions imageOptions;
	
	private View headerView;
	private View footerView;
	
	private ListView listView;
	private PullToRefreshView refreshView;
	
	private RelativeLayout subInputLayout;//输入部分
	private ResizeLayout rootLayout;
	private Button cancelButton;
	private Button submitButton;
	private EditText discussInput;
	private ReplyAdapter replyAdapter;
	private static final int MSG_RESIZE=1;

	private static final int MODE_EXTRA=2;
	
	private String discussId;
	/**
	 * Set to 1 by loadDetail and 2 by loadReplies just before each GET, so onRequestError knows
	 * how to read the next untagged response.
	 */
	private int requestType;
	/**
	 * One-based page index sent as "pageno"; onHeaderRefresh resets it to 1 and onFooterRefresh
	 * increments it.
	 */
	private int pageNo=1;
	private Button backButton = null;
	/**
	 * Tracks whether footerView is currently attached to the list, so it is never added or removed
	 * twice.
	 */
	private boolean footerShown=false;
	/**
	 * 1 means the first load, 2 a header pull and 3 a footer pull; only modes 2 and 3 end a
	 * refresh animation.
	 */
	private int refreshMode=1;
	private String extraKey;
	/**
	 * Both are returned to the caller on exit; addedReplyCount rises by one for each reply the
	 * server accepts.
	 */
	private boolean hasReplied = false;
	private int addedReplyCount = 0;
	
	private MyDiscussDetialBean discussDetail;
	
	private MessageHandler messageHandler2=new MessageHandler();

	/**
	 * Filled by submitReply and replaced with a fresh object after it is added to the list, so the
	 * next submit cannot change an entry already shown.
	 */
	DiscussReplyBean draftReply=new DiscussReplyBean();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussitem);
		imageOptions=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)   
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		Intent intent=getIntent();
		discussId=intent.getStringExtra("id");
		type = intent.getIntExtra("type", DEFAULT_TYPE);
		initViews();
		replyAdapter=new ReplyAdapter();
		listView.setAdapter(replyAdapter);
		loadDetail(discussId);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initViews(){
		headerView=LayoutInflater.from(this).inflate(R.layout.list_reply_head, null);
		titleView=(TextView) headerView.findViewById(R.id.item_title);
		ratingBar=(RatingBar) headerView.findViewById(R.id.ratingbar);
		replyCountView=(TextView)headerView.findViewById(R.id.item_back);
		contentView=(TextView)headerView.findViewById(R.id.item_content);
		timeView=(TextView)headerView.findViewById(R.id.item_time);
		nameView=(TextView)headerView.findViewById(R.id.item_name);
		avatarView=(CircleImageView)headerView.findViewById(R.id.item_icon);
		rootLayout=(ResizeLayout)findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeListener());
		subInputLayout=(RelativeLayout)findViewById(R.id.sub_input);
		cancelButton=(Button)findViewById(R.id.btn_cancle);
		cancelButton.setOnClickListener(this);
		submitButton=(Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		listView=(ListView)findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new ItemClickListener());
		// The header view takes list position 0, so reply index = position − 1 in item-click
		// callbacks.
		listView.addHeaderView(headerView, null, false);
		footerView=LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss_2, null);
		// The footer is attached and then hidden, with footerShown set to true to match, so the
		// response handler can later detach or show it.
		listView.addFooterView(footerView, null, false);
		footerShown=true;
		footerView.setVisibility(View.GONE);
      
		discussInput=(EditText)findViewById(R.id.discuss_input);
		discussInput.setOnClickListener(this);
		discussInput.setOnFocusChangeListener(new FocusChangeListener());
		
		refreshView=(PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	/**
	 * Float.parseFloat needs gradescore to be numeric text; type 0 shows the thread without its
	 * rating.
	 */
	private void bindDetail(MyDiscussDetialBean bean){
		ratingBar.setRating(Float.parseFloat(bean.gradescore));
		if (type == 0) {
			ratingBar.setVisibility(View.GONE);
		} 
		replyCountView.setText(String.format(getString(R.string.discuss_replycount1), bean.replycount));
		contentView.setText(bean.content);
		timeView.setText(CommonUtils.formatTime(bean.createtime));
		nameView.setText(CommonUtils.formatName(bean.screenname));
		titleView.setText(bean.title);
		imageLoader.displayImage(bean.profileimageurl, avatarView,imageOptions,null);
		
	}
	@SuppressLint("SimpleDateFormat")
	private void submitReply(MyDiscussDetialBean bean,String content){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("userid", AppState.userInfo.uid);
				object.put("discussid", discussId);
				object.put("replyuserid", bean.userid);
				object.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				doPostString("http://server.example/comic/addreply", URLEncoder.encode(object.toString(), "utf-8"), true, 3);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The draft is filled from the current user and the discussion author and held until
			// the reply's response (tag 3) adds it to the list.
			draftReply.profileimageurl = AppState.userInfo.profileimageurl;
			draftReply.content = content;
			draftReply.replyscreenname = bean.screenname;
			draftReply.screenname = AppState.userInfo.screenname;
			draftReply.replyuserid = bean.userid;
			draftReply.userid = AppState.userInfo.uid;
			// Local time in "yyyy-MM-dd HH:mm:ss" stands in as the draft's createtime; only id and
			// position come back from the server.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = format.format(new Date(System.currentTimeMillis()));	//获取时间
			draftReply.createtime = date;
		}else{
			showTopToast(getString(R.string.detail_net_error),2);
		}
	}
	/**
	 * Any request, success or failure, is answered through onRequestError. A usable "info" there
	 * fills discussDetail, which the submit button needs.
	 */
	private void loadDetail(String discussId){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			putParam("id", discussId);
			requestType = 1;
			getRequest("http://server.example/comic/getdiscussinfo", true, -1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	private void loadReplies(String discussId){
		if(CommonUtils.isNetworkAvailable(this)){
			params.clear();
			putParam("discussid", discussId);
			// Pages hold 15 replies. A page with fewer than 15 makes the response handler mark the
			// list as finished.
			putParam("pageno", ""+pageNo);
			putParam("pagesize", "15");
			requestType = 2;
			getRequest("http://server.example/comic/getreplylist", true, -1);
		}else{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			// Without this the pull-to-refresh animation would stay open when there is no network.
			endFailedReplyRefresh();
		}
	}
	/**
	 * For a footer pull, pageNo was already advanced, so it is stepped back. Example: a failed
	 * load of page 3 leaves pageNo at 2, and the next pull asks for page 3 again. Mode 1 needs no
	 * cleanup.
	 */
	private void endFailedReplyRefresh(){
		if(refreshMode==2){
			refreshView.onHeaderRefreshComplete();
		}else if(refreshMode==3){
			pageNo--;
			refreshView.onFooterRefreshComplete();
		}
	}
    @Override
    protected void onRequestError(String jsonString,int requestCode) {
    	super.onRequestError(jsonString,requestCode);
    	// A null body counts as a server failure. Only a pending reply-list request has a refresh
    	// animation to close.
    	if(jsonString==null){
    		showToast("亲！服务器出问题了，请稍后再试！",Toast.LENGTH_SHORT);
    		if(requestCode!=3 && requestType==2){
    			endFailedReplyRefresh();
    		}
	    }else if ("200".equals(CommonUtils.getJsonString(jsonString, "code"))){
    		if(requestCode!=3 && requestType==1){
    			String info = CommonUtils.getJsonString(jsonString, "info");
    			// Info that is empty or two characters or fewer, such as an empty object or array,
    			// counts as no data, and nothing is shown.
    			if(CommonUtils.isEmpty(info)||info.length()<=2){
    				
    			}else{
    				discussDetail = new MyDiscussDetialBean();
    				discussDetail.title=CommonUtils.getJsonString(info, "title");
    				discussDetail.profileimageurl=CommonUtils.getJsonString(info, "profileimageurl");
    				discussDetail.content=CommonUtils.getJsonString(info, "content");
    				discussDetail.id=CommonUtils.getJsonString(info, "id");
    				discussDetail.screenname=CommonUtils.getJsonString(info, "screenname");
    				discussDetail.replycount=CommonUtils.getJsonString(info, "replycount");
    				discussDetail.gradescore=CommonUtils.getJsonString(info, "gradescore");
    				discussDetail.userid=CommonUtils.getJsonString(info, "userid");
    				discussDetail.createtime=CommonUtils.getJsonString(info, "createtime");
    				bindDetail(discussDetail);
    				// Replies are fetched with the id the server returned, not the intent's id,
    				// and only after the header has been bound.
    				loadReplies(discussDetail.id);
    			}
    			
    		}else if(requestCode!=3 && requestType==2){
    			String info = CommonUtils.getJsonString(jsonString, "info");
    			// An empty page marks the end: the footer is attached if needed and shown, and
    			// finish=true stops further footer loads.
    			if(CommonUtils.isEmpty(info)||info.length()<=2){
    				if(!footerShown){
    					footerShown=true;
    					listView.addFooterView(footerView, null, false);
    				}
    				footerView.setVisibility(View.VISIBLE);
    				refreshView.finish=true;
    				if(refreshMode==2){
    	    			refreshView.onHeaderRefreshComplete();
    	    		}else if(refreshMode==3){
    	    			refreshView.onFooterRefreshComplete();
    	    		}
    			}else{
    				List<DiscussReplyBean> list = new ArrayList<DiscussReplyBean>();
    				Type typeToken=new DiscussReplyTypeToken(this).getType();
    				list=new Gson().fromJson(info, typeToken);
    				// Example: a page of 12 replies shows the footer and sets finish. A page of
    				// exactly 15 removes the footer and keeps paging, so the next pull asks for
    				// pageNo+1.
    				if(list == null || list.size()==0 ||list.size()<15){
    					if(!footerShown){
    						footerShown=true;
    						listView.addFooterView(footerView, null, false);
    					}
    					footerView.setVisibility(View.VISIBLE);
    					refreshView.finish=true;
    				}else{
    					footerView.setVisibility(View.GONE);
    					if(footerShown){
    						footerShown=false;
    						listView.removeFooterView(footerView);
    					}
    					refreshView.finish=false;
    				}
    				if(list == null || list.isEmpty()){
    					if(refreshMode==2){
    						refreshView.onHeaderRefreshComplete();
    					}else if(refreshMode==3){
    						refreshView.onFooterRefreshComplete();
    					}
    					
    				}else{
    					// On a header pull the old rows are cleared only once a non-empty page has
    					// arrived, so an empty refresh keeps the existing list.
    					if(refreshMode==2){
    						replyAdapter.clearReplies();
    						refreshView.onHeaderRefreshComplete();
    					}else if(refreshMode==3){
    						refreshView.onFooterRefreshComplete();
    					}
    					replyAdapter.addReplies(list);
    					replyAdapter.notifyDataSetChanged();
    				}
    			}
    			
    		}else if(requestCode == 3){
    			String info = CommonUtils.getJsonString(jsonString, "info");
    			// A reply response without a usable "info" is ignored. The draft, the input text
    			// and the keyboard are left as they were.
    			if(CommonUtils.isEmpty(info)||info.length()<=2){
    				
    			}else{
    				hasReplied = true;
    				addedReplyCount++;
    				draftReply.id=CommonUtils.getJsonString(info, "id");
    				draftReply.position=CommonUtils.getJsonString(info, "position");
    				// New replies go to the top of the list with the id and floor position from
    				// the server. The header count is raised by one from the text the server first
    				// sent.
    				replyAdapter.addReply(draftReply);
    				replyAdapter.notifyDataSetChanged();
    				discussDetail.replycount=""+(Integer.parseInt(discussDetail.replycount)+1);
    				replyCountView.setText(String.format(getString(R.string.discuss_replycount), discussDetail.replycount));
    				draftReply=new DiscussReplyBean();
    				discussInput.setText("");
    				hideKeyboard();
    			}
    		}
	    } else{
			// Any code other than "200" shows the server's "code_msg" text and changes no state,
			// including refresh animations.
			showTopToast(CommonUtils.getJsonString(jsonString, "code_msg"),2);
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back button: RESULT_OK with "isDiscuss" and "count" extras so the
		// caller can update its reply count.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra("isDiscuss", hasReplied);
			intent.putExtra("count", addedReplyCount);
			this.finish();
			return true;
		}
		// Only back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
    
    public void requireLogin() {
		String topActivity = getTopActivityName(this);
		// Opens the login dialog only when no user id is set and that dialog is not already on
		// top. The click and focus handlers can both fire for one tap, and this check stops a
		// second dialog from stacking.
		if (CommonUtils.isEmpty(AppState.userInfo.uid) && !CommonUtils.containsText(topActivity, ".LoginDialogActivity")) {
			startActivityForResult(new Intent(this, LoginDialogActivity.class), 40);
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			Intent intent=new Intent();
			setResult(RESULT_OK,intent);
			intent.putExtra("isDiscuss", hasReplied);
			intent.putExtra("count", addedReplyCount);
			finish();
			break;
		// Content is trimmed first. Empty text and text over 200 characters are rejected with a
		// toast, so exactly 200 passes. Submit does nothing until the detail has loaded, because
		// submitReply needs the author's id.
		case R.id.btn_submit:
			String content = discussInput.getText().toString().trim();//将无用的字符串去掉
			if (CommonUtils.isEmpty(content)) {
				showTopToast(getString(R.string.discuss_content_null),2);
				return;
			}
			if(content.length() > 200){
				showTopToast(getString(R.string.discuss_reply_200),2);
				return;
			}
			if (discussDetail == null) {
				return;
			}
			submitReply(discussDetail,content);
			break;
		// Clears the draft text and closes the keyboard but leaves the input panel visibility to
		// the resize handler.
		case R.id.btn_cancle:
			discussInput.setText("");
			hideKeyboard();
			break;
		case R.id.discuss_input:
			requireLogin();
			MobclickAgent.onEvent(this, "discuss", getString(R.string.discuss_umeng_reply));
			break;
		default:
			break;
		}
	}	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("你点击了第"+position+"项");
		}
	}
	public class FocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus counts, so moving focus away does not prompt login again.
			if (hasFocus) {
				requireLogin();
				MobclickAgent.onEvent(DiscussItemActivity.this, "discuss", getString(R.string.discuss_umeng_reply));
			}
		}
	}
	
	/**
	 * Holds replies in display order. addReply inserts at index 0 and addReplies appends a page at
	 * the end, so header refreshes must clear the list first.
	 */
	class ReplyAdapter extends BaseAdapter{
		
		private List<DiscussReplyBean> replies=new ArrayList<DiscussReplyBean>();
		
		public void clearReplies(){
			replies.clear();
		}
		public void addReply(DiscussReplyBean reply){
			replies.add(0, reply);
		}
		public void addReplies(List<DiscussReplyBean> datas){
			replies.addAll(datas);
		}
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DiscussReplyBean reply=replies.get(position);
			ReplyViewHolder viewHolder=null;
			// View-holder pattern: the four child views are looked up once per inflated row and
			// reused through the row's tag.
			if(convertView==null){
				viewHolder=new ReplyViewHolder();
				convertView=View.inflate(DiscussItemActivity.this, R.layout.discuss_itemlistview_item, null);
				viewHolder.avatar=(CircleImageView)convertView.findViewById(R.id.item_icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.item_name);
				viewHolder.time=(TextView)convertView.findViewById(R.id.item_time);
				viewHolder.content=(TextView)convertView.findViewById(R.id.item_content);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ReplyViewHolder)convertView.getTag();
			}
			viewHolder.name.setText(reply.screenname);
			// The time line joins the formatted creation time with the reply's floor position.
			viewHolder.time.setText(CommonUtils.formatTime(reply.createtime)+"  "+String.format(getString(R.string.discuss_content_num), reply.position));
			viewHolder.content.setText(reply.content);
			imageLoader.displayImage(reply.profileimageurl,viewHolder.avatar,imageOptions, null);
			return convertView;
		}

		class ReplyViewHolder{
			public CircleImageView avatar;
			public TextView name;
			public TextView time;
			public TextView content;
		}
		
	}
    /**
     * Uses the window token of whatever view has focus at the moment.
     */
    public void hideKeyboard(){
    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_RESIZE:
				// arg1 1 means the root did not shrink, so the panel is hidden. 2 means it shrank,
				// usually because the keyboard opened, and the panel shows only for a logged-in
				// user.
				if(msg.arg1==1){
					subInputLayout.setVisibility(View.GONE);
				}else if(!CommonUtils.isEmpty(AppState.userInfo.uid)){
					subInputLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public class ResizeListener implements ResizeLayout.OnResizeListener{

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			int change=1;
			// Example: oldh 1200 and h 700 gives change 2. Equal or taller heights keep 1. The
			// result is sent through the Handler so the change is applied as a queued message.
			if (h<oldh) {
			    change=2;//高度变小
			}
			Message msg=new Message();
			msg.what=MSG_RESIZE;
			msg.arg1=change;
			messageHandler2.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode=3;
		pageNo++;
		loadReplies(discussId);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode=2;
		pageNo=1;
		// Clearing finish lets footer loads run again after the list was marked complete.
		refreshView.finish=false;
		loadReplies(discussId);
	}
	/**
	 * Only a RelativeLayout is checked, and any other view or null leaves the event alone. The
	 * bounds use strict comparisons, so a touch exactly on an edge counts as outside and hides the
	 * panel.
	 */
	private boolean hideInputIfTouchedOutside(View input, MotionEvent ev) {
		boolean ret = false;
		if (null != input && input instanceof RelativeLayout) {
			int[] location = new int[2];
			input.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + input.getHeight();
			int right = left + input.getWidth();
			boolean touchInside = ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
			if (!touchInside) {
				subInputLayout.setVisibility(View.GONE);
				ret = true;
			}
		}
		return ret;
	}
	private void hideSoftInput(IBinder windowToken) {
		if (null != windowToken) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. When the input panel is visible and the touch lands outside
		// R.id.input, the panel and keyboard are hidden and the event is consumed, so the tap does
		// not reach the list underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = findViewById(R.id.input);
			if (subInputLayout.getVisibility() == View.VISIBLE && hideInputIfTouchedOutside(v, ev)) {
				hideSoftInput(v.getWindowToken());
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
}

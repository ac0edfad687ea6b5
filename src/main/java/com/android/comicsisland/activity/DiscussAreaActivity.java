/*
 * Shows a paged list of discussion topics fetched from a server, adds more pages as the user
 * scrolls to the bottom, and puts a topic the user has just published at the top. onCreate
 * prepares image options and the local database, builds the views and asks for page 1 through
 * loadList. loadList posts the page number and page size, and onRequestError parses the reply and
 * appends it to the DiscussListAdapter. The scroll listener calls loadList again when the footer
 * row comes into view. pageNo, allLoaded and requestType are shared state between the request,
 * response and scroll code.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussAreaActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private Button backButton = null;
	private ListView listView;
	private Button submitButton;
	
	private View footerView;
	private TextView moreCategoryText;
	private ProgressBar loadingProgress;
	private DisplayImageOptions imageOptions;
	/**
	 * Index of the lowest visible list row, footer included, set by onScroll and read when
	 * scrolling stops.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Next page to ask for, starting at 1; it goes up only after a page is shown.
	 */
	private int pageNo = 1;
	private final int pageSize = 10;
	
	/**
	 * Set to 1 just before the list request so that onRequestError handles the reply as list data.
	 */
	private int requestType;
	/**
	 * Set once a page comes back empty or short; after that, scrolling stops asking for pages.
	 */
	private boolean allLoaded = false;
	public DatabaseOperator localDb;
	/**
	 * Holds the topic last built from the publish screen's result.
	 */
	private DiscussDetialBean pendingTopic = new DiscussDetialBean();
	private DiscussListAdapter adapter;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_area);
		// Shows the app icon while an avatar loads or when it fails, caches images on disk, and
		// decodes them as RGB_565, which takes two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		localDb = DatabaseOperator.getInstance(this);
		localDb.open();
		initViews();
		loadList();
	}
	
	@SuppressLint("InflateParams")
	private void initViews(){
		footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
		moreCategoryText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.progBar);
		backButton = (Button) findViewById(R.id.discuss_area_back);
		backButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btn_discuss_area_submit);
		submitButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.discuss_area_listview);
		listView.setDividerHeight(0);
		// The footer is passed as not selectable, so taps on it never reach the item listener. It
		// is added before setAdapter, which older platform versions require.
		listView.addFooterView(footerView, null, false);
		adapter = new DiscussListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DiscussItemClickListener());
		listView.setOnScrollListener(this);
	}
	
	@Override
	protected void onRequestError(String response, int tag) {
		super.onRequestError(response, tag);
		System.out.println("我执行了");
		if(response == null){
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}else{
			// Only a reply whose code field is "200" is handled. Any other code is ignored without
			// a message.
			String code = CommonUtils.getJsonValue(response, "code");
			if("200".equals(code)){
				// The list request is tagged with its page number; a page asked for twice is shown
				// once.
				if(requestType == 1 && tag == pageNo){
					String indexList = CommonUtils.getJsonValue(response, "info");
					System.out.println("获取的讨论区漫画信息：" + indexList);
					// An info value of two characters or fewer, such as an empty JSON array, means
					// no topics are left, so the footer switches to the all-loaded text.
					if(CommonUtils.isEmpty(indexList) || indexList.length() <= 2){
						allLoaded = true;
						loadingProgress.setVisibility(View.GONE);
						moreCategoryText.setText(getResources().getString(R.string.load_alltopic));
					}else{
						System.out.println("aaa");
						List<DiscussDetialBean> allList = new ArrayList<DiscussDetialBean>();
						// Gives Gson the generic Type so the JSON array becomes a List of
						// DiscussDetialBean rather than raw maps.
						Type type = new DiscussAreaTypeToken(DiscussAreaActivity.this).getType();
						List<DiscussDetialBean> indexList2 = new Gson().fromJson(indexList, type);
						adapter.addAll(indexList2);
						adapter.notifyDataSetChanged();
						pageNo++;
						// A short page ends paging. For example, 7 topics with a page size of 10
						// sets allLoaded, while exactly 10 leaves paging open and causes one more
						// request that comes back empty.
						if(indexList2.size() < pageSize){
							allLoaded = true;
							loadingProgress.setVisibility(View.GONE);
							moreCategoryText.setText(getResources().getString(R.string.load_alltopic));
						}
					}	
				}
			}
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 
	
	public void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    public void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	/**
	 * Back finishes the activity and still passes the key to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void loadList(){
		if(CommonUtils.isNetworkAvailable(DiscussAreaActivity.this)){
			// The shared params are cleared first, because this request sends only the JSON body.
			params.clear();
			JSONObject jo=new JSONObject();
			try {
				jo.put("communityid", "1");
				jo.put("pageno", pageNo);
				System.out.println(pageNo);
				jo.put("pagesize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// requestType is set before the post so the reply is recognised even if it arrives at
			// once.
			requestType = 1;
			try {
				if(jo.length()>0){
					// The JSON is URL-encoded as UTF-8 and sent as the body. The request is tagged
					// with the current pageNo, which onRequestError compares against.
					doPostString("http://api.example/comic/getcommunitylist", URLEncoder.encode(jo.toString(), "utf-8"), true,pageNo);
				}else{
					loadingProgress.setVisibility(View.GONE);
					moreCategoryText.setText(getResources().getString(R.string.load_alltopic));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}else{
			Toast.makeText(this,R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discuss_area_back:
			    finish();
			    break;
			case R.id.btn_discuss_area_submit:
				checkLoginAndPublish();
				break;
		}
	}
	
	/**
	 * With no user id, this opens the login dialog with request code 20, unless the top activity
	 * already is that dialog, so a second one is not stacked. A signed-in user goes to the publish
	 * screen with request code 25.
	 */
	public void checkLoginAndPublish(){
		String className=getTopActivityName(this);
		if(CommonUtils.isEmpty(AppState.currentUser.uid)){
			if(!CommonUtils.containsText(className,".LoginDialogActivity")){
				startActivityForResult(new Intent(this, LoginDialogActivity.class), 20);
			}
		}else{
			startActivityForResult(new Intent(this, PubTopicActivity.class), 25);
		}
	}
	
	class DiscussItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(CommonUtils.isNetworkAvailable(DiscussAreaActivity.this)){
				Intent intent=new Intent(DiscussAreaActivity.this,DiscussItemActivity.class);
				// Positions map straight to adapter items because the list has no header rows, and
				// the footer never fires this listener.
				intent.putExtra("id", ((DiscussDetialBean) adapter.getItem(position)).id);
				intent.putExtra("type", 0);
				startActivity(intent);
			}else{
				showText(getString(R.string.netWrong));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This checks the result code, not the request code. A result of 25 carries the new
		// topic's fields as string extras.
		if(resultCode == 25){
			// A new bean is made each time because the last one is already in the list. Filling
			// the old object again would change the row that is already shown.
			pendingTopic = new DiscussDetialBean();
			pendingTopic.profileimageurl = data.getStringExtra("profileimageurl");
			pendingTopic.content = data.getStringExtra("content");
			pendingTopic.title = data.getStringExtra("title");
			pendingTopic.screenname = data.getStringExtra("screenname");
			pendingTopic.replycount = data.getStringExtra("replycount");
			pendingTopic.userid = data.getStringExtra("userid");
			pendingTopic.createtime = data.getStringExtra("createtime");
			pendingTopic.id = data.getStringExtra("id");
			// The new topic goes in at index 0. It then shifts every loaded row down by one, while
			// pageNo stays the same.
			adapter.addFirst(pendingTopic);
			adapter.notifyDataSetChanged();
		}
		if(resultCode == 0){
			System.out.println("结果取消");
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			int count = adapter.getCount();
			// the footer row sits right after the last item; reaching it loads the next page
			if(lastVisibleIndex == count){
				if(!allLoaded){
					// The page number goes up only when a page arrives, so a failed request asks
					// for the same page again.
					loadList();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 10 topics, the footer is row 10. If rows 3 to 10 are visible, firstVisibleItem is 3
		// and visibleItemCount is 8, so 3 + 8 - 1 = 10 equals the item count and the next page
		// loads when scrolling stops.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	} 
	
	class DiscussListAdapter extends BaseAdapter{

		/**
		 * Rows in display order: loaded pages are appended, and newly published topics are put at
		 * the front.
		 */
		private List<DiscussDetialBean> items = new ArrayList<DiscussDetialBean>();
		
		public void clear(){
			items.clear();
		}
		
		public void addFirst(DiscussDetialBean discussDetialBean){
			items.add(0, discussDetialBean);
		}
		
		public void addAll(List<DiscussDetialBean> discussDetialBean){
			items.addAll(discussDetialBean);
		}
		
		public void removeAt(int index){
			items.remove(index);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids change when a topic is put at the front.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscussItemViewHolder discussItemViewHolder = null;
			DiscussDetialBean discussDetialBean = items.get(position);
			// A new row inflates the layout once and keeps its child views in a holder stored as
			// the view's tag. A recycled row gets them back from the tag instead of looking them
			// up again.
			if(convertView == null){
				discussItemViewHolder = new DiscussItemViewHolder();
				convertView = View.inflate(DiscussAreaActivity.this, R.layout.discuss_area_listview_item, null);
				discussItemViewHolder.icon = (CircleImageView) convertView.findViewById(R.id.discuss_area_item_icon);
				discussItemViewHolder.nameText = (TextView) convertView.findViewById(R.id.discuss_area_item_name);
				discussItemViewHolder.timeText = (TextView) convertView.findViewById(R.id.discuss_area_item_time);
				discussItemViewHolder.replyCountText = (TextView) convertView.findViewById(R.id.discuss_area_item_back);
				discussItemViewHolder.contentText = (TextView) convertView.findViewById(R.id.discuss_area_item_content);
				convertView.setTag(discussItemViewHolder);
			}else{
				discussItemViewHolder = (DiscussItemViewHolder) convertView.getTag();
			}
			
			discussItemViewHolder.nameText.setText(CommonUtils.formatUserName(discussDetialBean.screenname));
			if(!CommonUtils.isEmpty(discussDetialBean.createtime)){
				discussItemViewHolder.timeText.setText(CommonUtils.formatTime(discussDetialBean.createtime));
			}else{
				// The time is cleared when there is none, so a recycled row does not show the
				// previous topic's time.
				discussItemViewHolder.timeText.setText("");
			}
			discussItemViewHolder.replyCountText.setText(discussDetialBean.replycount);
			// The row's content text shows the topic title, not its body.
			discussItemViewHolder.contentText.setText(discussDetialBean.title);
			// The avatar loads without blocking, using the activity's image options, and shows the
			// placeholder until it is ready.
			imageLoader.displayImage(discussDetialBean.profileimageurl, discussItemViewHolder.icon, imageOptions, null);
			
			return convertView;
		}
			
		class DiscussItemViewHolder{
			public CircleImageView icon;
			public TextView nameText, timeText, replyCountText, contentText;
			public RatingBar ratingBar;
		}
	}

}

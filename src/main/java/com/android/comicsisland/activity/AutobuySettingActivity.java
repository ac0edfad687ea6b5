/*
 * Shows the books the user has set to buy automatically and lets each be switched on or off.
 * onCreate opens the shared DatabaseHelper, and initViews fills bookList in two steps: first the
 * list from AutoBuyHelper, then, for a logged-in user, the story books from StoryBookDbOperator
 * whose OPENAUTO is "1". BookAdapter reads that same list field. Each checkbox toggle writes the
 * new state to the database at once, through StoryBookDbOperator for story books and through
 * AutoBuyHelper for all others.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.utils.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.peltario.txtreaderlib.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class AutobuySettingActivity extends BaseActivity{
	private RecyclerView recyclerView;
	private Button backButton;
	private BookAdapter adapter;
	private DatabaseHelper bookManager;
	/**
	 * Replaced in initViews by the AutoBuyHelper result. The adapter reads this field, not a copy,
	 * so it sees whatever loadAutoBuyBooks appended.
	 */
	private List<AutoBuyBookBean> bookList = new ArrayList<AutoBuyBookBean>();
	private TextView emptyTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autobuy_setting);
		bookManager = DatabaseHelper.getInstance(this);
		bookManager.open();//打开连接池
		initViews();	
	}	

	@Override
	protected void onRestart() {
		super.onRestart();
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
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				AutobuySettingActivity.this.finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		emptyTip = (TextView) findViewById(R.id.autobuySetting_emptyTip);
		// Must run before loadAutoBuyBooks, because this assignment replaces the list and would
		// drop the story books appended there.
		bookList = AutoBuyHelper.getAutoBuyBooks(bookManager);
		loadAutoBuyBooks();
		adapter = new BookAdapter();
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		// The tip shows when the combined list is null or empty, for example with no AutoBuyHelper
		// books and no logged-in user. With one book or more it is hidden.
		boolean autoBuySpecial = true;
		if(bookList == null || bookList.size() == 0){
			autoBuySpecial = false;
		}
		emptyTip.setVisibility(autoBuySpecial ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 加载自动购买漫画列表
	 */
	private void loadAutoBuyBooks(){
		// Only story entries whose OPENAUTO is exactly "1" are kept, so entries flagged "1", "0"
		// and null add one book. Any exception is printed and swallowed, leaving bookList with
		// only the AutoBuyHelper books.
		try{
			if(AppConfig.userInfo != null && AppConfig.userInfo.uid != null){
				List<AutoBuyBookBean> list = StoryBookDbOperator.getAutoBuyBookList(bookManager, AppConfig.userInfo.uid);
				if(ListUtils.isNotEmpty(list)){
					ArrayList<AutoBuyBookBean> temp = new ArrayList<AutoBuyBookBean>();
					for(AutoBuyBookBean ab : list){
						if(ab != null && ab.OPENAUTO != null && ab.OPENAUTO.equals("1")){
							temp.add(ab);
						}
					}
					bookList.addAll(temp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder>{
		@Override
		public void onBindViewHolder(BookViewHolder holder, int position) {
			bindHolder(holder, position);
		}
		
		@Override
		public BookAdapter.BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		public BookAdapter.BookViewHolder createHolder(ViewGroup parent, int viewType){
			View view = LayoutInflater.from(AutobuySettingActivity.this).inflate(R.layout.item_autobuy_books, parent, false);
			BookAdapter.BookViewHolder holder = new BookAdapter.BookViewHolder(view);
			return holder;
		}
		
		public void bindHolder(BookAdapter.BookViewHolder holder, int index){
			final AutoBuyBookBean bookBean = bookList.get(index);
			holder.nameText.setText(bookBean.bookname);
			// 复用的holder上旧的监听器不能被setChecked触发
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(bookBean.OPENAUTO.equals("1") ? true : false);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unticking sets OPENAUTO to "0" in memory but keeps the row in bookList, so
					// the row stays on screen and rebinds unticked until the list is rebuilt.
					bookBean.OPENAUTO = isChecked ? "1" : "0";
					// Story books need the user's uid to store the state, while other books are
					// keyed only by bigbookid and bookname.
					if(bookBean.isStory()){
						StoryBookDbOperator.updateAutoBuyState(bookManager, isChecked, bookBean.bigbookid, bookBean.bookname, AppConfig.userInfo.uid);
					}else{
						AutoBuyHelper.updateAutoBuyState(bookManager, isChecked, bookBean.bigbookid, bookBean.bookname);						
					}
				}
			});
		}	
	
		@Override
		public int getItemCount() {
			return bookList.size();
		}
		
		class BookViewHolder extends RecyclerView.ViewHolder{
			TextView nameText;
			CheckBox checkBox;
			
			public BookViewHolder(View itemView) {
				super(itemView);
				nameText = (TextView) itemView.findViewById(R.id.bookname);
				checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
			}		
		}
	}	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes the activity. Held-key repeats, with a
		// repeat count above zero, go to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}

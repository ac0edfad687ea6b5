/*
 * Shows a two-pane ranking screen, with a fixed list of ranking categories on the left and a paged
 * list of books for the chosen category on the right. loadCategories fills the left list, selects
 * the first entry and calls loadBooks. loadBooks asks the story service for a page, and
 * handleBooks appends it and decides whether more pages remain. Picking another category resets
 * the paging state and reloads, while the scroll listener asks for the next page when the last row
 * is reached. The fields page, categoryId, noMoreData, lastVisiblePosition and loading are the
 * state these steps share.
 */
package com.android.comicsisland.activity.story;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.CategoryLeftAdapter;
import com.android.comicsisland.adapter.story.BookRightAdapter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.ToastUtils;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StoryTopListActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backButton;

	private TextView titleView;

	private RecyclerView leftRecyclerView,rightRecyclerView;

	private MultiStateView stateView;

	private CategoryLeftAdapter leftAdapter;

	private BookRightAdapter rightAdapter;

	private View footerView;

	/**
	 * Sent as the page argument of the next request. It is reset to 1 on a category change and set
	 * to the loaded item count plus one when scrolling for more.
	 */
	private int page = 1;
	/**
	 * Id of the category now shown. Callbacks of older requests compare their copy against it to
	 * drop results for a category no longer selected.
	 */
	private String categoryId = "";
	private String categoryName;
	/**
	 * Set once a response is empty or the loaded count reaches the server total. It blocks scroll
	 * loads until another category is picked.
	 */
	private boolean noMoreData = false;

	private int lastVisiblePosition = 0;

	/**
	 * True while a request is in flight, so the scroll listener does not start a second one.
	 */
	private boolean loading = false;
	/**
	 * Retry restarts from the first category, because loadCategories resets categoryId and refills
	 * the left list.
	 */
	View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			loadCategories();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	View.OnClickListener connectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			NetworkSettingUtil.openNetworkSettings(StoryTopListActivity.this);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_story_category);
		// The story API is initialised before loadCategories, because its loadBooks call uses the
		// API's service.
		GlobalStoryApi.instance().init(this);
		initViews();
		loadCategories();
	}

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.story_toplist));

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf,null);
		footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor(""));

		stateView = (MultiStateView) findViewById(R.id.recycle_stateview);

		leftRecyclerView = (RecyclerView) findViewById(R.id.left_recyclerview);
		leftAdapter = new CategoryLeftAdapter(R.layout.category_left_item);
		leftAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void OnItemClick(View v, int position) {

				// Tapping the category already shown does nothing, so its loaded pages and scroll
				// position stay as they are.
				if(!categoryId.equals(String.valueOf(leftAdapter.getItem(position).id))){
					for(int i = 0;i < leftAdapter.getDataCount();i++){
						leftAdapter.getItem(i).selected = "0";
					}
					leftAdapter.getItem(position).selected = "1";
					leftAdapter.notifyDataSetChanged();
					// Old books are cleared and all paging state is reset before the request, so
					// the new category starts empty at page 1.
					rightAdapter.clearData();
					page = 1;
					categoryId = leftAdapter.getItem(position).id;
					categoryName = leftAdapter.getItem(position).name;
					noMoreData = false;
					lastVisiblePosition = 0;
					loadBooks();
					rightRecyclerView.scrollToPosition(0);

					EventReporter.reportEvent(StoryTopListActivity.this,"",null,leftAdapter.getItem(position).name);
				}
			}
		});

		leftRecyclerView.setAdapter(leftAdapter);
		leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		rightRecyclerView = (RecyclerView) findViewById(R.id.right_recyclerview);
		rightAdapter = new BookRightAdapter(R.layout.story_category_right_item, this);
		// The footer is attached but hidden until handleBooks finds there is nothing more to load.
		rightAdapter.setFooterEnabled(true);
		rightAdapter.setFooterView(footerView);
		rightAdapter.getFooterView().setVisibility(android.view.View.GONE);
		rightAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void OnItemClick(View v, int position) {
				// The adapter position is mapped to a data index before lookup. A null bean opens
				// nothing.
				StoryCategoryBookBean book = rightAdapter.getItem(rightAdapter.getDataPosition(position));
				if(book != null){

					String adName;

					// The exposure label is a fixed prefix, with the category name appended when
					// one is set.
					if(categoryName != null){
						adName = "书城$__$推荐$__$小说榜单$__$" + categoryName;
					}else{
						adName = "书城$__$推荐$__$小说榜单";
					}

					// Unlike the lookup above, the exposure record takes the raw adapter position.
					BookDetailExposure bookDetailExposure = new BookDetailExposure(String.valueOf(book.bid),adName,position);

					StoryDetailActivity.start(v.getContext(), bookDetailExposure);
				}
			}
		});


		rightRecyclerView.setAdapter(rightAdapter);
		rightRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		rightRecyclerView.addOnScrollListener(scrollListener);
		rightRecyclerView.setItemAnimator(new DefaultItemAnimator());
		rightRecyclerView.addOnScrollListener(scrollListener);
	}

	/**
	 * Categories are built locally rather than fetched, and only the first entry gets a third
	 * constructor argument. categoryId is set to that first id so the initial load matches it.
	 */
	private void loadCategories() {
		List<CategoryLeftBean> categorys = new ArrayList<>();
		categorys.add(new CategoryLeftBean("nanshengrexiao1", "", "1"));
		categorys.add(new CategoryLeftBean("nanshenggengxin1", ""));
		categorys.add(new CategoryLeftBean("nvshengrexiao1", ""));
		categorys.add(new CategoryLeftBean("nvshenggengxin1", ""));
		categorys.add(new CategoryLeftBean("xinshub", ""));

		categoryId = "nanshengrexiao1";
		categoryName = "";

		leftAdapter.setData(categorys);

		loadBooks();

		// Reports the first category's name, matching the category loaded by default.
		EventReporter.reportEvent(this,"",null,leftAdapter.getItem(0).name);
	}

	private void loadBooks(){
		if (CommonUtils.isNetworkAvailable(this)){

			loading = true;
			// Copy of the id at request time. Both callbacks return early if the user has switched
			// category since then.
			final String bookCategoryId = categoryId;

			GlobalStoryApi.instance().getService().getBooksByCategory(categoryId, 1, page, 20, new StoryRemoteCallBack() {

				@Override
				public void onSuccess(Object result) {
					if (!bookCategoryId.equals(categoryId)) return;

					handleBooks((CateGoryBookBean) result);

				}

				@Override
				public void onError(StoryRemoteResult.Error error) {
					if (!bookCategoryId.equals(categoryId)) return;

					// On error only the loading flag is cleared, so a later scroll can retry the
					// same page. No message is shown.
					loading = false;

				}
			});
		}else{
			// Without a network no request is sent, and loading keeps its previous value.
			ToastUtils.show(this,getString(R.string.net_not_connect));
		}
	}

	/**
	 * Appends one page and decides whether more remain. For example, with totalcount 45 and pages
	 * of 20 items, the adapter holds 40 items after the second page, so the footer stays hidden.
	 * After the third it holds 45, equal to the total, so the footer shows and noMoreData is set.
	 * A null or empty page also counts as the end.
	 */
	private void handleBooks(CateGoryBookBean result){
		loading = false;
		List<StoryCategoryBookBean> datas = result.data;
		int totalcount = result.totalcount;
		if (datas != null && !datas.isEmpty()){
			rightAdapter.addData(datas);
		}

		if (datas != null && datas.size() != 0 && rightAdapter.getDataCount() != totalcount){
			rightAdapter.getFooterView().setVisibility(View.GONE);
		} else{
			rightAdapter.getFooterView().setVisibility(View.VISIBLE);
			noMoreData = true;
		}
	}

	/**
	 * Wires the empty-state retry and network-settings buttons, but only while no books are
	 * loaded.
	 */
	public void bindEmptyViewListeners() {
		if (rightAdapter != null && rightAdapter.getDataCount() == 0) {
			stateView.findViewById(R.id.repeat).setOnClickListener(retryClickListener);
			stateView.findViewById(R.id.checkConnected).setOnClickListener(connectClickListener);
		}

	}

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Records the last visible row on every scroll step, for onScrollStateChanged to
			// check.
			final RecyclerView.LayoutManager layoutManager = rightRecyclerView.getLayoutManager();
			lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (!loading) {
				int itemCount = rightAdapter.getItemCount()-1;
				// More is loaded only when the last visible position equals getItemCount() minus
				// one and noMoreData is false. page then becomes the loaded count plus one, so
				// with 20 books loaded the request is sent with 21.
				if (lastVisiblePosition == itemCount && !noMoreData) {
					// loading more
					page = rightAdapter.getDataCount() + 1;
					loadBooks();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			// The back button closes the screen. Other ids pass through untouched.
			case R.id.back:
				finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}

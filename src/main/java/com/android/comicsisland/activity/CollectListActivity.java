/*
 * Shows one of two lists for a user, chosen by the "type" extra: 1 lists their works and 2 their
 * collected comics. Any other value leaves the RecyclerView without an adapter and the title
 * unset. Both lists are read from the shared TalentDetailViewBuilder.DataHolder under the keys
 * "workslist" and "collectList", so the screen shows whatever was stored there before launch. A
 * tap on a row maps the adapter position to a data index and opens BookDetailActivity for that
 * book.
 */
package com.android.comicsisland.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.comicsisland.adapter.CollectComicAdapter;
import com.android.comicsisland.adapter.WorksAdapter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CollectListActivity extends BaseActivity{
	private RecyclerView recyclerView;
    private WorksAdapter worksAdapter;
	private CollectComicAdapter collectAdapter;

	List<UserTalentInfoBean.CollectComiclistBean> collectList;
	List<UserTalentInfoBean.WorksListBean> worksList;
	private View headerView;
	private TextView titleView;

	private int listType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, or Android throws; here
		// it also comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);

		// Both lists are fetched regardless of type; only the one matching listType is handed to
		// an adapter.
		collectList = (List<UserTalentInfoBean.CollectComiclistBean>)
				TalentDetailViewBuilder.DataHolder.getInstance().retrieve("collectList");
		worksList = (List<UserTalentInfoBean.WorksListBean>)
				TalentDetailViewBuilder.DataHolder.getInstance().retrieve("workslist");
		listType = getIntent().getIntExtra("type", 0);
		setupViews();
	}

	private void setupViews() {
		// Despite its field name, this view is added to the adapter as a footer; it is inflated
		// without a parent, and its root is painted white.
		headerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf,null);
		headerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
		String nickname = getIntent().getStringExtra("title");
		// The title is the nickname followed by a type-specific suffix string; with no nickname,
		// the layout's default title stays.
		if (!TextUtils.isEmpty(nickname)) {
			if (listType == 1) {
				titleView.setText(nickname+getString(R.string.works_list_title));
			} else if (listType == 2) {
				titleView.setText(nickname+getString(R.string.collect_list_title));
			}
		}

		recyclerView =  (RecyclerView) findViewById(R.id.recyView_collect_list);
		if(listType == 1){
			worksAdapter = new WorksAdapter(R.layout.category_right_item);
			worksAdapter.addFooterView(headerView);
			worksAdapter.setData(worksList);
			worksAdapter.setItemClickListener(new com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener(){
				@Override
				public void OnItemClick(View v, int position) {
					// The position goes through getRealPosition before getItem, and both ids are read
					// from that same item.
					String bigbook_id = String.valueOf(worksAdapter.getItem(worksAdapter.getRealPosition(position)).bigbook_id);
					String bookstore_id = String.valueOf(worksAdapter.getItem(worksAdapter.getRealPosition(position)).bookstore_id);
					BookDetailActivity.start(CollectListActivity.this,bigbook_id,bookstore_id);
				}
			});
			recyclerView.setAdapter(worksAdapter);
		}else if(listType == 2){
			collectAdapter = new CollectComicAdapter(R.layout.category_right_item);
			collectAdapter.addFooterView(headerView);
			collectAdapter.setData(collectList);
			collectAdapter.setItemClickListener(new com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener(){
				@Override
				public void OnItemClick(View v, int position) {
					// Same position mapping as in the works list, except that this bean's id field
					// is named bigbookid.
					String bigbook_id = String.valueOf(collectAdapter.getItem(collectAdapter.getRealPosition(position)).bigbookid);
					String bookstore_id = String.valueOf(collectAdapter.getItem(collectAdapter.getRealPosition(position)).bookstore_id);
					//弹出详情
					BookDetailExposure detailBookInfo = new BookDetailExposure(bigbook_id,bookstore_id,"我的$__$收藏",position);
					BookDetailActivity.start(CollectListActivity.this,detailBookInfo);
				}
			});
			recyclerView.setAdapter(collectAdapter);
		}
		// Applied for either list type, and also when no adapter was attached.
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	
}

/*
 * onCreate wires four entry buttons, and onClick sends each to its story screen. It also sets up a
 * vertical RecyclerView backed by a StoryBookAdapter whose rows open the book's detail page. It
 * then asks the story service for one batch of books and hands the list to the adapter when the
 * reply arrives. The request is asynchronous, so the list starts empty and is filled only from the
 * callback.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.activity.story.StoryCategoryActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.activity.story.StoryListActivity;
import com.android.comicsisland.activity.story.StorySearchActivity;
import com.android.comicsisland.activity.story.StoryTopListActivity;
import com.android.comicsisland.adapter.story.StoryBookAdapter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;

/**
 * The novel home: the novels, newest first, and the ways into the novel store (categories, top
 * lists, book lists, search).
 */
public class TabNovelActivity extends BaseActivity implements View.OnClickListener {

    private StoryBookAdapter bookAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_novel);
        findViewById(R.id.tabNovel_category).setOnClickListener(this);
        findViewById(R.id.tabNovel_top).setOnClickListener(this);
        findViewById(R.id.tabNovel_list).setOnClickListener(this);
        findViewById(R.id.tabNovel_search).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tabNovel_books);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bookAdapter = new StoryBookAdapter(R.layout.story_list_detail_item);
        bookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Click positions are view positions; getDataPosition turns one into an index into
                // the adapter's data, and both getItem and the exposure record use that index.
                int dataPosition = bookAdapter.getDataPosition(position);
                // The numeric bid is passed on as a string, and the exposure record's second field
                // is left empty.
                String bid = String.valueOf(bookAdapter.getItem(dataPosition).bid);
                StoryDetailActivity.start(TabNovelActivity.this, new BookDetailExposure(bid, "", dataPosition));
            }
        });
        recyclerView.setAdapter(bookAdapter);
        // The service is initialised with this activity on each creation, before the request is
        // made.
        GlobalStoryApi.instance().init(this).getService().getBooksByCategory("", 0, 1, 20, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                CateGoryBookBean books = (CateGoryBookBean) result;
                // A reply without data leaves the list as it was.
                if (books.data != null) {
                    bookAdapter.setData(books.data);
                }
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabNovel_category:
                startActivity(new Intent(this, StoryCategoryActivity.class));
                break;
            case R.id.tabNovel_top:
                startActivity(new Intent(this, StoryTopListActivity.class));
                break;
            case R.id.tabNovel_list:
                startActivity(new Intent(this, StoryListActivity.class));
                break;
            case R.id.tabNovel_search:
                startActivity(new Intent(this, StorySearchActivity.class));
                break;
            // Other ids do nothing; only the four entry buttons are registered with this listener.
            default:
                break;
        }
    }
}

/*
 * Lists recommended topics taken from the shared TalentDetailViewBuilder.DataHolder under
 * "topicList" instead of from intent extras; the intent supplies only the title prefix. Each row
 * opens CommunityBlogActivity for its topic, passing the topic id and name.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.adapter.TopicListAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class CommunityListActivity extends BaseActivity {
    private List<RecommendTopicBean> topicList;
    private RecyclerView recyclerView;
    private TopicListAdapter topicAdapter;
    private View footerView;
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);

        // The caller must store the list under this key before starting the screen; the unchecked
        // cast trusts that it holds RecommendTopicBean items.
        topicList = (List<RecommendTopicBean>)TalentDetailViewBuilder.DataHolder.getInstance().retrieve("topicList");
        displayOptions = new ImageOptionsBuilder()
                .build(R.drawable.loading_bookrack);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        // An empty or missing title extra gives an empty title; otherwise the resource suffix is
        // appended to it.
        title.setText(TextUtils.isEmpty(getIntent().getStringExtra("title")) ? "" :
                (getIntent().getStringExtra("title") + getString(R.string.topic_list_title)));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor(""));
        topicAdapter = new TopicListAdapter(R.layout.weibo_topiclist_item, displayOptions);
        topicAdapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener(){
            @Override
            public void OnItemClick(View view, int pos) {
                // Adapter positions include non-data rows such as the footer, so getDataPosition
                // converts the position to a list index before the lookup; rows with no item are
                // ignored.
                if (topicAdapter.getItem(topicAdapter.getDataPosition(pos)) != null) {
                    String id = topicAdapter.getItem(topicAdapter.getDataPosition(pos)).id;
                    String name = topicAdapter.getItem(topicAdapter.getDataPosition(pos)).content;
                    Intent intent = new Intent(CommunityListActivity.this, CommunityBlogActivity.class);
                    intent.putExtra("title", name);
                    // CommunityBlogActivity reads the topicid extra to choose which topic to load.
                    intent.putExtra("topicid", id);
                    startActivity(intent);
                }
            }
        });
        topicAdapter.addData(topicList);
        // The footer is attached after the data so that it renders below the last topic.
        topicAdapter.setListFooter(footerView);
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


}

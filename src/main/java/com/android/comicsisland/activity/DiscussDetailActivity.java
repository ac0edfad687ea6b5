/*
 * Shows the circle detail screen: a list topped by a header inflated from its own layout, plus a
 * back button that closes the screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Description:圈子详情
 */
@NBSInstrumented
public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backButton;
	private View headerView;
	private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_detail);
        initViews();
    }
    
    private void initViews() {
    	headerView = View.inflate(this, R.layout.listview_head_circledetail, null);
		// The header needs AbsListView layout parameters because the ListView lays it out as a
		// row; its width fills the list and its height wraps its content.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    	
        backButton = (Button)findViewById(R.id.back_discuss_detail_bt);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
		// Passing null data and false for isSelectable keeps the header from being clicked or
		// selected as a list item.
		listView.addHeaderView(headerView, null, false);
    }
	
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.back_discuss_detail_bt:
            finish();
            break;
        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

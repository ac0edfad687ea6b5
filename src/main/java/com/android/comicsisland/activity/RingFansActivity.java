/*
 * Shows the ring-fans list by placing a FanListFragment, with its list type set to
 * LIST_TYPE_RING_FANS, into the rootView container. The title text comes from the "title" intent
 * extra.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.fragment.FanListFragment;
import com.android.comicsisland.utils.FragmentUtils;
import com.umeng.analytics.MobclickAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class RingFansActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this line comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan);
        initTitleBar();
        FanListFragment listFragment = new FanListFragment();
        Bundle bundle = new Bundle();
        // The list type argument is what makes the shared FanListFragment show ring fans.
        bundle.putString(FanListFragment.ARG_LIST_TYPE, FanListFragment.LIST_TYPE_RING_FANS);
        listFragment.setArguments(bundle);
        // The fragment's canonical class name is passed to FragmentUtils as its tag.
        FragmentUtils.showFragment(getSupportFragmentManager(),listFragment,FanListFragment.class.getCanonicalName(),R.id.rootView);
	}

    private void initTitleBar() {
        // If the "title" extra is missing this is null, and the title bar is set to that value.
        String title = getIntent().getStringExtra("title");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView titleBar = (TextView) findViewById(R.id.title);
        titleBar.setText(title);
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
}

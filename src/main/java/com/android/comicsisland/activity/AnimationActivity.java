/*
 * Screen with a back button that finishes it, a title set to the video string, and a new
 * VideoFragment placed into the animation_view container, tagged with its canonical class name.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.fragment.VideoFragment;
import com.android.comicsisland.utils.FragmentUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AnimationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.video));
		// A fresh VideoFragment instance is created on every call to onCreate.
		FragmentUtils.showFragment(getSupportFragmentManager(), new VideoFragment(),VideoFragment.class.getCanonicalName(), R.id.animation_view);
	}

}

/*
 * Lists discussion posts for one part of a book in two tabbed pages, update at position 0 and hot
 * at position 1, each a DiscussListFragment built from the part and book ids passed in the Intent.
 * The radio group and pager follow each other: onPageSelected checks a button through selectTab,
 * and onCheckedChanged moves the pager. A vertical drag anywhere on the screen hides or shows the
 * bottom bar, and tapping that bar opens BlogPageSendActivity for the same part and book.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.fragment.DiscussListFragment;
import com.android.comicsisland.fragment.RecordPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MorePageDiscussActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,PageChangeListener {

	private ImageView backButton;
    private TextView titleView;
    private RelativeLayout bottomLayout;
    private RadioGroup tabGroup;
    public RadioButton updateButton,hotButton;
    public ViewPager viewPager;
    public static final String TAB_UPDATE = "update";
    public static final String TAB_HOT = "hot";

    public List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Overwritten from the Intent extras in onCreate, so these hold null, not the empty string,
     * when an extra is absent.
     */
    public String partNum = "";
    public String partName = "";
    public String storeBookId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_page_discuss);
		partNum = getIntent().getStringExtra("partNum");
		storeBookId = getIntent().getStringExtra("storeBookId");
        partName = getIntent().getStringExtra("partName");
		// Without a network, or without a part number or book id, the screen toasts and finishes;
		// finish() only schedules the close, so the rest of onCreate still runs with these values.
		if(!CommonUtils.isNetworkAvailable(MorePageDiscussActivity.this)||TextUtils.isEmpty(partNum)||TextUtils.isEmpty(storeBookId)){
			ToastUtils.show(MorePageDiscussActivity.this, R.string.net_not_connect);
			finish();
		}
		// Both pages get the same part and book; only the last argument differs. The first
		// fragment backs the update tab and the second the hot tab.
		fragments.add(DiscussListFragment.newInstance(partNum, partName, storeBookId, "12"));
		fragments.add(DiscussListFragment.newInstance(partNum, partName, storeBookId, "13"));
		initViews();
	}

	private void initViews(){
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(partName);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        tabGroup = (RadioGroup)findViewById(R.id.mRadioGroup);
        updateButton = (RadioButton)findViewById(R.id.rbtn_update);
        hotButton = (RadioButton)findViewById(R.id.rbtn_hot);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager)findViewById(R.id.id_stickynavlayout_viewpager);
        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), viewPager,fragments);
        adapter.setOnPageChangeListener(MorePageDiscussActivity.this);
        // The adapter is set on the pager only after the fragment list is filled and this activity
        // is registered as its page listener.
        viewPager.setAdapter(adapter);
    }

    /**
     * Touch positions in pixels. startY is taken on each ACTION_DOWN and currentY on each move, so
     * a drag is measured from where the finger first went down, not from the previous move.
     */
    float startY = 0f, currentY = 0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentY = ev.getY();
                    // A drag of more than 30 pixels upward hides the bottom bar, and more than 30
                    // downward shows it. For example, down at y=500 and a move to y=460 gives 40
                    // and hides it, while y=520 gives -20 and changes nothing. The event is
                    // dispatched normally either way.
                    if (startY - currentY > 30) {
                        bottomLayout.setVisibility(View.GONE);
                    } else if (startY - currentY < -30) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
	protected void handleResponse(String data, int id) {
		super.handleResponse(data, id);

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MorePageDiscussActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MorePageDiscussActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event finishes the screen and returns false; held-key repeats and other
        // keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MorePageDiscussActivity.this.finish();
            return false;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
            // The book id is passed under the key storeId, not under storeBookId as it was
            // received.
            case R.id.bottom_layout:
                Intent releaseIntent = new Intent(MorePageDiscussActivity.this, BlogPageSendActivity.class);
                releaseIntent.putExtra("partNum",partNum).putExtra("storeId",storeBookId);
                startActivity(releaseIntent);
                break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * type must not be null, since a switch on a null String throws NullPointerException; unknown
     * strings do nothing. The isChecked check avoids re-checking a button that is already on.
     */
    public void selectTab(String type){
        switch (type) {
            case TAB_UPDATE:
                if (!updateButton.isChecked()) updateButton.setChecked(true);
                break;
            case TAB_HOT:
                if (!hotButton.isChecked()) hotButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so adding one maps page 0 to the update tab and page 1 to the
        // hot tab.
        switch (position+1) {
            case 1:
                selectTab(TAB_UPDATE);
                break;
            case 2:
                selectTab(TAB_HOT);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Moves the pager to the page of the checked button; when the check came from
        // onPageSelected, the pager is already on that page.
        switch (checkedId) {
            case R.id.rbtn_update:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbtn_hot:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}

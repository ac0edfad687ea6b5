/*
 * Shows story search results by hosting ResultSearchStoryFragment in flayout_container, handing it
 * the launching intent's extras, with the state view set to CONTENT at start.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.ResultSearchStoryFragment;
import com.android.comicsisland.utils.FragmentUtils;
import com.peltario.comic.compoents.widget.MultiStateView;

public class StorySearchResultActivity extends BaseActivity {
    public String keyword;
    private MultiStateView stateView;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search_story);
        //防止activity中的EditView弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initStateView();
        initFragment();
    }
    
    private void initStateView() {
        stateView= (MultiStateView) findViewById(R.id.search_result_rv_stateview);
        // Starts in the content state; this class does not switch it to any other state.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
    
    private void initFragment(){
        // args stays null when there is no intent and is passed to getIns as it is.
        Bundle args = null;
        intent = getIntent();
        if(intent!=null){
            args = intent.getExtras();
        }
        FragmentUtils.showFragment(getSupportFragmentManager(), ResultSearchStoryFragment.getIns(args), ResultSearchStoryFragment.TAG, R.id.flayout_container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // A first back press finishes and still passes to super; any other key, or a repeated
            // back, returns false without calling super.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            // An exception is logged and the key is reported as not handled.
            e.printStackTrace();
        }
        return false;
    }
}

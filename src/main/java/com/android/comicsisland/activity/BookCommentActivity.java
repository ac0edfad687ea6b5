/*
 * Shows two BookCommentFragment pages in a ViewPager linked to a TabLayout. Both pages get the
 * book id, name and cover from the intent, and the second is also flagged newType. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy. A "refresh_bookbloglist"
 * string event jumps to and refreshes the second page, and a BlogEvent is forwarded to whichever
 * page is showing.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.CommentPagerAdapter;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.fragment.BookCommentFragment;
import com.android.comicsisland.fragment.CommentFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品评论
 */
public class BookCommentActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BookCommentFragment firstFragment, secondFragment;
    private String[] titles = {"", ""};
    /**
     * Order matches page index: 0 is firstFragment and 1 is secondFragment. The event handlers
     * rely on this when they check the current item.
     */
    private List<CommentFragment> fragments = new ArrayList<>(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment);
        initViews();
        // Guarding with isRegistered prevents a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        String bigBookId = intent.getStringExtra("bigbookid");
        String bookName = intent.getStringExtra("bookName");
        String bookCover = intent.getStringExtra("bookCover");
        // When true, the screen opens on the second page instead of the first.
        boolean from = intent.getBooleanExtra("noHotComment", false);
        Bundle bundle = new Bundle();
        bundle.putString("bigbookid", bigBookId);
        bundle.putString("bookName", bookName);
        bundle.putString("bookCover", bookCover);
        firstFragment = new BookCommentFragment();
        firstFragment.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putString("bigbookid", bigBookId);
        bundle1.putString("bookName", bookName);
        bundle1.putString("bookCover", bookCover);
        // This flag is the only difference between the arguments of the two fragments.
        bundle1.putBoolean("newType", true);
        secondFragment = new BookCommentFragment();
        secondFragment.setArguments(bundle1);
        fragments.add(firstFragment);
        fragments.add(secondFragment);

        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new CommentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // The limit equals the page count, so both fragments stay alive and the event handlers
        // always reach a live fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping the pager updates the selected tab; onTabSelected handles the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
        if (from) {
            viewPager.setCurrentItem(1);
        }
        Button mBackBtn = (Button) findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        if (viewPager != null && index < viewPager.getChildCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the pager can be changed
     * directly. Only the exact "refresh_bookbloglist" string has any effect.
     */
    public void onEventMainThread(String event) {
        if (event != null && "refresh_bookbloglist".equals(event)) {
            viewPager.setCurrentItem(1);
            secondFragment.refresh();
        }
    }

    /**
     * Sends the event to the fragment on the page currently shown; any page other than 0 goes to
     * the second fragment.
     */
    public void onEventMainThread(final BlogEvent event) {
        if (event != null) {
            if (viewPager.getCurrentItem() == 0) {
                firstFragment.handleBlogEvent(event);
            } else {
                secondFragment.handleBlogEvent(event);
            }
        }
    }
}

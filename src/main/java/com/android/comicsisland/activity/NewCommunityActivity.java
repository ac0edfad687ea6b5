/*
 * Main tabbed screen that holds bookrack, bookshop and category fragments in a pager kept in step
 * with a three-button radio group. Tapping a button moves the pager through onCheckedChanged.
 * Swiping calls onPageSelected, which checks the matching button through the static selectTab. The
 * buttons are static so that other code can call selectTab, which works only after onCreate has
 * assigned them. Touch events are also passed to registered TouchListener objects before normal
 * dispatch.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.fragment.BookrackFragment;
import com.android.comicsisland.fragment.BookshopFragment;
import com.android.comicsisland.fragment.CategoryFragment;
import com.android.comicsisland.fragment.FragmentPageAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewCommunityActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,PageChangeListener {
	private ViewPager fragmentPager;
	private RadioGroup mainRadioGroup;
	/**
	 * Static, so these fields hold the views of the most recently created instance.
	 */
	public static RadioButton bookshopButton;
	public static RadioButton bookrackButton;
	public static RadioButton categoryButton;
	private Button ringButton;

    public ViewPager viewPager;

	public List<Fragment> fragments = new ArrayList<Fragment>();
	public static String bookrackTab = "bookrack";
	public static String categoryTab = "category";
	public static String bookshopTab = "bookshop";

    public RelativeLayout rootLayout;
    public RelativeLayout titleLayout;

	private String initialTab;
	/**
	 * Listeners notified by dispatchTouchEvent; callers pair each addTouchListener with a
	 * removeTouchListener.
	 */
	private ArrayList<TouchListener> touchListeners = new ArrayList<NewCommunityActivity.TouchListener>(10);
	long lastTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_community);
		// A logged-in user (non-empty uid) starts on the bookrack tab; anyone else starts on the
		// bookshop tab.
		if (!CommonUtils.isEmpty(AppState.userInfo.uid)){
			initialTab = "attention";
		}else{
			initialTab = "hot";
		}

		findViewById(R.id.btnUpload).setOnClickListener(new NewCommunityUploadListener(this));
		
		rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        ringButton = (Button) findViewById(R.id.ring);
		ringButton.setOnClickListener(new RingClickListener(this));
		// Order fixes the page indices (0 bookrack, 1 bookshop, 2 category), which
		// onCheckedChanged and onPageSelected both rely on.
		fragments.add(new BookrackFragment());
		fragments.add(new BookshopFragment());
		fragments.add(new CategoryFragment());

        mainRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		bookshopButton = (RadioButton)findViewById(R.id.bar_bookshop);
		bookrackButton = (RadioButton)findViewById(R.id.bar_bookrack);
		categoryButton = (RadioButton)findViewById(R.id.bar_category);
		mainRadioGroup.setOnCheckedChangeListener(this);

        // Looks up the same view id as viewPager, so both fields refer to one pager.
        fragmentPager = (ViewPager) findViewById(R.id.viewPager);
		FragmentPageAdapter fpa = new FragmentPageAdapter(getSupportFragmentManager(), fragmentPager, fragments);
		fpa.setPageChangeListener(this);
		// The adapter is set before the initial tab is checked, so the resulting setCurrentItem
		// has pages to move to.
		fragmentPager.setAdapter(fpa);
		
		if (!TextUtils.isEmpty(initialTab)) {
			switch (initialTab) {
			case "talent":

				break;

			case "attention":
				bookrackButton.setChecked(true);
				break;

			case "hot":
				bookshopButton.setChecked(true);
				break;
				
			default:
				bookrackButton.setChecked(true);
				break;
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.bar_bookrack) {
			fragmentPager.setCurrentItem(0);
		} else if(checkedId==R.id.bar_bookshop) {
			fragmentPager.setCurrentItem(1);
		}else if(checkedId==R.id.bar_category){
			fragmentPager.setCurrentItem(2);
		}
	}

    /**
     * tab must not be null, because a reference mismatch falls through to equals. Each branch
     * skips a button that is already checked, so a swipe that already matches the button does not
     * fire onCheckedChanged again. An unknown name does nothing.
     */
    public static void selectTab(String tab) {
        if (tab == bookrackTab || tab.equals(bookrackTab)) {
            if (!bookrackButton.isChecked()) {
                bookrackButton.setChecked(true);
            }
        } else if (tab == categoryTab || tab.equals(categoryTab)) {
            if (!categoryButton.isChecked()) {
                categoryButton.setChecked(true);
            }
        } else if (tab == bookshopTab || tab.equals(bookshopTab)) {
            if (!bookshopButton.isChecked()) {
                bookshopButton.setChecked(true);
            }
        }

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is reported as unhandled without reaching super; only repeats from
		// a held key go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPageSelected(int arg0) {
		// The page index is shifted by one, so page 0 maps to case 1 (bookrack), page 1 to
		// bookshop and page 2 to category.
		switch (arg0+1) {
		case 1:
			selectTab(bookrackTab);
			break;
		case 2:
			selectTab(bookshopTab);
			break;
		case 3:
			selectTab(categoryTab);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	public static interface TouchListener {
		public boolean onTouch(MotionEvent me);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees the event first; their return values are ignored, so none of them
		// can stop it reaching the views.
		for (TouchListener listener : touchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void addTouchListener(TouchListener listener) {
		touchListeners.add(listener);
	}

	public void removeTouchListener(TouchListener listener) {
		touchListeners.remove(listener);
	}
}

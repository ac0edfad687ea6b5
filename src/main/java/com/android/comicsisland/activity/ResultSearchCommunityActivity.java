/*
 * Shows community search results in three fragment pages whose selection is mirrored by a radio
 * group and a sliding indicator. readIntent takes the keyword and the starting tab from the
 * intent, and initViews builds the pages, fills the search box and selects the tab. A search from
 * the button or the keyboard's search action stores the trimmed text in the public keyword field
 * and calls onActivityResult(0, 1, searchIntent) on the current page's fragment. Swiping the pager
 * checks the matching radio button, checking a radio button moves the pager, and moveIndicator
 * follows the scroll.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ComicListPagerAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.fragment.BlogFragment;
import com.android.comicsisland.fragment.SecondFragment;
import com.android.comicsisland.fragment.ThirdFragment;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ResultSearchCommunityActivity extends BaseActivity implements
        View.OnClickListener
{
    /**
     * Values accepted in the "TAG" extra; each maps to the pager index of the same number, and any
     * other value opens the first page.
     */
    public static final int TAB_FIRST = 0;

    public static final int TAB_SECOND = 1;

    public static final int TAB_THIRD = 2;

    private TextView indicatorView;

    private Intent searchIntent;// 跳转过来意图

    private MultiStateView stateView;

    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private int checkedTabId;// 当前选中的RadioGroup的id

    private int initialTab; // 初始选择的选项

    private EditText searchInput;
    private ImageButton backButton;
    private Button searchButton;

    /**
     * Public so other code can read the current query; each search attempt replaces it with the
     * trimmed input, even when that text is empty.
     */
    public String keyword;
    private TextView deleteButton;
    private List<Fragment> fragments = new ArrayList<>();
    private ComicListPagerAdapter<List<VisitBookModel>> pagerAdapter;

    private BlogFragment blogFragment;
    private SecondFragment secondFragment;
    private ThirdFragment thirdFragment;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search_community);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // readIntent must run first: initViews calls keyword.length(), so a launching intent
        // without a "keyword" extra makes it throw.
        readIntent();
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {

        blogFragment = new BlogFragment();
        secondFragment = new SecondFragment();
        thirdFragment = new ThirdFragment();
        // List order fixes page order, which TAB_FIRST to TAB_THIRD and the pager indices rely on.
        fragments.add(blogFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        backButton = (ImageButton) findViewById(R.id.search_result_rv_back);
        searchInput = (EditText) findViewById(R.id.search_result_rv_title);
        deleteButton = (TextView) findViewById(R.id.search_input_delete);
        searchButton = (Button) findViewById(R.id.search_result_rv_search);
        searchInput.setText(keyword);
        // Places the cursor after the prefilled keyword.
        searchInput.setSelection(keyword.length());
        searchInput.setOnEditorActionListener(editorListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The delete button shows only while the trimmed text is non-empty, so whitespace
                // alone hides it.
                if (charSequence.toString().trim().length() == 0) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.search_result_rv_viewPager);
        stateView = (MultiStateView) findViewById(R.id.search_result_rv_stateview);
        // A limit of 3 covers the neighbours of every page, so all three fragments stay alive and
        // keep their results while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageListener);

        pagerAdapter=new ComicListPagerAdapter<>(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);

        indicatorView = (TextView) findViewById(R.id.search_result_rv_checkRadioBg);

        tabGroup = (RadioGroup) findViewById(R.id.search_result_rv_SelectGroup);
        tabGroup.setOnCheckedChangeListener(checkedListener);
        // Checking the blog button fires checkedListener, which moves the pager to that button's
        // index; the switch below then moves to the requested tab, and onPageSelected checks its
        // button.
        tabGroup.check(R.id.search_result_cm_blog);

        switch (initialTab)
        {
            case TAB_FIRST:
                viewPager.setCurrentItem(0);
                break;
            case TAB_SECOND:
                viewPager.setCurrentItem(1);
                break;
            case TAB_THIRD:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }
        indicatorView.setVisibility(View.VISIBLE);
        tabGroup.setVisibility(View.VISIBLE);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    /**
     * 读取意图
     */
    public void readIntent()
    {
        searchIntent = getIntent();
        if (searchIntent != null)
        {
            keyword = searchIntent.getStringExtra("keyword");
            // A missing "TAG" extra defaults to 0, the first page.
            initialTab = searchIntent.getIntExtra("TAG", 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.search_result_rv_back:
                finish();
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.search_result_rv_search:
                KeyboardUtils.hideKeyboard(searchInput,this);
                // The fragment receives the intent from launch, not the new text, which travels
                // only through the keyword field. Nothing is sent when the trimmed input is empty
                // or the pager index is outside the fragment list.
                keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword) && fragments != null
                        && viewPager.getCurrentItem() < fragments.size()) {
                    Fragment fragment = fragments.get(viewPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.onActivityResult(0, 1, searchIntent);
                    }
                }
                overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            case R.id.search_input_delete:
                // Clearing the text makes the TextWatcher hide the delete button.
                searchInput.setText("");
                overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            case R.id.netError_toSetting:
                NetworkSettingUtil.openSettings(this);
                break;
        }
    }

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // checkedTabId starts at 0, so the first real check passes; a repeat of the stored id
            // does nothing, so pager and radio group do not keep moving each other.
            if (checkedId != checkedTabId)
            {
                checkedTabId = checkedId;
                int index = RadioGroupUtils.getIndexById(group, checkedId);
                viewPager.setCurrentItem(index);
            }
        }
    };

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Converts the scrolled fraction of a page into pixels of one tab width: with
            // screenWidth 1080 and positionOffset 0.5 the offset is 1080 × 0.5 / 3 = 180.
            moveIndicator(position, (int) (screenWidth * positionOffset / 3f));
        }

        @Override
        public void onPageSelected(int position)
        {
            NBSEventTraceEngine.onPageSelectedEnter(position,this);
            tabGroup.check(RadioGroupUtils.getIdByIndex(tabGroup, position));
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // 0无事，1拖拽，2释放
        }
    };

    public void moveIndicator(int position, int offset)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // Each tab spans screenWidth / 3, and the indicator is centered in the tab at position,
        // then shifted by offset. Example: screenWidth 1080 and an indicator 120 px wide at
        // position 1 give 360 + (360 − 120) / 2 = 480.
        lp.leftMargin = screenWidth / 3 * position + ((screenWidth / 3) - indicatorView.getMeasuredWidth()) / 2 + offset;
        indicatorView.setLayoutParams(lp);
    }

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard's search action is handled and consumed; other actions return
            // false so default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword) && fragments != null && viewPager.getCurrentItem() < fragments.size()) {
                    Fragment fragment = fragments.get(viewPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.onActivityResult(0, 1, searchIntent);
                    }
                }
                //隐藏键盘
                KeyboardUtils.hideKeyboard(searchInput,ResultSearchCommunityActivity.this);
                return true;
            }
            return false;
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            // Only the first back event finishes the screen and reaches super; repeated back
            // events and all other keys return false without reaching super.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0))
            {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Shows search results for a keyword in three swipeable pages (comics, novels, circles) under a
 * radio-group tab bar whose underline follows the swipe. The launch intent supplies the keyword
 * and the starting tab. A new search from the button or the keyboard's search key reads the edit
 * box into the public keyword field and tells the current page's fragment to search by calling its
 * onActivityResult. The ViewPager and RadioGroup listeners keep each other in step, and
 * lastCheckedId stops a repeated check of the same tab from doing anything.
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
import com.android.comicsisland.bean.story.ResultSearchStoryFragment2;
import com.android.comicsisland.fragment.CircleSearchFragment;
import com.android.comicsisland.fragment.ComicSearchFragment;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.umeng.analytics.MobclickAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页
 */
@NBSInstrumented
public class ResultSearchNewActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    private EditText titleEdit;//输入
    private Button searchButton;//搜索
    private TextView clearButton;//清空输入
    private TextView radioBackground;//单选组底部动态的那条线
    private RadioGroup radioGroup;//单选组
    private ImageButton backButton;//返回
    private Intent intent;
    /**
     * Takes the fragments list in the order it is filled in initView, so that list order fixes the
     * page indices.
     */
    private ComicListPagerAdapter<List<VisitBookModel>> pagerAdapter;
    private ComicSearchFragment comicFragment;
    private ResultSearchStoryFragment2 novelFragment;
    private CircleSearchFragment circleFragment;//圈子搜索
    /**
     * keyword is public and is overwritten on every search; the fragments are handed only the
     * launch intent, so the new text reaches them only through this field.
     */
    public String keyword,fromSearch;//搜索的关键字
    /**
     * Tab codes arrive in the "TAG" extra; they are not page indices, since comic and animation
     * share page 0 (see the switch in initView).
     */
    public static final int TAB_BOOK = 0;// 漫画
    public static final int TAB_ANIMATION = 1;// 动画
    public static final int TAB_NOVEL = 2;//小说
    public static final int TAB_CIRCLE = 3;//圈子
    public static final String EXTRA_FROM_WEIBO_HOME = "isFromWeiboHome";
    public static final String EXTRA_FROM_SEARCH ="from_search";
    private int initialTab;
    private MultiStateView stateView;
    private List<Fragment> fragments = new ArrayList<>();
    private String searchTitle;
    private boolean showTopIcon;
    public boolean fromWeiboHome;
    /**
     * Starts at 0, and Android resource ids are never 0, so the first check in initView always
     * gets through the guard.
     */
    private int lastCheckedId;//记录上次选中
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before initView, which reads keyword and initialTab.
        parseIntent();
        initView();
    }

    private void initView(){
        comicFragment = new ComicSearchFragment();
        novelFragment = new ResultSearchStoryFragment2();
        circleFragment = new CircleSearchFragment();
        // Add order fixes the page indices used everywhere else: 0 comic, 1 novel, 2 circle.
        fragments.add(comicFragment);
        fragments.add(novelFragment);
        fragments.add(circleFragment);
        backButton = (ImageButton) findViewById(R.id.search_result_rv_back);
        titleEdit = (EditText) findViewById(R.id.search_result_rv_title);
        clearButton = (TextView) findViewById(R.id.search_input_delete);
        searchButton = (Button) findViewById(R.id.search_result_rv_search);
        titleEdit.setText(keyword);
        // keyword must be non-null here; its length puts the cursor at the end of the pre-filled
        // text.
        titleEdit.setSelection(keyword.length());
        titleEdit.setOnEditorActionListener(editorActionListener);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString().trim();
                // Emptying the box, including by the clear button's setText(""), closes the page
                // instead of showing an empty search.
                if (string.length() == 0) {
                    finish();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.search_result_rv_viewPager);
        stateView = (MultiStateView) findViewById(R.id.search_result_rv_stateview);
        // With three pages, a limit of 3 keeps every fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new ComicListPagerAdapter<>(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        radioBackground = (TextView) findViewById(R.id.search_result_rv_checkRadioBg);
        radioGroup = (RadioGroup) findViewById(R.id.search_result_rv_SelectGroup);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The check fires checkedChangeListener, which records the id and moves the pager to the
        // book page; the switch below then picks the requested page.
        radioGroup.check(R.id.search_result_rv_book);
        // Example: a "TAG" of TAB_NOVEL (2) opens page 1, and an unknown value such as 7 falls to
        // the default, page 0.
        switch (initialTab) {
            case TAB_BOOK:
                viewPager.setCurrentItem(0);
                break;
            case TAB_ANIMATION:
                viewPager.setCurrentItem(0);
                break;
            case TAB_NOVEL:
                viewPager.setCurrentItem(1);
                break;
            case TAB_CIRCLE:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }
        radioBackground.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.VISIBLE);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public void parseIntent() {
        intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            searchTitle = intent.getStringExtra("tittle");
            initialTab = intent.getIntExtra("TAG", TAB_BOOK);
            showTopIcon = intent.getBooleanExtra("showTopIcon",false);
            fromWeiboHome = intent.getBooleanExtra(EXTRA_FROM_WEIBO_HOME,false);
            fromSearch = intent.getStringExtra(EXTRA_FROM_SEARCH);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.search_result_rv_back:
                finish();
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.search_result_rv_search:
                // The result code 1 and the activity's original launch intent are what the current
                // fragment receives as its cue to search again.
                KeyboardUtils.hideSoftInput(titleEdit,ResultSearchNewActivity.this);
                keyword = titleEdit.getText().toString().trim();
                // The bound check keeps fragments.get from going past the list if the pager
                // reports a larger index.
                if(!TextUtils.isEmpty(keyword) && fragments != null && viewPager.getCurrentItem() < fragments.size()) {
                    //通过 onActivityResult 通知当前 fragment 进行搜索
                    Fragment fragment = fragments.get(viewPager.getCurrentItem());
                    if(fragment != null) {
                        // requestCode 0 and resultCode 1 act as the signal. The intent is still
                        // the launch intent, so the new text is only in the keyword field.
                        fragment.onActivityResult(0,1,intent);
                    }
                } else {
                    ToastUtils.showToast(ResultSearchNewActivity.this, getResources().getString(R.string.input_search));
                }
                overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            case R.id.search_input_delete:
                // Clearing the text triggers the TextWatcher above, which finishes the activity.
                titleEdit.setText("");
                break;
            case R.id.netError_toSetting:
                //设置网络
                NetworkSettingUtil.openNetworkSettings(ResultSearchNewActivity.this);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 移动单选组选中的那条线
     *
     * @param position              选中的位置
     * @param positionOffsetPixels 偏移量
     */
    public void moveTabIndicator(int position, int positionOffsetPixels) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) radioBackground.getLayoutParams();
        // Each tab gets an equal cell of screenWidth / size, using integer division, and the line
        // is centred in its cell plus the swipe offset. Example: screenWidth 1080 and 3 pages give
        // a 360 cell; with a 120 px line, position 1 and offset 0, leftMargin = 360 + (360 - 120)
        // / 2 = 480.
        lp.leftMargin = screenWidth / (fragments.size()) * position + (screenWidth / (fragments.size()) - radioBackground.getMeasuredWidth()) / 2 + positionOffsetPixels;
        radioBackground.setLayoutParams(lp);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first key-down of a back press closes the page; repeats from holding the
            // key fall through and return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // 按下的如果是BACK，同时没有重复
                finish();
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A tab that is already checked does nothing. This also ends the loop when
            // onPageSelected re-checks the tab for the page just shown.
            if (checkedId==lastCheckedId) { //同1个点击2次不会触发正常效果
                return;
            }else {
                lastCheckedId = checkedId;
                // Radio button order in the group must match page order for this index to be
                // right.
                int index = RadioGroupUtils.getIndexById(group,checkedId);//显示对应的fragment
                viewPager.setCurrentItem(index);
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Guards the division by fragments.size() here and in moveTabIndicator.
            if (fragments.size() != 0) {
                // Converts the swipe fraction into a share of one tab cell. Example: screenWidth
                // 1080, 3 pages and an offset of 0.5 give 1080 * 0.5 / 3 = 180 px.
                int endX = (int) (screenWidth * positionOffset / fragments.size());//需要移动的距离
                moveTabIndicator(position, endX);
            }
        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Page indices: 0 comic (animation shares it), 1 novel, 2 circle.
            if(position==0){
                MobclickAgent.onEvent(ResultSearchNewActivity.this, "search_result_book_tab_click", "搜索结果页-漫画");
            }else if(position==1){
                MobclickAgent.onEvent(ResultSearchNewActivity.this,"ssjgxs","搜索结果-小说");
            }else if(position==2){
                MobclickAgent.onEvent(ResultSearchNewActivity.this,"qztj","圈子搜索“圈子TAB”点击");
            }
            // Keeps the tab bar in step with swipes; the lastCheckedId guard stops this from
            // moving the pager again.
            radioGroup.check(RadioGroupUtils.getIdByIndex(radioGroup, position));
            NBSEventTraceEngine.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * 搜索监听
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; other editor actions return false and get the
            // default handling.
            boolean ret = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    keyword = titleEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // Unlike the search button, an empty keyword here fails silently with no
                        // toast, but the keyboard is still hidden.
                        if(fragments != null && viewPager.getCurrentItem() < fragments.size()) {
                            Fragment fragment = fragments.get(viewPager.getCurrentItem());
                            if(fragment != null) {
                                fragment.onActivityResult(0,1,intent);
                            }
                        }
                    }
                    ret = true;
                    //关闭输入法
                    KeyboardUtils.hideSoftInput(titleEdit, ResultSearchNewActivity.this);
                    break;

            }
            return ret;
        }
    };
}

/*
 * Shows one topic's comics as three swipeable pages, recommended, popular and finished, selected
 * by a radio group whose indicator follows the swipe. onCreate reads the intent extras, builds one
 * page per sort value from the shared keyword, wires the pager and radio group to each other, then
 * sends one request. On success that request's comic list is handed to every page. The radio group
 * and pager each update the other, and currentCheckedId stops that loop from repeating. When the
 * screen was opened from a push, finish first starts TabSelectActivity unless it is already in the
 * stack.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.ComicListPagerAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.fragment.ComicListPage;
import com.android.comicsisland.fragment.ComicListFactory;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 专题漫画列表
 */
@NBSInstrumented
public class SubjectComicListActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private RadioGroup selectGroup;
    public String title;
    private String keyword;
    private String funType;
    private String posId;
    private ImageView searchButton;
    private TextView titleView;
    private MultiStateView stateView;
    private TextView checkRadioBg;
    private ViewPager viewPager;
    private ComicListPagerAdapter<List<VisitBookModel>> pagerAdapter;
    /**
     * Holds pages in tab order, so an index here is also the radio button index and the
     * getTitleForPage position.
     */
    private List<ComicListPage<List<VisitBookModel>>> pages = new ArrayList<>(3);
    /**
     * Read from the "from_push" extra and used only by finish.
     */
    private boolean fromPush;

    /**
     * When non-empty, it is passed to every page the factory creates.
     */
    private String navigationPath;

    // id of the radio button last handled by the checked listener
    private int currentCheckedId;

    /**
     * Values for the "sort" query key, one per page.
     */
    public static final String SORT_RECOMMEND = "0";
    public static final String SORT_POPULAR = "4";
    public static final String SORT_FINISHED = "5";

    private static final String DEFAULT_SORT = SORT_RECOMMEND;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initViews, which uses keyword and title, and initViews before
        // loadData, which needs stateView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_comiclist);
        readIntent();
        initViews();
        loadData();
    }

    private void initViews() {
        // Each map becomes one page's query; all share the keyword, and the finished page also
        // sends progresstype "0".
        Map<String, String> params = new HashMap<>(2);
        params.put("special", keyword);
        params.put("sort", DEFAULT_SORT);

        Map<String, String> params0 = new HashMap<>(2);
        params0.put("special", keyword);
        params0.put("sort", SORT_POPULAR);


        Map<String, String> params1 = new HashMap<>(3);
        params1.put("special", keyword);
        params1.put("sort", SORT_FINISHED);
        params1.put("progresstype", "0");


        if (TextUtils.isEmpty(navigationPath)){
            pages.add(ComicListFactory.create(params));
            pages.add(ComicListFactory.create(params0));
            pages.add(ComicListFactory.create(params1));
        }else {
            pages.add(ComicListFactory.create(params,navigationPath));
            pages.add(ComicListFactory.create(params0,navigationPath));
            pages.add(ComicListFactory.create(params1,navigationPath));
        }


        backButton = (Button) findViewById(R.id.themeComicList_back);
        titleView = (TextView) findViewById(R.id.themeComicList_title);

        searchButton = (ImageView) findViewById(R.id.themeComicList_search);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.themeComicList_viewPager);
        stateView = (MultiStateView) findViewById(R.id.themeComicList_stateview);
        // With three pages, a limit of 3 keeps every page alive instead of recreating it on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageListener);
        pagerAdapter = new ComicListPagerAdapter<>(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);

        checkRadioBg = (TextView) findViewById(R.id.themeComicList_checkRadioBg);
        selectGroup = (RadioGroup) findViewById(R.id.themeComicList_SelectGroup);
        selectGroup.setOnCheckedChangeListener(checkedListener);
        // Checking a button fires checkedListener, which records its id and moves the pager to the
        // matching index.
        selectGroup.check(R.id.themeComicList_Select_Comoon);
        checkRadioBg.setVisibility(View.VISIBLE);
        titleView.setText(title);

        // Reports the first view as page 0; the code is empty when the title matches none in
        // getTypeCode.
        EventReporter.report(this,getTypeCode(titleView.getText().toString()),null,getTitleForPage(0));
    }

    public void readIntent(){
        Intent intent = this.getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            // A missing "tittle" extra becomes "", so getTypeCode and setText never get null.
            title = intent.getStringExtra("tittle") == null ? "" : intent.getStringExtra("tittle");
            funType = intent.getStringExtra("funType");
            posId = intent.getStringExtra("posId");
            fromPush = intent.getBooleanExtra("from_push",false);
            navigationPath = intent.getStringExtra("navigationPath");

        }
    }

    public void loadData() {
        // Skips the call while a load is already showing, so repeated retry taps send no duplicate
        // requests.
        if (!stateView.isLoading()) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            if (CommonUtils.isNetworkAvailable(this)){
                requestParams.clear();
                JSONObject jsonObj = new JSONObject();
                try {
                    // Asks for page 1 of 10 items with sort "0", plus app type, channel and
                    // version; keyword is not in this body.
                    jsonObj.put("sort", "0");
                    jsonObj.put("pageno", "1");
                    jsonObj.put("pagesize", "10");
                    jsonObj.put("apptype", 6);
                    jsonObj.put("channel", ChannelUtils.getChannel(this));
                    jsonObj.put("appversionno", AppUtils.getAppVersion(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestData(AppConfig.SERVER_URL + AppConfig.SPECIAL_COMICS, jsonObj.toString(), false, -1);
            }else {
                // Without a network no request is made and the retry and settings buttons are
                // shown at once.
                showErrorState();
            }
        }
    }

    @Override
    protected void onLoadFailed(Throwable exception, String msg, int operationCode, String operationTag) {
        super.onLoadFailed(exception, msg, operationCode, operationTag);
        // Any failed request ends in the same error view as a bad response.
        showErrorState();
    }

    @Override
    protected void onLoadSucceeded(String response, int operationCode) {
        super.onLoadSucceeded(response, operationCode);
        try {
            // Content is shown only for code "200" with a non-empty comicsList; any other code, an
            // empty list or a parse exception falls through to the error state.
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(response, "info");
                Type type = new TypeToken<ArrayList<VisitBookModel>>() {
                }.getType();
                List<VisitBookModel> comicsList = JsonParser.parseList(CommonUtils.getJsonValue(info, "comicsList"), type);
                if (comicsList != null && comicsList.size() > 0) {
                    // Each page is told whether it is the one now visible, so pages get the same
                    // list but know which is on screen.
                    int currentItem = viewPager.getCurrentItem();
                    checkRadioBg.setVisibility(View.VISIBLE);
                    selectGroup.setVisibility(View.VISIBLE);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    for (int i = 0; i < pages.size(); i++) {
                        pages.get(i).requirementInitFinished(comicsList, currentItem == i);
                    }
                    // Returning here is the only way past showErrorState.
                    return;
                }
            }
        } catch (Exception e) {
        }

        showErrorState();
    }

    public void showErrorState() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        // The retry and settings buttons inside the error view route to onClick, which calls
        // loadData or opens network settings.
        stateView.findViewById(R.id.netError_repeat).setOnClickListener(this);
        stateView.findViewById(R.id.netError_toSetting).setOnClickListener(this);
    }

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // onPageSelected checks a button, which calls this listener again; comparing with the
            // last id stops a second setCurrentItem for the same tab.
            if (checkedId != currentCheckedId) {
                currentCheckedId = checkedId;
                int position = RadioGroupUtils.getIndexById(group, checkedId);
                viewPager.setCurrentItem(position);
            }
        }
    };

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Each tab is a third of the screen, so the swipe fraction is scaled by screenWidth /
            // 3; with a width of 1080 and an offset of 0.5 the indicator moves 180 px past its
            // tab.
            moveIndicator(position, (int) ((float) screenWidth * positionOffset / 3));
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the radio group in step after a swipe and reports each page shown.
            selectGroup.check(RadioGroupUtils.getIdByIndex(selectGroup, position));
            EventReporter.report(SubjectComicListActivity.this,getTypeCode(titleView.getText().toString()),null,getTitleForPage(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.themeComicList_back:
                finish();
                // Plays the closing animation after finish, which may first have opened the tab
                // screen.
                overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.themeComicList_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            // Retry re-runs the same request; loadData ignores it while a load is showing.
            case R.id.netError_repeat:
                loadData();
                break;
            case R.id.netError_toSetting:
                NetworkSettingUtil.openSettings(this);
                break;
        }
    }

    /**
     * Maps a page index to its label; any index outside 0 to 2 gives "".
     */
    private String getTitleForPage(final int position) {
        String title = "";
        switch (position) {
            case 0:
                title = getString(R.string.recommend);
                break;
            case 1:
                title=getString(R.string.Popularity);
                break;
            case 2:
                title=getString(R.string.finish_story);
                break;
        }

        return title;
    }

    /**
     * Compares the whole title to fixed names and returns a fixed code; both suspense titles share
     * one code, and an unmatched title returns "". The title must not be null, which readIntent
     * ensures.
     */
    private String getTypeCode(String type) {
        return type.equals("爆笑") ? "414" : type.equals("本周推荐") ? "417" : type.equals("独家首发") ? "418" : type.equals("热血少年") ? "419" : type.equals("VIP免费") ? "420" : type.equals("强力推荐")
                ? "421" : type.equals("VIP专区") ? "415" : type.equals("抢看新作") ? "423" : type.equals("爆笑恶搞") ? "424" : type
                .equals("完结佳作") ? "425" : type.equals("悬疑推理") || type.equals("悬疑惊悚") ? "426" : type.equals("真人漫专区") ? "427" : "";
    }

    public void moveIndicator(int packet,int offsetX){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkRadioBg.getLayoutParams();
        // The screen is split into sixths, so tab k's centre sits at (2k+1) sixths; with a width
        // of 1080, tab 1 and a 100 px indicator that gives 3 × 180 − 50 = 490. Before layout the
        // measured width is 0, so the indicator starts offset by half its width.
        params.leftMargin = ((packet * 2) + 1) * (screenWidth / 6) - (checkRadioBg.getMeasuredWidth() / 2) + offsetX;
        checkRadioBg.setLayoutParams(params);
    }

    public void openTabSelect() {
        // Not started when already in the stack, so a second copy is never opened.
        if (!ActivityStackUtils.hasActivity(TabSelectActivity.class)) {
            Intent intent = new Intent(this, TabSelectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Only screens opened from a push start the tab screen before closing.
        if (fromPush){
            openTabSelect();
        }
        super.finish();
    }
}

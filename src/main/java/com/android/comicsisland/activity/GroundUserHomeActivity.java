/*
 * Builds a screen with a horizontally scrolling row of category tabs over a ViewPager of
 * TopicListFragment pages, one per category. onCreate converts the tab width and looks up the
 * views, then loadTopics sends a request tagged 108. The matching response fills topicTypes, after
 * which buildTabs creates the tab views and setupPager creates the pages in the same order. A tab
 * tap changes the pager page, and the page listener calls selectTab to highlight that tab and
 * centre it on screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.fragment.TopicListFragment;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.widget.ColumnHorizontalScrollView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroundUserHomeActivity extends BaseActivity {
    /** 返回按钮 */
    private Button backButton;
    /**自定义HorizontalScrollView*/
    private ColumnHorizontalScrollView columnScrollView;
    /** 栏目宽度 */
    private int tabWidth = 0;
    /** 栏目栏布局 */
    LinearLayout tabContainer;
    /** 栏目左侧阴影 */
    public ImageView shadeLeft;
    /** 栏目右侧阴影 */
    public ImageView shadeRight;
    /** 更多栏目按钮 */
    private ImageView moreColumnsButton;
    /** 栏目内容加载器 */
    private ViewPager viewPager;
    /** 当前选中栏目号 */
    private int selectedIndex = 0;
    /** 栏目信息 */
    private ArrayList<TopicType> topicTypes = new ArrayList<>();
    /** 栏目列表 */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * These two layouts are only passed to columnScrollView.setParam together with the shades and
     * the tab row.
     */
    LinearLayout moreColumnsLayout;
    RelativeLayout columnLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ground_topic_home);

        // The tab width is 80 dp turned into pixels by DensityUtils; buildTabs gives each tab this
        // width and match-parent height.
        tabWidth = DensityUtils.dip2px(this, 80.0F);
        initViews();

        // Loading must follow initViews, since handling the response writes into tabContainer and
        // viewPager.
        loadTopics();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        moreColumnsLayout = (LinearLayout) findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        moreColumnsButton = (ImageView) findViewById(R.id.button_more_columns);

        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
    }

    private void loadTopics() {
        // Without network no request is made and the screen stays empty, with no message shown.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject param = new JSONObject();
            try {
                param.put("type", "1");
                param.put("pageindex", "1");                param.put("positiontype", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.clear();
            // The request code 108 is the case onRequestResult handles; responses with any other
            // code are ignored there.
            requestData(AppConfig.SERVER_URL + AppConfig.RECOMMEND_TOPIC_TYPE_URL,param.toString(), false, 108);
        }
    }

    @Override
    protected void onRequestResult(String result, int type) {
        super.onRequestResult(result, type);
        // A null result means the request failed, and the user only sees a short toast.
        if (result == null) {
            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            switch (type) {
                case 108:
                    // The list is read only when code is "200".
                    if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                        String info = CommonUtils.getJsonValue(result, "info");
                        // The info string must be at least 2 characters long, the length of "{}",
                        // before it is parsed.
                        if (info.length() >= 2) {
                            List<TopicType> topics = JsonUtils.fromJson(CommonUtils.getJsonValue(info, "recommendtopictypelist"),
                                    new TypeToken<ArrayList<TopicType>>(){}.getType());
                            if (topics != null) {
                                // Entries are added to the existing topicTypes rather than
                                // replacing them. Tabs come before pages so that tab i and page i
                                // share a category.
                                topicTypes.addAll(topics);

                                buildTabs();

                                setupPager();
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void selectTab(int position) {
        selectedIndex = position;
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            View checkView = tabContainer.getChildAt(position);
            int checkViewWidth = checkView.getMeasuredWidth();
            // The target is the tab's centre minus half the screen. For example, a tab at left 560
            // and 160 px wide on a 720 px screen gives 560 + 80 − 360 = 280, which puts that tab
            // in the middle.
            int distance = checkView.getLeft() + checkViewWidth / 2 - screenWidth / 2;    //计算离中间差距
            //滚动到选中的栏目
            columnScrollView.smoothScrollTo(distance, 0);
        }
        // Only the child at position stays selected; all the others are cleared.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected((i == position));
        }
    }

    private void setupPager() {
        // Rebuilds the page list from topicTypes: each fragment gets its category's a as "name"
        // and b as "id" in its arguments.
        fragments.clear();
        for (int i = 0, j = topicTypes.size(); i < j; i++) {
            Bundle data = new Bundle();
            data.putString("name", topicTypes.get(i).a);
            data.putString("id", topicTypes.get(i).b);
            TopicListFragment fragment = new TopicListFragment();
            fragment.setArguments(data);
            fragments.add(fragment);
        }

        // The adapter keeps a reference to fragments itself rather than a separate list.
        TopicPagerAdapter adapter = new TopicPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // The listener links pager changes back to the tab strip through selectTab.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 生成头部栏目
     * */
    private void buildTabs() {
        // Old tabs are removed so that a rebuild does not append duplicates.
        tabContainer.removeAllViews();
        int count = topicTypes.size();
        columnScrollView.setParam(this, screenWidth, tabContainer, shadeLeft,shadeRight, moreColumnsLayout, columnLayout);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // The item is inflated with no parent, so its width and height come from params passed
            // to addView.
            LinearLayout child = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ground_topic_tab_item, null);
            ((TextView) child.findViewById(R.id.textView)).setText(topicTypes.get(i).a);
            // The tab whose index matches selectedIndex, 0 initially, starts highlighted.
            if (selectedIndex == i) {
                child.setSelected(true);
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares each child to the tapped view by reference; the match is selected
                    // and its index is set as the pager page, while every other tab is deselected.
                    for (int i = 0, j = tabContainer.getChildCount(); i < j; i++) {
                        View child = tabContainer.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                        } else {
                            child.setSelected(true);
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            tabContainer.addView(child, i, params);
        }
    }

    /** 栏目数据，字段名即 JSON 中的键名 */
    class TopicType {
        /** 栏目名称 */
        public String a;
        /** 栏目 id */
        public String b;
    }

    public class TopicPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        /**
         * With this constructor the fragment list stays null until replaceFragments is called.
         */
        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public TopicPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            //防止notifyDataSetChanged()后viewpager不刷新
            return POSITION_NONE;
        }

        /**
         * The previous fragments are removed from the FragmentManager and the removal is executed
         * immediately. Otherwise FragmentPagerAdapter would find them still added and reuse them
         * instead of asking getItem for the new ones.
         */
        public void replaceFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    ft.remove(fragment);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /** 页卡内容改变监听器 */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // selectTab keeps the tab highlight and scroll position in step with swipes as well as
            // taps.
            viewPager.setCurrentItem(position);   //页卡内容联动
            //滚动到选中的栏目
            selectTab(position);
        }
    };
}

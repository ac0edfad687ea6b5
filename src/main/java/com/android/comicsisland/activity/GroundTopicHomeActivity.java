/*
 * Shows a horizontally scrolling strip of topic-category tabs above a ViewPager that holds one
 * TopicListFragment per category. onCreate works out the tab width and looks up the views, then
 * loadTopics sends a request tagged 108. onRequestResult parses the category list into topicTypes
 * and then calls buildTabs before setupPager, so tab i and page i always refer to the same
 * category. Tapping a tab moves the pager, and the page-change listener hands the new position to
 * selectTab, which highlights that tab and scrolls it to the middle of the screen; the
 * more-columns button opens ChannelActivity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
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
public class GroundTopicHomeActivity extends BaseActivity {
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
     * Neither layout is used here except to be handed to columnScrollView.setParam in buildTabs,
     * along with the shades and the tab container.
     */
    LinearLayout moreColumnsLayout;
    RelativeLayout columnLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ground_topic_home);

        // Every tab gets this fixed width, 80 dp converted to pixels by DensityUtils, and the full
        // height of the strip.
        tabWidth = DensityUtils.dip2px(this, 80.0F);
        initViews();

        // The views must be looked up first, because the response handler fills tabContainer and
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
        moreColumnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroundTopicHomeActivity.this, ChannelActivity.class);
                startActivity(intent);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
    }

    private void loadTopics() {
        // With no network nothing is requested and no message is shown, so the strip and the pager
        // stay empty.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject param = new JSONObject();
            try {
                param.put("type", "1");
                param.put("pageindex", "1");
                param.put("positiontype", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.clear();
            // The request code 108 is the value onRequestResult switches on to recognise this
            // response.
            requestData(AppConfig.SERVER_URL + AppConfig.RECOMMEND_TOPIC_TYPE_URL, param.toString(), false, 108);
        }
    }

    @Override
    protected void onRequestResult(String result, int type) {
        super.onRequestResult(result, type);
        // A null result is treated as a server failure, and only a short toast is shown.
        if (result == null) {
            showToast("亲！服务器出问题了，请稍后再试！", 0);
        } else {
            switch (type) {
                case 108:
                    // Only a response whose code field equals "200" is parsed; any other code is
                    // dropped without a message.
                    if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
                        String info = CommonUtils.getJsonValue(result, "info");
                        // An info value of length 0 or 1 is skipped, while "{}" (length 2) passes
                        // this check.
                        if (info.length() >= 2) {
                            List<TopicType> topics = JsonUtils.fromJson(
                                    CommonUtils
                                            .getJsonValue(info, "recommendtopictypelist"),
                                    new TypeToken<ArrayList<TopicType>>() {
                                    }.getType());
                            if (topics != null) {
                                // New categories are appended, because topicTypes is never
                                // cleared. Tabs are built before pages so that their indexes line
                                // up.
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
        // Centres the chosen tab: the scroll x is the tab's left edge plus half its width minus
        // half the screen width. For a 160 px tab at left 400 on a 720 px screen, 400 + 80 − 360 =
        // 120.
        View checkView = tabContainer.getChildAt(position);
        int checkViewWidth = checkView.getMeasuredWidth();
        int wantLeft = checkView.getLeft() + checkViewWidth / 2 - screenWidth / 2;
        columnScrollView.smoothScrollTo(wantLeft, 0);
        // Exactly one child, the one at position, ends up selected.
        for (int j = 0; j < tabContainer.getChildCount(); j++) {
            tabContainer.getChildAt(j).setSelected((j == position));
        }
    }

    private void setupPager() {
        // One fragment is made per category, in topicTypes order, so page i shows category i. Each
        // fragment receives the category name under "name" and its id under "id" as arguments.
        fragments.clear();
        for (int i = 0, j = topicTypes.size(); i < j; i++) {
            Bundle data = new Bundle();
            data.putString("name", topicTypes.get(i).a);
            data.putString("id", topicTypes.get(i).b);
            TopicListFragment fragment = new TopicListFragment();
            fragment.setArguments(data);
            fragments.add(fragment);
        }

        // The adapter stores this same list object, so later changes to fragments are what it
        // serves.
        TopicPagerAdapter adapter = new TopicPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 生成头部栏目
     * */
    private void buildTabs() {
        // Clearing first keeps a second build from adding tabs after the old ones.
        tabContainer.removeAllViews();

        int count = topicTypes.size();
        // setParam gets the screen width, the tab row, both shades and the two layouts before any
        // tab exists.
        columnScrollView.setParam(this, screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // The tab is inflated without a parent, so its size comes only from the params passed
            // to addView below.
            LinearLayout child = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ground_topic_tab_item, null);
            ((TextView) child.findViewById(R.id.textView)).setText(topicTypes.get(i).a);
            // Only the tab at selectedIndex, which is 0 at first, starts out highlighted.
            if (selectedIndex == i) {
                child.setSelected(true);
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view is found by identity, and its index becomes the pager page.
                    // When the page actually changes, onPageSelected then calls selectTab, which
                    // re-centres the strip.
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

    /**
     * Serves pages straight from a fragment list; getCount and getItem read that list as it
     * stands.
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        /**
         * This constructor leaves the list null until replaceFragments supplies one.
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
            // POSITION_NONE marks every page as changed. After notifyDataSetChanged, the ViewPager
            // therefore drops all its pages and re-creates them instead of keeping the old ones.
            return POSITION_NONE;
        }

        /**
         * The old fragments are removed from the FragmentManager and the transaction is run at
         * once. This matters because FragmentPagerAdapter reuses a fragment already added for a
         * position instead of calling getItem. The removal is skipped when no list was set yet.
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
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Re-applies the page the pager has just reported, then syncs the tab strip, so a
            // swipe updates the highlight and scroll just as a tap does.
            viewPager.setCurrentItem(position);
            selectTab(position);
        }
    };
}

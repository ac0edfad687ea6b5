/*
 * Hosts a two-tab feed screen, hot and ground, as fragments in a ViewPager kept in step with a
 * radio group. Checking a radio moves the pager, and selecting a page calls selectTab to check the
 * matching radio. The flag extra picks the start tab: "2" for ground, and anything else for hot.
 * An upload button opens BlogNoticeSendActivity for logged-in users, ignores taps under one second
 * apart, and otherwise routes to login. Static radio references, refreshed on resume and cleared
 * on destroy, let selectTab be called without an instance.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.fragment.WeiboGroundFragment;
import com.android.comicsisland.fragment.WeiboHotFragment;
import com.android.comicsisland.fragment.TabPagerAdapter;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博
 */
public class WeiboRecommendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,PageChangeListener {

    /**
     * Static so that selectTab can be static. They hold the radios of whichever instance was
     * created or resumed most recently, and are cleared when that instance is destroyed.
     */
    public static RadioButton hotRadio, groundRadio;
    private RadioGroup radioGroup;
    public static String TAB_HOT="weibo_hot",TAB_GROUND="weibo_ground" ;
    /**
     * The order fixes page indexes: 0 is the hot fragment and 1 the ground fragment, which
     * onCheckedChanged and onPageSelected both assume.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    /**
     * Time of the last accepted upload tap; starting at 0 lets the first tap through.
     */
    private long lastUploadTime = 0;
    private ImageView backButton;
    private String sourceFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_recommend);
        // getStringExtra gives null when the extra is missing, so null is mapped to "1", the hot
        // tab.
        sourceFlag=getIntent().getStringExtra("flag");
        if(sourceFlag==null){
            sourceFlag="1";
        }
        MobclickAgent.onEvent(this, "weibo", getResources().getString(R.string.umeng_weibo_home));
        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //快速点击，不打开发布页面
                long now = System.currentTimeMillis();
                // Taps under 1000 ms after the last accepted one are ignored, and the time is
                // updated only when a tap passes. For example, taps at 0, 600 and 1100 ms open the
                // page at 0 and at 1100.
                if (now - lastUploadTime < 1000) {
                    return;
                }
                lastUploadTime = now;
                MobclickAgent.onEvent(WeiboRecommendActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_home_notice_send));
                Intent intent = new Intent(WeiboRecommendActivity.this, BlogNoticeSendActivity.class);
                intent.putExtra("communityid", "1");
                intent.putExtra("toalldiscuss", "toalldiscuss");
                intent.putExtra("from", 2);
                // Without a uid the prepared intent goes unused; login opens with request code 20
                // and a toast instead.
                if(CommonUtils.isEmpty(AppConfig.userInfo.uid))
                {
                    Intent it = new Intent(WeiboRecommendActivity.this,
                            LoginActivity.class);
                    WeiboRecommendActivity.this.startActivityForResult(it, 20);

                    Toast.makeText(WeiboRecommendActivity.this, getString(R.string.login_posted),
                            Toast.LENGTH_SHORT).show();

                }
                else {
                    startActivity(intent);
                }

            }
        });
        backButton= (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragments.add(new WeiboHotFragment());
        fragments.add(new WeiboGroundFragment());

        radioGroup= (RadioGroup) findViewById(R.id.main_radiogroup);
        hotRadio = (RadioButton) findViewById(R.id.bar_hot);
        groundRadio = (RadioButton) findViewById(R.id.bar_ground);
        // The listener is attached before any radio is checked so that the initial checks below
        // move the pager.
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),viewPager,fragments);
        adapter.setOnPageChangeListener(this);
        // The adapter is set before the radios are checked so that setCurrentItem has pages to
        // move to.
        viewPager.setAdapter(adapter);
        // Hot is checked first and then the flag's tab, so flag "2" fires two changes and ends on
        // page 1; an empty flag skips the switch and stays on hot.
        hotRadio.setChecked(true);
        if(!TextUtils.isEmpty(sourceFlag)){
            switch (sourceFlag){
                case "1":
                    hotRadio.setChecked(true);
                    break;
                case "2":
                    groundRadio.setChecked(true);
                    break;
                default:
                    hotRadio.setChecked(true);
                    break;
            }

        }

    }

    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
    }

    @Override
    protected void onDestroy() {
        // findViewById returns this instance's view, so the statics are cleared only when no newer
        // instance has re-pointed them in onResume.
        if (hotRadio == findViewById(R.id.bar_hot)) {
            hotRadio = null;
            groundRadio = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to pages 0 and 1 in the order the fragments were added.
        if (checkedId == R.id.bar_hot) {
            viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.bar_ground) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Needs a live instance so the static radios are set, and a non-null tab unless it is the very
     * same object as a constant, since the identity test runs before equals. Radios that are
     * already checked are left alone, so no redundant change reaches onCheckedChanged.
     */
    public static void selectTab(String tab) {
        if (TAB_HOT==tab || tab.equals(TAB_HOT)) {
            if(!hotRadio.isChecked()) {
                hotRadio.setChecked(true);
            }
        } else if (TAB_GROUND==tab || tab.equals(TAB_GROUND)) {
            if(!groundRadio.isChecked()) {
                groundRadio.setChecked(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // An initial back press closes the screen and is reported as handled; repeats and other
        // keys go to the default handling.
        if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Shifts the zero-based page to 1 or 2: page 0 selects hot, page 1 selects ground, and any
        // other index does nothing.
        switch (position+1) {
            case 1:
                selectTab(TAB_HOT);
                break;
            case 2:
                selectTab(TAB_GROUND);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points the statics at this instance's radios, so selectTab targets whichever instance
        // resumed last.
        hotRadio = (RadioButton) findViewById(R.id.bar_hot);
        groundRadio = (RadioButton) findViewById(R.id.bar_ground);
        MobclickAgent.onResume(this);
    }

    /**
     * Copies each listed field from the list bean into a new detail bean by plain assignment, so
     * any mutable field value ends up shared by both beans. A field not listed here keeps the
     * detail bean's default.
     */
    public WeiboDetailBean convertToDetailBean(BlogListBean blogListBean) {
        WeiboDetailBean detailBean = new WeiboDetailBean();
        detailBean.id = blogListBean.id;
        detailBean.typetagid = blogListBean.typetagid;
        detailBean.forwardinfo = blogListBean.forwardinfo;
        detailBean.isfollow = blogListBean.isfollow;
        detailBean.userlevel = blogListBean.userlevel;
        detailBean.picurls = blogListBean.picurls;
        detailBean.forwardcount = blogListBean.forwardcount;
        detailBean.score = blogListBean.score;
        detailBean.ats = blogListBean.ats;
        detailBean.toptype = blogListBean.toptype;
        detailBean.goodtype = blogListBean.goodtype;
        detailBean.ispraised = blogListBean.ispraised;
        detailBean.content = blogListBean.content;
        detailBean.createtime = blogListBean.createtime;
        detailBean.replycount = blogListBean.replycount;
        detailBean.type = blogListBean.type;
        detailBean.praisecount = blogListBean.praisecount;
        detailBean.userid = blogListBean.userid;
        detailBean.topics = blogListBean.topics;
        detailBean.screenname = blogListBean.screenname;
        detailBean.profileimageurl = blogListBean.profileimageurl;
        detailBean.bookinfo = blogListBean.bookinfo;
        detailBean.forwardsourceid = blogListBean.forwardsourceid;
        detailBean.usertype = blogListBean.usertype;
        detailBean.extendinfo = blogListBean.extendinfo;
        return detailBean;
    }
}

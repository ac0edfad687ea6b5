/*
 * Shows one discussion post with two tabbed pages below it for reposts and replies. onCreate reads
 * the post id, builds the views and a two-page ViewPager, then requests the detail from the
 * server. The response returns through onRequestResult, is parsed into a DiscussBookListBean and
 * is drawn by showDetail. The RadioGroup and the ViewPager keep each other in step: checking a
 * radio sets the current page, and selecting a page checks the matching radio. Tapping the avatar
 * opens the author's profile screen once the detail has loaded.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.fragment.FragmentPageAdapter;
import com.android.comicsisland.fragment.WeiboDetailTabFragment;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class WeiboDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PageChangeListener {

    private ImageView backButton;
    private TextView titleView, userNameView, contentView, time;
    private ImageView headImage;

    private DisplayImageOptions imageOptions;
    private DisplayImageOptions avatarOptions;

    private DiscussBookListBean discuss;

    public String id;

    public ViewPager viewPager;

    private RadioGroup tabGroup;
    private RadioButton repostTab, replyTab;
    public static final String REPOST_TAB = "repost";
    public static final String REPLY_TAB = "reply";
    public List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_detail);
        imageOptions = new ImageOptionsBuilder().createOptions(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        avatarOptions = new ImageOptionsBuilder().createSimpleOptions(R.drawable.log_icon_normal);
        id = getIntent().getStringExtra("id");
        initViews();

        // Page 0 serves the repost tab and page 1 the reply tab, following the index mapping in
        // onCheckedChanged and onPageSelected.
        fragments.add(new WeiboDetailTabFragment());
        fragments.add(new WeiboDetailTabFragment());

        tabGroup = (RadioGroup) findViewById(R.id.id_stickynavlayout_indicator);
        repostTab = (RadioButton) findViewById(R.id.repost);
        replyTab = (RadioButton) findViewById(R.id.reply);
        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        FragmentPageAdapter presenter = new FragmentPageAdapter(getSupportFragmentManager(), viewPager, fragments);
        presenter.setPageChangeListener(this);
        viewPager.setAdapter(presenter);

        loadDetail(id);
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        headImage = (ImageView) findViewById(R.id.head);
        headImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        userNameView = (TextView) findViewById(R.id.userName);
        contentView = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
    }

    private void loadDetail(String id) {
        // Without a network nothing is requested and the header stays empty; AppState.currentUser
        // must be set, since its uid goes into the request.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            requestParams.put("id", id);
            requestParams.put("userid", AppState.currentUser.uid);
            // Method code 12 tags this request, and onRequestResult uses the same code to route
            // the response to parseDetail.
            startRequest("http://comic-api.example/comic/getdiscussinfo_v2", true, 12);
        }
    }

    @Override
    protected void onRequestResult(String result, int method) {
        super.onRequestResult(result, method);
        switch (method) {
            case 12:
                parseDetail(result);
                break;
        }
    }

    private void parseDetail(String result) {
        if (result == null) {
            return;
        }
        try {
            // Expects JSON with a "code": "200" carries the post in "info", any other code shows
            // "code_msg" as a toast, and any exception while parsing is only printed.
            String code = JsonUtils.getValue(result, "code");
            if (code.equals("200")) {
                String info = JsonUtils.getValue(result, "info");
                // A null bean from parseObject leaves the screen unchanged.
                discuss = JsonUtils.parseObject(info, DiscussBookListBean.class);
                if (discuss != null) {
                    showDetail();
                }
            } else {
                ToastUtils.showToast(this, JsonUtils.getValue(result, "code_msg"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDetail() {
        if (discuss == null) {
            return;
        }

        titleView.setText(discuss.title);
        userNameView.setText(discuss.screenname);
        // An empty body hides the content view.
        if(CommonUtils.isEmpty(discuss.content)){
            contentView.setVisibility(View.GONE);
        }
        contentView.setText(discuss.content);
        time.setText(CommonUtils.formatTime(discuss.createtime));

        imageLoader.displayImage(discuss.profileimageurl, headImage, avatarOptions, null);


        // Posts without pictures stop here; otherwise the picture list is cut down in place.
        if (discuss.picurls == null || discuss.picurls.isEmpty()) {
            return;
        }

        trimPictures();
    }

    // Keep at most nine pictures
    private void trimPictures() {
        // Removes index 9 until nine remain: with 12 URLs it removes three times, leaving indices
        // 0 to 8, so the first nine pictures are kept.
        while (discuss.picurls.size() > 9) {
            discuss.picurls.remove(9);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.head:
                // discuss stays null until a detail response has parsed, so tapping the avatar
                // before then does nothing.
                if(discuss!=null){
                    Intent intent = new Intent(WeiboDetailActivity.this, TalentDetailActivity.class);
                    intent.putExtra("headurl", discuss.profileimageurl);
                    intent.putExtra("username", discuss.screenname);
                    intent.putExtra("level",discuss.userlevel);
                    intent.putExtra("userid",discuss.userid);
                    startActivity(intent);
                }
                break;
        }
    }

    public void selectTab(String tab) {
        // A switch on a String throws NullPointerException for null, so tab must be non-null;
        // unknown names do nothing.
        switch (tab) {
            case REPOST_TAB:
                // The isChecked guard stops the radio and page listeners from setting each other
                // again once both agree.
                if (!repostTab.isChecked()) {
                    repostTab.setChecked(true);
                }
                break;
            case REPLY_TAB:
                if (!replyTab.isChecked()) {
                    replyTab.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Adding 1 maps page 0 to the repost tab and page 1 to the reply tab; other positions are
        // ignored.
        switch (position + 1) {
            case 1:
                selectTab(REPOST_TAB);
                break;
            case 2:
                selectTab(REPLY_TAB);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.repost:
                viewPager.setCurrentItem(0);
                break;
            case R.id.reply:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}

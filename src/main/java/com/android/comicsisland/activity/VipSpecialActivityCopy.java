/*
 * Shows the VIP benefits screen: the user's VIP status and a check-out button, a grid of benefit
 * tiles, and up to four featured VIP comics. onCreate builds the views and starts two requests:
 * the discount goes through ApiClient to applyDiscount, and the comics list goes through
 * requestData, coming back in onResult to parseComics and showVipBooks. Each onResume requests the
 * user's account; onResult passes it to parseUserInfo, which stores userAccount and calls
 * updateVipState. That stored account is then read by the grid clicks and the check button. A
 * "log_success" EventBus string refreshes the avatar and name after login, and finish returns to
 * the main tab screen when the screen was opened from a push.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.DiscountAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipDiscountBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.widget.AspectRatioRelativeLayout;
import com.android.comicsisland.widget.MyGridView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class VipSpecialActivityCopy extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private ImageView logIcon;
    private ImageView vipLogo;
    private TextView logName,vipTime;
    private Button checkButton;
    private ImageView backWhiteButton;
    private TextView titleText;
    private NestedScrollView scrollView;
    /**
     * Scroll distance in pixels (50dp converted in onCreate) past which the title bar is shown.
     */
    private int scrollThreshold;
    private RelativeLayout titleLayout;
    private MyGridView gridView;
    private DiscountAdapter adapter;
    /**
     * Account loaded by parseUserInfo; it stays null until the first user-info response arrives,
     * and onClick and the grid click both check for that.
     */
    private UserAccountBean userAccount;
    private DisplayImageOptions avatarOptions;
    ImageView bigCoverImg;
    AspectRatioRelativeLayout bigCoverImgLayout;
    ImageView smallCoverImg1;
    TextView bookName1;
    ImageView smallCoverImg2;
    TextView bookName2;
    TextView bookDesc1;
    TextView bookDesc2;
    ImageView smallCoverImg3;
    TextView bookName3;
    View moreView;
    TextView bigDesc;
    TextView bigBookName;
    TextView bookDesc3;
    private DisplayImageOptions coverOptions;
    // 用户信息
    public final int userInfoRequest = 1000;
    /**
     * Request code that onResult uses to tell the comics-list response apart from userInfoRequest
     * responses.
     */
    private final int comicsRequest = 222;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_special_copy);
        //EventBus
        EventBus.getDefault().register(this);
        //初始化图片options
        avatarOptions = new ImageOptionsBuilder().buildOptions(R.drawable.log_icon_normal,true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Cover options turn memory caching off and disc caching on, and decode with power-of-two
        // sampling in RGB_565 to keep cover bitmaps small.
        coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(false)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        scrollThreshold = DensityUtils.dp2px(50);
        // initViews must run before the requests below, because their callbacks write into the
        // views and the adapter it creates.
        initViews();
        //请求Vip优惠
        loadVipDiscount();
        // 请求vip免费书籍
        loadSpecialComics();
        // Read once here; finish uses it to decide whether the main tab screen must be started
        // first.
        fromPush = getIntent().getBooleanExtra("from_push", false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Called by EventBus on the main thread for every posted String, through its onEventMainThread
     * naming convention; only "log_success" is acted on, reading the freshly set
     * AppConfig.userInfo.
     */
    public void onEventMainThread(String msg){
        if("log_success".equals(msg)){
            imageLoader.displayImage(AppConfig.userInfo.profileimageurl, logIcon, avatarOptions, null);
            logName.setText(AppConfig.userInfo.screenname);
        }
    }

    /**
     * Looks up every view, wires the click, scroll and item listeners, and shows the stored avatar
     * if a user is already logged in. It also creates the adapter that applyDiscount later
     * updates.
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.back);
        backWhiteButton = (ImageView) findViewById(R.id.back_white);
        backButton.setOnClickListener(this);
        backWhiteButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("");
        gridView = (MyGridView) findViewById(R.id.gridView);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // The title bar starts hidden; the scroll listener below shows it only after scrolling
        // past scrollThreshold.
        titleLayout.setVisibility(View.GONE);
        adapter = new DiscountAdapter();
        gridView.setAdapter(adapter);
        logIcon = (ImageView) findViewById(R.id.log_icon);
        vipLogo = (ImageView) findViewById(R.id.vip_logo);
        logName = (TextView) findViewById(R.id.log_name);
        vipTime = (TextView) findViewById(R.id.vip_time);
        checkButton = (Button) findViewById(R.id.check);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollview);
        bigCoverImg = (ImageView) findViewById(R.id.rmTypeView5_bigCoverImg);
        bigCoverImgLayout = (AspectRatioRelativeLayout) findViewById(R.id.rmTypeView5_bigCoverImgLay);
        smallCoverImg1 = (ImageView) findViewById(R.id.rmTypeView5_smailCoverImg1);
        bookName1 = (TextView) findViewById(R.id.rmTypeView5_bookName1);
        smallCoverImg2 = (ImageView) findViewById(R.id.rmTypeView5_smailCoverImg2);
        bookName2 = (TextView) findViewById(R.id.rmTypeView5_bookName2);
        smallCoverImg3 = (ImageView) findViewById(R.id.rmTypeView5_smailCoverImg3);
        bookName3 = (TextView) findViewById(R.id.rmTypeView5_bookName3);
        bigDesc = (TextView) findViewById(R.id.rmTypeView5_bigDesc);
        bigBookName = (TextView) findViewById(R.id.rmTypeView5_bigBookName);
        bookDesc1 = (TextView) findViewById(R.id.rmTypeView5_bookDesc1);
        bookDesc2 = (TextView) findViewById(R.id.rmTypeView5_bookDesc2);
        bookDesc3 = (TextView) findViewById(R.id.rmTypeView5_bookDesc3);
        moreView = findViewById(R.id.rmTypeView1_more);//更多
        // All four covers share one listener, which reads the BookShopBannerBean that showVipBooks
        // stores in each view's tag.
        bigCoverImg.setOnClickListener(bookClickListener);
        smallCoverImg1.setOnClickListener(bookClickListener);
        smallCoverImg2.setOnClickListener(bookClickListener);
        smallCoverImg3.setOnClickListener(bookClickListener);
        checkButton.setOnClickListener(this);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(VipSpecialActivityCopy.this, SubjectComicListActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("keyword", "650");
                intent.putExtra("tittle", "");
                intent.putExtra("nosearchall", "nosearchall");
                intent.putExtra("TAG", false);
                startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // A non-null uid is how this class tests for a logged-in user throughout.
        if(AppConfig.userInfo.uid!=null){
            imageLoader.displayImage(AppConfig.userInfo.profileimageurl, logIcon, avatarOptions, null);
        }
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // For example, with a threshold of 150px, scrollY 120 keeps the bar hidden and
                // scrollY 151 shows it; scrolling back up hides it again.
                if(scrollY > scrollThreshold){
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent(view.getContext(),WebViewActivity.class);
                intent.putExtra("title","");
                // The page gets the account's ismonthly value, or an empty string when the account
                // has not loaded yet.
                if(userAccount!=null){
                    intent.putExtra("isMonthly", userAccount.ismonthly);
                } else {
                    intent.putExtra("isMonthly", "");
                }
                // Positions 0 to 3 each open a different section of the same web page; any other
                // position starts the page with no contenturl extra.
                switch (position){
                    case 0:
                        intent.putExtra("contenturl","https://m.comicsite.example/h5/vip-detail.html#free");
                        EventReporter.onEvent(VipSpecialActivityCopy.this, "");
                        break;
                    case 1:
                        intent.putExtra("contenturl","https://m.comicsite.example/h5/vip-detail.html#8z");
                        EventReporter.onEvent(VipSpecialActivityCopy.this, "");
                        break;
                    case 2:
                        intent.putExtra("contenturl","https://m.comicsite.example/h5/vip-detail.html#level");
                        EventReporter.onEvent(VipSpecialActivityCopy.this, "");
                        break;
                    case 3:
                        intent.putExtra("contenturl","https://m.comicsite.example/h5/vip-detail.html#icon");
                        EventReporter.onEvent(VipSpecialActivityCopy.this, "");
                        break;
                    default:
                        break;
                }
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }
    /**
     * Result handling is in applyDiscount; a failed request is ignored, so the grid keeps its
     * default text.
     */
    private void loadVipDiscount(){
        ApiClient.requestVipDiscount(this, new ResponseCallback2(VipSpecialActivityCopy.this) {
            @Override
            public void onResponseSuc(String result) {
                applyDiscount(result);
            }
            
            @Override
            public void onResponseFail(Throwable throwable, String result) {

            }
        });
    }

    // 请求vip免费书籍
    private void loadSpecialComics() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pageno", 1);
            obj.put("pagesize", "10");
            obj.put("special", "892");
            // Clears the inherited parameter list before requestData, as loadUserInfo also does.
            paramList.clear();
            requestData(AppConfig.baseUrl + AppConfig.comicsListPath, NBSJSONObjectInstrumentation.toString(obj), false, comicsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the "vipbuymutilchapters" entry in the info list and turns its VipDiscount value into
     * a whole number for the adapter. The value is multiplied by 10 and truncated: "0.85" gives
     * 8.5, stored as 8. A result of 0 stops the method and leaves the adapter as it was. A missing
     * or non-numeric value throws, and the catch below absorbs it.
     */
    private void applyDiscount(String json){
        try {
            String code = CommonUtils.getJsonValue(json, "code");
            if ("200".equals(code)) {
                List<VipDiscountBean> itemsList = JsonUtils.parseList(CommonUtils.getJsonValue(json, "info"), new TypeToken<ArrayList<VipDiscountBean>>(){}.getType());
                for(int i=0;i<itemsList.size();i++){
                    if(itemsList.get(i).key.equals("vipbuymutilchapters")){
                        String tempStr = JsonUtils.getString(itemsList.get(i).content, "VipDiscount");
                        int discount = (int)(Float.parseFloat(tempStr)*10);
                        if(discount==0) return;
                        String strss = ""+discount+"";
                        adapter.setDiscount(strss);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 请求用户信息
     */
    public void loadUserInfo(String userid) {
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(userid)) {
            paramList.clear();
            JSONObject obj = getCommonParams();
            try {
                obj.put("userid", Integer.parseInt(userid));
                requestData(AppConfig.userInfoUrl, NBSJSONObjectInstrumentation.toString(obj), false, userInfoRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //更新vip的状态
    private void updateVipState() {
        if (userAccount.ismonthly.equals("1")) {
            vipLogo.setVisibility(View.VISIBLE);
            logName.setText("已开通VIP, VIP书籍免费读");
            vipTime.setText(TimeUtils.formatVipDays(Integer.parseInt(userAccount.days))+"");
            // Fewer than 4 remaining days switches the days text to a separate colour.
            if (Integer.parseInt(userAccount.days) < 4) {
                vipTime.setTextColor(Color.parseColor(""));
            }
            checkButton.setBackgroundResource(R.drawable.shape_vip_setting_selected_bg);
            checkButton.setText(getString(R.string.continue_pay));
            checkButton.setTextColor(Color.parseColor(""));
        } else {
            logName.setText("");
            vipLogo.setVisibility(View.GONE);
            vipTime.setText(getString(R.string.not_have_vip));
            checkButton.setBackgroundResource(R.drawable.bg_shape_c15_gradient);
            checkButton.setText("");
            checkButton.setTextColor(Color.parseColor(""));

        }
    }
    @Override
    protected void onResult(String result, int requestCode) {
        super.onResult(result, requestCode);
        try {
            if (result == null) {
                showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            } else {
                if(requestCode == comicsRequest) {
                    // 请求vip免费书籍
                    parseComics(result);
                } else {
                    String code = JsonUtils.getString(result, "code");
                    if ("200".equals(code)) {
                        if (!TextUtils.isEmpty(JsonUtils.getString(result, "info"))) {
                            if (requestCode == userInfoRequest) {
                                parseUserInfo(JsonUtils.getString(result, "info"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求vip免费书籍
    private void parseComics(String result) {
        try {
            String code = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(code)) {
                String infoJson = CommonUtils.getJsonValue(result, "info");
                if (!TextUtils.isEmpty(infoJson) && infoJson.length()>2) {
                    List<VisitBookModel> comicsList = JsonUtils.parseList(CommonUtils.getJsonValue(infoJson, "comicsList"), new TypeToken<ArrayList<VisitBookModel>>() {}.getType());
                    showVipBooks(comicsList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list hides the whole section. Otherwise the first book decides the layout: if its
     * extension has a big image, it fills the large slot and the three small slots take indexes 1
     * to 3; if not, the large slot is hidden and they take indexes 0 to 2. With a big image and 3
     * books, slots 1 and 2 are filled from indexes 1 and 2, and slot 3 is hidden because the size
     * 3 is not greater than 3.
     */
    private void showVipBooks(List<VisitBookModel> comicsList) {
        if(comicsList == null) {
            findViewById(R.id.vip_book_view).setVisibility(View.GONE);
        }else{
            findViewById(R.id.vip_book_view).setVisibility(View.VISIBLE);
            String bigImgStr = JsonUtils.getString(comicsList.get(0).extension,"");
            int bigImgState = TextUtils.isEmpty(bigImgStr)?0:1;//0:没大图  1:有大图
            int startPosition = bigImgState;
            if(bigImgState != 0){//先显示大图
                bigCoverImgLayout.setVisibility(View.VISIBLE);
                setItemVisibility(bigCoverImg,bigBookName,bigDesc,true);
                VisitBookModel bean = comicsList.get(0);
                BookShopBannerBean shopBean = new BookShopBannerBean();
                shopBean.targetmethod = "4";
                shopBean.targetargument = bean.bigbook_id;
                shopBean.bookstoreid = bean.bookstore_id;
                // The tag carries the book and store ids that bookClickListener needs to open the
                // detail page.
                bigCoverImg.setTag(shopBean);
                bigBookName.setText(bean.bigbook_name);
                bigDesc.setText(JsonUtils.getString(bean.extension,"recommendwords"));
                ImageLoader.getInstance().displayImage(bigImgStr, bigCoverImg, coverOptions, null);
            }else{
                bigCoverImgLayout.setVisibility(View.GONE);
                bigBookName.setVisibility(View.GONE);
                bigDesc.setVisibility(View.GONE);
            }
            if(comicsList.size()>startPosition&&!TextUtils.isEmpty(comicsList.get(startPosition).coverurl)){
                setItemVisibility(smallCoverImg1,bookName1,bookDesc1,true);
                bindBookItem(comicsList,startPosition,smallCoverImg1, bookName1,bookDesc1);
            }else{//控件隐藏处理false
                // A hidden slot's tag is cleared so it holds no book from an earlier list.
                smallCoverImg1.setTag(null);
                setItemVisibility(smallCoverImg1,bookName1,bookDesc1,false);
            }
            startPosition = startPosition + 1;
            if(comicsList.size()>startPosition&&!TextUtils.isEmpty(comicsList.get(startPosition).coverurl)){
                setItemVisibility(smallCoverImg2,bookName2,bookDesc2,true);
                bindBookItem(comicsList,startPosition,smallCoverImg2, bookName2,bookDesc2);
            }else{//控件隐藏处理false
                smallCoverImg2.setTag(null);
                setItemVisibility(smallCoverImg2,bookName2,bookDesc2,false);
            }
            startPosition = startPosition + 1;
            if(comicsList.size()>startPosition&&!TextUtils.isEmpty(comicsList.get(startPosition).coverurl)){
                setItemVisibility(smallCoverImg3,bookName3,bookDesc3,true);
                bindBookItem(comicsList,startPosition,smallCoverImg3, bookName3,bookDesc3);
            }else{//控件隐藏处理false
                smallCoverImg3.setTag(null);
                setItemVisibility(smallCoverImg3,bookName3,bookDesc3,false);
            }
        }
    }

    private void setItemVisibility(ImageView coverImg,TextView bookName,TextView bookDesc,boolean state) {
        bookName.setVisibility(state == true?View.VISIBLE:View.GONE);
        bookDesc.setVisibility(state == true?View.VISIBLE:View.GONE);
        coverImg.setVisibility(state == true?View.VISIBLE:View.GONE);
    }

    /**
     * Binds one small slot to list[index]. The index is saved in the tag for bookClickListener and
     * passed on with the click. The key_name is shown as the description, and the cover loads with
     * coverOptions.
     */
    private void bindBookItem(List<VisitBookModel> list,int index,ImageView coverImg,TextView bookName,TextView bookDesc) {
        VisitBookModel bean = list.get(index);
        BookShopBannerBean shopBean = new BookShopBannerBean();
        shopBean.targetmethod = "4";
        shopBean.targetargument = bean.bigbook_id;
        shopBean.bookstoreid = bean.bookstore_id;
        shopBean.setBookIndex(index);
        coverImg.setTag(shopBean);
        bookName.setText(bean.bigbook_name);
        bookDesc.setText(bean.key_name);
        ImageLoader.getInstance().displayImage(bean.coverurl, coverImg, coverOptions, null);
    }
    /**
     * 解析用户信息
     */
    public void parseUserInfo(String jsonString) {
        if(!TextUtils.isEmpty(jsonString)){
            try {
                userAccount = JsonUtils.parseObject(jsonString, UserAccountBean.class);
                updateVipState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume keeps the VIP panel current each time the user comes back to
        // this screen.
        if(AppConfig.userInfo.uid != null){
            loadUserInfo(AppConfig.userInfo.uid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Going through finish keeps the fromPush return to the main screen on the back
                // key too.
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_white:
                finish();
                break;
            case R.id.check:
                // Without a login the button opens LoginActivity. With a login but no account
                // loaded yet it does nothing. Otherwise it opens the order screen, passing false
                // when ismonthly is "0" and true for any other value.
                if(AppConfig.userInfo.uid==null) {
                    MobclickAgent.onEvent(VipSpecialActivityCopy.this, "",getString(R.string.umeng_vip_tq_dl));
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if(userAccount == null){
                        // The exit call is made before the early return so the enter and exit
                        // trace calls stay paired.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    if (userAccount.ismonthly.equals("0")) {
                        OrderVipActivity.start(this, "5", false);
                        MobclickAgent.onEvent(VipSpecialActivityCopy.this, "",getString(R.string.umeng_vip_tq_kt));
                    } else {
                        OrderVipActivity.start(this, "5", true);
                        MobclickAgent.onEvent(VipSpecialActivityCopy.this, "",getString(R.string.umeng_vip_tq_xf));
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the detail page for whichever cover was tapped, using the BookShopBannerBean in its
     * tag. The tag is set only for slots that showVipBooks filled.
     */
    View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            BookShopBannerBean bsbb = (BookShopBannerBean) v.getTag();
            BookDetailExposure bde = new BookDetailExposure(bsbb.targetargument,bsbb.bookstoreid,"",bsbb.getBookIndex());
            BookDetailActivity.start(VipSpecialActivityCopy.this, bde);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /*
     * 返回到主界面
     */
    public void returnToTabSelect() {
        if (ActivityStackUtils.isActivityRunning(TabSelectActivity.class)) {
        } else {
            Intent intent3 = new Intent(this, TabSelectActivity.class);
            startActivity(intent3);
        }
    }

    @Override
    public void finish() {
        if (fromPush) {
            returnToTabSelect();
        }
        super.finish();
    }
}

/*
 * Shows a popup sheet for one weibo post: a row of share targets and a row of actions on the post
 * (collect, stick to homepage, report, delete, remove topic, stick topic). onCreate reads the
 * post, topic lists and delete flag from the launching intent, resolves the collect state from a
 * cached file or a network request, loads share settings, then builds both rows with
 * ShareOperationAdapter. Item clicks come back through the WeiboActionListener callbacks, which
 * send a JSON request, start a follow-up activity or open the share dialog. Replies arrive in
 * handleResult, keyed by the request flags 100, 111 and 112. Most actions close the sheet right
 * after sending their request, without waiting for the reply.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.comicsisland.adapter.ShareOperationAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboOperationBean;
import com.android.comicsisland.bean.WeiboShareBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.listener.WeiboActionListener;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.share.ShareContent;
import com.android.comicsisland.share.ShareStyle;
import com.android.comicsisland.prefs.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博更多功能界面
 */
@NBSInstrumented
public class WeiboDetailMoreFunctionActivity extends BaseActivity implements View.OnClickListener, WeiboActionListener {
    /**
     * Applied only to Sina Weibo text in shareTo: longer text is cut to 138 characters plus the
     * two-character "……", giving 140. For example, a 200-character post becomes
     * substring(0,138)+"……".
     */
    private static final int MAX_CONTENT_LENGTH = 140;
    private RecyclerView shareRecyclerView;
    private List<WeiboShareBean> shareItems = new ArrayList<WeiboShareBean>();
    private RecyclerView operationRecyclerView;
    private List<WeiboOperationBean> operationItems = new ArrayList<WeiboOperationBean>();
    private View emptyView;
    private TextView cancelText;
    private WeiboDetailBean weiboBean;
    private boolean isTopped = false;//是否已经被置顶
    private int collectState = 0;//当前微博收藏状态 1 已收藏；2 未收藏 0 没有获取
    /**
     * Read from preferences per user in buildOperationItems, default 5; toggleStick refuses a new
     * stick when it is below 1.
     */
    private int stickCount;//已经剩余的置顶次数
    /**
     * Set by doOperation for taskType "2". Stick and delete replies both use flag 100, so
     * handleTopResult uses this to pick the matching toast.
     */
    private boolean topOperated = false;//点击了置顶功能
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    /**
     * Filled in onWindowFocusChanged from the post's first picture; while empty, shareTo uses a
     * default logo image.
     */
    String shareImageUrl="";
    private String sinaTitlePrefix;//微博分享title头部
    private String wechatContent;//微信分享content
    private String qzoneContent;//qq空间分享content
    private String sinaContent;//新浪分享content
    /**
     * From the intent extra "canDeleteWeibo", default false; when true, both report and delete are
     * shown regardless of author.
     */
    private boolean canDelete;

    /**
     * Replaced by the intent lists when those extras exist, otherwise left empty; an empty list
     * hides its operation item.
     */
    private ArrayList<TopicBean> removeTopics=new ArrayList<>();
    private ArrayList<TopicBean> topTopics=new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        this.setStatusBarEnabled(false);
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibolist_more_function);
        // Touching outside the window closes it, as do the empty view and the cancel text.
        setFinishOnTouchOutside(true);
        // Both Exception and Error are caught, so a failed share SDK init does not stop the screen
        // from opening.
        try {
            ShareSDK.initSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        Intent intent = getIntent();
        // The caller must supply a bundle extra named "bundle"; the post is read from its "bean"
        // key.
        Bundle data = intent.getBundleExtra("bundle");

        weiboBean = (WeiboDetailBean) data.getSerializable("bean");
       // Without a post, the activity finishes before any view is bound or list built.
       if(weiboBean==null){
           finish();
       }else {
           // Unchecked casts; the extras are expected to be ArrayList<TopicBean>.
           if(intent.getSerializableExtra("removeTopics")!=null) {
               removeTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("removeTopics");
           }
           if(intent.getSerializableExtra("topTopics")!=null) {
               topTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("topTopics");
           }
           canDelete =  intent.getBooleanExtra("canDeleteWeibo",false);
           // Runs before initShareItems so that a cached collect list has already set collectState
           // when buildOperationItems reads it. With no cache the list is fetched asynchronously,
           // and collectState is still 0 when the items are built; its reply builds them again.
           checkCollectCache();
           loadShareConfig();
           initShareItems();
           bindClickListeners();
       }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 加载分享配置
     */
    public void loadShareConfig() {
        //读取本地缓存的分享配置
        String shareCPDB = CommonUtils.readFile(SpUtils.getString(WeiboDetailMoreFunctionActivity.this, "DownloadPath", "path", "") + "/change/comicShareCP.txt");
        // The share settings come from a cached JSON file under the stored download path; its
        // "blogshare" object supplies the title and URL.
        String blogshare = CommonUtils.getJsonValue(shareCPDB, "blogshare");
        shareTitle = CommonUtils.getJsonValue(blogshare, "sharetitle");
        shareUrl = CommonUtils.getJsonValue(blogshare, "shareurl");
        if (!TextUtils.isEmpty(CommonUtils.getJsonValue(blogshare, "publicsharecontent"))) {
        }
        // "parameters" is a JSON string array. If it contains "blogid", "blogid=<id>" is appended:
        // shareurl "X", ["blogid"], id "42" gives "X?blogid=42". Any other non-empty list appends
        // only "?".
        String parameters = CommonUtils.getJsonValue(blogshare, "parameters");
        if(!TextUtils.isEmpty(parameters)){
            List<String> param = JsonUtils.fromJson(parameters,new TypeToken<List<String>>(){}.getType());
            if(param!=null&&param.size()>0){
                StringBuffer extParam = new StringBuffer();
                if(param.contains("blogid")){
                    extParam.append("blogid=").append(weiboBean.id);
                }
                shareUrl += "?"+extParam.toString();
            }
        }
    }

    /**
     * 初始化分享列表数据
     */
    private void initShareItems() {
        // Entries are shown in this order; the third argument is the platform name handed back to
        // onShareClick and matched by string in shareTo.
        shareItems.add(new WeiboShareBean(R.drawable.function_share_icon, getResources().getString(R.string.share_circle), "local"));//本地
        shareItems.add(new WeiboShareBean(R.drawable.function_share_qq2, getResources().getString(R.string.qq_zone), "QZone"));
        shareItems.add(new WeiboShareBean(R.drawable.function_share_wexin2, getResources().getString(R.string.friend_circle), "WechatMoments"));
        shareItems.add(new WeiboShareBean(R.drawable.function_share_qq, getResources().getString(R.string.qq), "QQ"));
        shareItems.add(new WeiboShareBean(R.drawable.function_share_wexin, getResources().getString(R.string.weixing), "Wechat"));
        shareItems.add(new WeiboShareBean(R.drawable.function_share_sina, getResources().getString(R.string.sinaweibo), "SinaWeibo"));

        shareRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareRecyclerView.setLayoutManager(layoutManager);
        // The same adapter class serves both rows, with true here and false for the operation row;
        // the activity is passed twice, as context and as the click listener.
        ShareOperationAdapter mAdapter = new ShareOperationAdapter<WeiboShareBean>(true, shareItems, this, this);
        shareRecyclerView.setAdapter(mAdapter);

        operationRecyclerView = (RecyclerView) findViewById(R.id.mOperationRecyclerView);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        operationRecyclerView.setLayoutManager(layoutManager2);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.empty_view);
        //初始化操作列表
        buildOperationItems();
        initOperationAdapter();
    }

    /**
     * 初始化自身操作列表
     */
    private void buildOperationItems() {
        // The count is stored as a long per user id and narrowed to int; 5 applies when nothing is
        // stored.
        stickCount = (int)SpUtils.getLong(this, "stick_count", AppConfig.UserInfo2.uid, 5L);
        Resources mResources = getResources();
        //收藏和取消收藏初始化一个就好了
        WeiboOperationBean collectBean = new WeiboOperationBean(1, mResources.getString(R.string.weibo_operation_collect));
        if (collectState != 0) {
            collectBean.setVisible(true);
            if(collectState ==1){
                collectBean.setDrawable(R.drawable.function_have_save);
            }else{
                collectBean.setDrawable(R.drawable.function_no_save);
            }
        }

        operationItems.add(collectBean);

        //置顶和取消置顶初始化一个就好了，仅自己发布的微博可见，toptype为4表示已置顶
        WeiboOperationBean topBean = new WeiboOperationBean(2, mResources.getString(R.string.weibo_operation_homepage_top));
        // The stick item shows only when a user is logged in and is the post's author; toptype "4"
        // marks the post as already stuck. For other users isTopped is not reassigned here.
        if(!TextUtils.isEmpty(AppConfig.UserInfo2.uid)&&!TextUtils.isEmpty(weiboBean.userid)&&weiboBean.userid.equals(AppConfig.UserInfo2.uid)){
            String topType = weiboBean.toptype;
            if(!CommonUtils.isEmptyObject(topType)&&topType.equals("4")){
                isTopped = true;
            }else{
                isTopped = false;
            }
            topBean.setVisible(true);
        }else{
            topBean.setVisible(false);
        }
        // The stuck state picks both icon and label: a stuck post shows the cancel icon and text.
        if(isTopped){
            topBean.setDrawable(R.drawable.function_no_top);
            topBean.setText(mResources.getString(R.string.weibo_operation_top_cancel));
        }else{
            topBean.setDrawable(R.drawable.function_top);
            topBean.setText(mResources.getString(R.string.weibo_operation_homepage_top));
        }
        operationItems.add(topBean);

        //举报和删除都初始化，依据canDelete和发布者决定是否显示
        WeiboOperationBean warnBean = new WeiboOperationBean(3, R.drawable.function_warn, mResources.getString(R.string.weibo_operation_report));
        WeiboOperationBean deleteBean = new WeiboOperationBean(4, R.drawable.function_delete, mResources.getString(R.string.weibo_operation_delete));
        // Visibility: canDelete shows both items; otherwise the author sees only delete and anyone
        // else sees only report. Example: canDelete false, author uid "7" equals the current uid
        // "7", so only delete is shown.
        if(canDelete){
            warnBean.setVisible(true);
            deleteBean.setVisible(true);
        }else{
            if(!TextUtils.isEmpty(weiboBean.userid)&&weiboBean.userid.equals(AppConfig.UserInfo2.uid)){
                deleteBean.setVisible(true);
            }else{
                warnBean.setVisible(true);
            }
        }
        operationItems.add(warnBean);
        operationItems.add(deleteBean);


        //删除关联话题 &&话题列表数据
        WeiboOperationBean removeBean = new WeiboOperationBean(5, R.drawable.move_topic, mResources.getString(R.string.weibo_operation_remove));

        // The remove-topic and stick-topic items appear only when their lists are non-empty.
        removeBean.setVisible(!removeTopics.isEmpty());
        operationItems.add(removeBean);

        // 置顶话题 &&话题列表数据
        WeiboOperationBean topTopicBean = new WeiboOperationBean(6, R.drawable.topic_top, mResources.getString(R.string.weibo_operation_topic_top));
        topTopicBean.setVisible(!topTopics.isEmpty());
        operationItems.add(topTopicBean);
    }

    /**
     * 初始化自身功能列表
     */
    private void initOperationAdapter() {
        // The adapter holds operationItems itself; handleResult clears and refills that same list,
        // then notifies, so the view shows the rebuilt items.
        ShareOperationAdapter operationAdapter = new ShareOperationAdapter<WeiboOperationBean>(false, operationItems, this, this);
        operationRecyclerView.setAdapter(operationAdapter);
    }

    /**
     * 设置相应点击事件
     */
    private void bindClickListeners() {
        cancelText.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /**
     * 设置收藏状态
     * @param state
     */
    private void setCollected(String state) {
        // state is "1" to collect and "0" to uncollect, as passed by toggleCollect. Without
        // network only a toast is shown and no request is sent.
        if (CommonUtils.isNetworkAvailable(WeiboDetailMoreFunctionActivity.this)) {
            requestParams.clear();
            JSONObject collectJSON = new JSONObject();
            try {
                collectJSON.put("userid", AppConfig.UserInfo2.uid == null ? "" : AppConfig.UserInfo2.uid);
                collectJSON.put("collecttagid", weiboBean.id);
                collectJSON.put("collecttagtype", "1");
                collectJSON.put("iscollected", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Flag 112 routes the reply to handleCollectResult.
            postJson(AppConfig.serverUrl + AppConfig.collectBlogUrl, collectJSON.toString(), false,
                    112);
        } else {
            Toast.makeText(WeiboDetailMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * taskType:1 删除微博 2置顶微博
     * operateValue:1执行 0取消
     *
     */
    public void doOperation(String taskType, String operateValue) {
        // Set before the network check, so it stays true even if no request goes out.
        if("2".equals(taskType)){
            topOperated = true;
        }
        if (CommonUtils.isNetworkAvailable(WeiboDetailMoreFunctionActivity.this)) {
            requestParams.clear();
            JSONObject collectJSON = new JSONObject();
            try {
                collectJSON.put("id", weiboBean.id);
                collectJSON.put("idtype", "1");
                collectJSON.put("operatetype", taskType);
                collectJSON.put("userid", AppConfig.UserInfo2.uid == null ? "" : AppConfig.UserInfo2.uid);
                // Sends an empty token when none is stored in preferences.
                collectJSON.put("logintoken", getPrefString("logintoken", ""));
                collectJSON.put("operatevalue", operateValue);
                // Delete and stick both use flag 100; the reply goes to handleTopResult.
                postJson(AppConfig.serverUrl + AppConfig.blogOperateUrl, collectJSON.toString(), true,
                        100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(WeiboDetailMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对投稿漫画圈进行举报
     */
    public void reportBlog() {
        // Without network nothing is sent and no message is shown here, while onReportClick still
        // shows its success toast. Flag 101 has no case in handleResult, so only the base class
        // sees the reply.
        if (CommonUtils.isNetworkAvailable(WeiboDetailMoreFunctionActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("feedtype", "7");
                json.put("feedbackdiscussid", weiboBean.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonObject(AppConfig.serverUrl + AppConfig.feedbackUrl, json,
                    true, 101);
        }
    }

    /**
     * 检查收藏的列表
     */
    private void checkCollectCache() {
        // A missing or empty cache file triggers a network fetch; otherwise the cached reply is
        // parsed as type 1, which does not rewrite the file.
        String jsonPath = Environment.getExternalStorageDirectory() + "/VisitActivity/BlogCollectjson.txt";
        String repfilecontents = CommonUtils.readFile(jsonPath);
        if (CommonUtils.isEmpty(repfilecontents)) {
            requestCollectList();
        } else {
            parseCollectList(repfilecontents, 1);
        }
    }

    /**
     * 获取收藏列表
     */
    private void requestCollectList() {
        // Without network no request is made, collectState stays 0 and the collect item remains
        // hidden.
        if (CommonUtils.isNetworkAvailable(WeiboDetailMoreFunctionActivity.this)) {
            requestParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", AppConfig.UserInfo2.uid);
                postJsonInBackground(AppConfig.serverUrl + AppConfig.collectListUrl, json.toString(),
                        false, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResult(String result, int flag) {
        super.handleResult(result, flag);
        // Flags: 100 is the stick or delete reply, 112 the collect-change reply, 111 the collect
        // list.
        switch (flag) {
            case 100://置顶操作结果
                handleTopResult(result);
                break;
            case 112://设置收藏的结果
                handleCollectResult(result);
                break;
            case 111://获取收藏列表的结果
                // buildOperationItems appends, so the list is cleared first; otherwise each reply
                // would add six more items.
                parseCollectList(result, 2);
                operationItems.clear();
                buildOperationItems();
                operationRecyclerView.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    private void handleTopResult(String result) {
        // A null reply or any code other than "200" is ignored with no message.
        if(result==null||!JsonUtils.getField(result,"code").equals("200")){
            return;
        }
        if(topOperated) {
            // toggleStick never flips isTopped, so it still holds the state before the request:
            // true means the reply was for cancelling.
            ToastUtils.showToastRes(this,isTopped?R.string.cancel_top_success:R.string.top_success);
        }else{
            ToastUtils.showTip(this,getString(R.string.delete_discuss_success));
        }
    }

    /**
     * 解析收藏数据
     * @param result
     * @param type
     */
    private void parseCollectList(String result, int type) {
        // Only a "200" reply changes state. It is set to 2 first, then to 1 if this post's id is
        // in the list. Example: blogs [3,42], id "42": String.valueOf(42) equals "42", so the
        // state becomes 1. An empty list leaves 2.
        if (TextUtils.equals("200", CommonUtils.getJsonValue(result, "code"))) {
            try {
                collectState = 2;
                String info = CommonUtils.getJsonValue(result, "info");
                String blogs = CommonUtils.getJsonValue(info, "blogs");
                // Only network replies (type 2) with a non-empty blogs value are written back to
                // the cache file.
                if (type == 2) {
                    if (!CommonUtils.isEmpty(blogs)) {
                        CommonUtils.writeFile(Environment.getExternalStorageDirectory() + "/VisitActivity/", "BlogCollectjson", result);
                    }
                }
                List<Integer> collectList = new ArrayList<Integer>();
                // The initial empty list is replaced by the parse result, which may be null; the
                // check below covers that.
                collectList = JsonUtils.fromJson(blogs, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                if(collectList==null||collectList.isEmpty()){
                    return;
                }
                for (int i = 0,len=collectList.size(); i <len ; i++) {
                    if(weiboBean.id.equals(String.valueOf(collectList.get(i)))){
                        collectState = 1;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收藏结果
     *
     * @param result
     */
    private void handleCollectResult(String result) {
        if (TextUtils.equals("200", CommonUtils.getJsonValue(result, "code"))) {
            try {
                // A successful change fetches the list again; its flag 111 reply refreshes the
                // cache file and the operation row.
                requestCollectList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the click handling and must stay paired around
        // the switch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.empty_view:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 收藏或取消收藏
     */
    private void toggleCollect() {
        // A state of 0 (unknown) or 2 is treated as not collected. The success toast is shown
        // before any reply, and the sheet then closes.
        if (collectState ==1) {
            setCollected("0");//0取消收藏
            Toast.makeText(this, R.string.remove_blog_collect_success, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(this, "weibo",getString(R.string.remove_collect_blog));
        } else {
            setCollected("1");//1收藏
            Toast.makeText(this, R.string.add_blog_collect_success, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(this, "weibo", getString(R.string.add_collect_blog));
        }
        finish();
    }

    /**
     * 置顶或取消置顶
     */
    private void toggleStick() {
        if (!CommonUtils.isNetworkAvailable(WeiboDetailMoreFunctionActivity.this)) {
            Toast.makeText(WeiboDetailMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            // The zero-count limit blocks only a new stick; cancelling an existing stick is always
            // allowed. stickCount is not decremented here.
            if (stickCount < 1&&!isTopped) {
                Toast.makeText(WeiboDetailMoreFunctionActivity.this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT).show();
            } else {
                if (!isTopped) {//置顶
                    doOperation("2","1");
                    MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_confirm_operate));
                } else {
                    doOperation("2","0");
                    MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_cancel_operate));
                }
                //修改列表数据
                EventBus.getDefault().post(new BlogEvent(weiboBean.id, 10, isTopped ? "0" : "1"));
            }
        }
    }


    /**
     * 叫起分享控件
     *
     * @param platformname
     */
    private void shareTo(String platformname) {
        /**安装判断*/
        if ("Wechat".equals(platformname) || "WechatMoments".equals(platformname)) {
            // The WeChat and QQ targets need their client apps installed; otherwise a tip is shown
            // and nothing is built.
            if (!AppInstallUtils.isWechatInstalled(getApplicationContext())) {
                ToastUtils.showTip(this, "请先安装微信客户端后再分享");
                return;
            }
        } else if ("QQ".equals(platformname) || "QZone".equals(platformname)) {
            if (!AppInstallUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                ToastUtils.showTip(this, "请先安装QQ客户端后再分享");
                return;
            }
        }
        // The title is formatted with the author's screen name and the URL with the post id; these
        // replace the values set by loadShareConfig.
        String shareT = String.format(getResources().getString(R.string.shareweibo_title), weiboBean.screenname);
        String shareU = "http://www.app.example/Share/Comic/ComicBlog?blogid=" + weiboBean.id;
        shareTitle = shareT;
        shareUrl = shareU;
        shareContent = weiboBean.content;

        ShareContent content = new ShareContent();
        content.setPlatform(platformname);
        // Sina Weibo and WeChat Moments first drop any saved account on that platform, so the
        // share asks for authorization again.
        if ("SinaWeibo".equals(platformname)) {
            removeShareAccount(platformname);
            if (!TextUtils.isEmpty(sinaTitlePrefix)) {
                shareTitle = sinaTitlePrefix + shareTitle;
            }
            if(!TextUtils.isEmpty(sinaContent)){
                shareContent = sinaContent;
            }
        }
        if ("WechatMoments".equals(platformname)) {
            removeShareAccount(platformname);
        }

        if ("Wechat".equals(platformname) || "WechatMoments".equals(platformname)) {
            content.setUrl(shareUrl);
            if(!TextUtils.isEmpty(wechatContent)){
                shareContent = wechatContent;
            }
        }
        if ("QZone".equals(platformname)) {
            content.setSite(getString(R.string.app_name));
            content.setSiteUrl("http://www.app.example/");
        }
        if("QZone".equals(platformname) || "QQ".equals(platformname)){
            if(!TextUtils.isEmpty(qzoneContent)){
                shareContent = qzoneContent;
            }
        }
        content.setTitle(shareT);
        content.setTitleUrl(shareU);
        try {
            // Text rule: empty content uses a placeholder string; Sina Weibo content over 140
            // characters is truncated; everything else is sent as is.
            content.setText(TextUtils.isEmpty(shareContent) ? getString(R.string.share_no_content_tip) :(shareContent.length()>MAX_CONTENT_LENGTH&&"SinaWeibo".equals(platformname)?shareContent.substring(0,MAX_CONTENT_LENGTH-2)+"……":shareContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.setImageUrl(TextUtils.isEmpty(shareImageUrl) ? "http://img.app.example/Others/logos/logo.png" : shareImageUrl);
        content.setSilent(true);
        content.disableSsoWhenAuthorize();
        content.setStyle(ShareStyle.CLASSIC);
        content.setDialogMode();
        content.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform p, int a) {
                showToastAndFinish(R.string.share_cancel);

            }

            @Override
            public void onComplete(Platform p, int flag, HashMap<String, Object> res) {
                showToastAndFinish(R.string.share_succ);

            }

            //授权出错时清除缓存并重新授权
            @Override
            public void onError(Platform p, int flag, Throwable error) {
                // Action code 9 clears cookies and the cache and calls authorize again instead of
                // reporting failure; any other error is logged, then a failure toast is shown and
                // the sheet closes.
                if (flag == 9) {
                    ShareSDK.removeCookieOnAuthorize(true);
                    ShareSDK.deleteCache();
                    p.authorize();
                } else {
                    Log.e(ShareDialogNewActivity.class.getSimpleName(), "platform=" + p.getName() + "\n" + "action=" + flag + " error=" + error.getMessage());
                    showToastAndFinish(R.string.share_fail);
                }
            }
        });
        content.show(this);

    }

    /**
     * 在主线程显示toast并关闭界面
     *
     * @param strRes
     */
    public void showToastAndFinish(final int strRes) {
        // Routing through runOnUiThread lets the share callbacks call this from any thread; the
        // toast and finish always run on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(WeiboDetailMoreFunctionActivity.this,getString(strRes), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 移除将要分享到的平台已有的授权
     * @param platformname
     */
    public void removeShareAccount(String platformname){
        Platform plat = ShareSDK.getPlatform(this, platformname);
        // Only a platform that returns non-null and reports a valid account has it removed.
        if (plat != null&&plat.isValid()) {
            plat.removeAccount();
            ShareSDK.removeCookieOnAuthorize(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Runs on every focus change. Posts of type "3" take the image from forwardinfo's
            // first picture, others from their own. Any exception is caught and leaves
            // shareImageUrl unchanged.
            if ("3".equals(weiboBean.type)) {
                if (weiboBean.forwardinfo.picurls != null && weiboBean.forwardinfo.picurls.size() > 0) {
                    shareImageUrl = weiboBean.forwardinfo.picurls.get(0).smallpictureurl;
                }
            } else {
                if (weiboBean.picurls != null && weiboBean.picurls.size() > 0) {
                    shareImageUrl = weiboBean.picurls.get(0).smallpictureurl;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 点击了分享到平台
     * @param platformname
     */
    @Override
    public void onShareClick(String platformname) {
         shareTo(platformname);
    }

    @Override
    public void onRepostClick() {
        // With a missing post, id "-1", or type "3" without forwardinfo, the method returns and
        // the sheet stays open.
        if(weiboBean==null){
            return;
        }
        Intent it = null;
        if(weiboBean.id.equals("-1")){
            return;
        }
        if(weiboBean.type.equals("3")&&weiboBean.forwardinfo == null){
            return;
        }
        it = new Intent(this,RePostDiscussActivity.class);
        try {
            // For type "3" the repost screen gets forwardinfo as the source, plus this post's
            // content, author and ats. Otherwise the fields are copied into a new BlogItemBean.
            // The cover is the first picture's small URL, falling back to the profile image.
            if (weiboBean.type.equals("3")) {
                it.putExtra("author",weiboBean.forwardinfo.screenname);
                it.putExtra("repost_content",(CommonUtils.isEmpty(weiboBean.forwardinfo.content)?"":weiboBean.forwardinfo.content));
                it.putExtra("coverurl",(weiboBean.forwardinfo.picurls!=null&&weiboBean.forwardinfo.picurls.size()>0?weiboBean.forwardinfo.picurls.get(0).smallpictureurl:weiboBean.forwardinfo.profileimageurl));
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("ats", weiboBean.ats);
                it.putExtra("mBundle", mBundle);
                it.putExtra("repostContent", weiboBean.content);
                it.putExtra("atid", weiboBean.userid);
                it.putExtra("atscreenname", weiboBean.screenname);
                it.putExtra("repostBean", weiboBean.forwardinfo);
            } else {
                it.putExtra("author",weiboBean.screenname);
                it.putExtra("repost_content",CommonUtils.isEmpty(weiboBean.content)?"":weiboBean.content);
                it.putExtra("coverurl",(weiboBean.picurls!=null&&weiboBean.picurls.size()>0?weiboBean.picurls.get(0).smallpictureurl:weiboBean.profileimageurl));
                BlogItemBean bean = new BlogItemBean();
                bean.typetagid = weiboBean.typetagid;
                bean.id = weiboBean.id;
                bean.userlevel = weiboBean.userlevel;
                bean.forwardsourceid = weiboBean.forwardsourceid;
                if (weiboBean.picurls != null) {
                    bean.picurls = weiboBean.picurls;
                }
                bean.forwardcount =weiboBean.forwardcount;
                bean.score = weiboBean.score;
                if (weiboBean.bookinfo != null) {
                    bean.bookinfo = weiboBean.bookinfo;
                }
                if (weiboBean.ats != null) {
                    bean.ats = weiboBean.ats;
                }
                bean.goodtype = weiboBean.goodtype;
                bean.createtime = weiboBean.createtime;
                bean.replycount = weiboBean.replycount;
                bean.praisecount = weiboBean.praisecount;
                bean.userid = weiboBean.userid;
                bean.type = weiboBean.type;
                bean.content = weiboBean.content;
                if (weiboBean.topics != null) {
                    bean.topics = weiboBean.topics;
                }
                it.putExtra("repostBean", bean);
            }
        }catch (Exception ex){
        }
        startActivity(it);
        finish();

    }

    @Override
    public void onCollectClick() {
        toggleCollect();
    }

    @Override
    public void onStickClick() {
       // The sheet closes even when toggleStick only showed a toast and sent nothing.
       toggleStick();
        finish();
    }

    @Override
    public void onReportClick() {
        reportBlog();
        ToastUtils.showToast(this,getString(R.string.reply_success));
        finish();
    }

    @Override
    public void onDeleteClick() {
        // taskType "1" with value "1" deletes. Result code 101 tells the caller, and the sheet
        // closes without waiting for the reply.
        doOperation("1", "1");
        setResult(101);
        finish();
    }

    @Override
    public void onRemoveTopicClick() {
        // Type "2" opens the topic screen in remove mode with removeTopics; onTopicTopClick uses
        // type "3" with topTopics. Both return result code 102.
        startActivity(new Intent(this,WeiboTopicTopActivity.class).putExtra("type","2").putExtra("removeTopics",removeTopics).putExtra("blogId",weiboBean.id));
        setResult(102);
        finish();
    }

    @Override
    public void onTopicTopClick() {
        startActivity(new Intent(this,WeiboTopicTopActivity.class).putExtra("type","3").putExtra("topTopics",topTopics).putExtra("blogId",weiboBean.id));
        setResult(102);
        finish();
    }
}

/*
 * Shows a dialog-style screen for one blog post: a row of share targets and a row of actions
 * (collect, home-page pin, report, delete, remove from topic, topic pin). onCreate reads the
 * intent and the cached collect list, loads the share config, and builds both rows. It then wires
 * the close clicks. The adapters call back through WeiboActionListener into the on*Click and
 * onPlatformSelected methods, which send requests through the base activity. Replies return to
 * onRequestResult under request codes 100, 111 and 112, and the fields collectState, isTop and
 * topOperated carry state between building the rows, sending requests and handling replies.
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
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.TopicBean;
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

//底部的对话分享
@NBSInstrumented
public class WeiboListMoreFunctionActivity extends BaseActivity implements View.OnClickListener, WeiboActionListener {

    private RecyclerView shareRecycler;
    private RecyclerView operationRecycler;
    private TextView cancelView;
    /**
     * Six fixed share targets. The third constructor argument is a key matching the platform names
     * tested in shareToPlatform, such as "QZone" or "SinaWeibo".
     */
    private List<WeiboShareBean> shareList = new ArrayList<>();
    /**
     * Rebuilt when request 111 answers. It must be cleared first because setupOperations only
     * appends, and appending again would duplicate every item.
     */
    private List<WeiboOperationBean> operationList = new ArrayList<>();
    private BlogListBean blog;
    /**
     * Read per user from preferences with a default of 5. toggleTop refuses to pin when it is
     * below 1 and the post is not already pinned.
     */
    private int stickCount;//置顶次数
    /**
     * True when the current user owns the post and either homepagetop is "1" or toptype is "4". It
     * chooses the pin icon and text, the value sent by toggleTop, and the toast shown after reply
     * 100.
     */
    private boolean isTop = false;
    /**
     * 0 means no collect list has been read yet, so the collect item is not made visible. 2 means
     * a list was read and this post is not in it, and 1 means the post is collected.
     */
    private int collectState = 0;
    private View emptyView;
    /**
     * Taken from the intent. When true, both report and delete are shown whoever owns the post.
     */
    private boolean canDeleteWeibo;
    /**
     * Normalised to "" when the extra is missing or empty, so it is never null.
     */
    private String topTagId;
    private String shareTitle;
    /**
     * First set by loadShareConfig, then overwritten with a fixed address for every share in
     * shareToPlatform.
     */
    private String shareUrl;
    /**
     * Set when postBlogOperation is called with type "2", so the reply to request 100 is treated
     * as a pin result rather than a delete.
     */
    private boolean topOperated = false;
    /**
     * For SinaWeibo only, longer text is cut to 138 characters plus "……", which gives exactly 140.
     */
    private static final int MAX_CONTENT_LENGTH = 140;
    /**
     * Filled by onWindowFocusChanged from the first small picture. When empty, the share falls
     * back to a default logo image.
     */
    String picUrl = "";
    /**
     * Stays an empty list unless the intent supplies one. Emptiness decides whether operation 5 is
     * visible, and the list is passed on to WeiboTopicTopActivity.
     */
    private ArrayList<TopicBean> removeTopics = new ArrayList<TopicBean>();
    /**
     * Same handling as removeTopics, but it controls operation 6 and the topic-pin screen.
     */
    private ArrayList<TopicBean> topTopics = new ArrayList<TopicBean>();
    /**
     * When non-empty, replaces the share text for both QQ and QZone.
     */
    private String qzoneContent;
    /**
     * When non-empty, replaces the share text for Wechat and WechatMoments.
     */
    private String wechatContent;
    /**
     * When non-empty, replaces the share text for SinaWeibo. sinaTitlePrefix is prepended to
     * shareTitle for the same platform.
     */
    private String sinaContent;
    private String sinaTitlePrefix;
    private String shareContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStatusBarEnabled runs before super.onCreate. requestWindowFeature must come before
        // setContentView, or Android throws.
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibolist_more_function);
        setFinishOnTouchOutside(true);
        try {
            // Both Exception and Error are caught, so a failure inside the share library leaves
            // the dialog usable and the rows still get built.
            ShareSDK.initSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // This order is required. parseIntent sets blog, which loadShareConfig and setupOperations
        // read, and it loads the collect cache so collectState is known before the operation row
        // is built.
        parseIntent();
        loadShareConfig();
        setupShareList();
        setupClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // The launching intent must carry a "bundle" extra holding a serialized BlogListBean under
        // "bean". Every later step dereferences blog.
        blog = (BlogListBean) intent.getBundleExtra("bundle").getSerializable("bean");
        canDeleteWeibo = intent.getBooleanExtra("canDeleteWeibo", false);
        topTagId = TextUtils.isEmpty(intent.getStringExtra("toptagid")) ? "" : intent.getStringExtra("toptagid");
        // Topic lists replace the empty defaults only when present, so removeTopics and topTopics
        // are never null.
        if(intent.getSerializableExtra("removeTopics") != null) {
            removeTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("removeTopics");
        }
        if(intent.getSerializableExtra("topTopics") != null) {
            topTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("topTopics");
        }
        // Runs last so collectState is set before onCreate builds the operation row.
        loadCollectCache();
    }

    /*
 * 加载分享的配置
 * */
    public void loadShareConfig() {
        // The config text lives under the user's download path. Only its "blogshare" section is
        // used.
        String cpInfo = CommonUtils.readFile(SpUtils.getValue(this, "DownloadPath", "path", "") + "/change/comicShareCP.txt");//在comicShareCP中读对应的配置信息
        String config = CommonUtils.getValue(cpInfo, "blogshare");//微博的分享
        shareTitle = CommonUtils.getValue(config, "sharetitle");
        shareUrl = CommonUtils.getValue(config, "shareurl");
        String publicShareContent = CommonUtils.getValue(config, "publicsharecontent");
        if (!TextUtils.isEmpty(publicShareContent)) {
        }
        String parameters = CommonUtils.getValue(config, "parameters");
        // parameters is a JSON list of names, and only "blogid" is honoured. For example,
        // ["blogid"] with id 42 gives shareUrl + "?blogid=42". A non-empty list without "blogid"
        // still appends a bare "?".
        if (!TextUtils.isEmpty(parameters)) {
            List<String> list = JsonUtils.fromJson(parameters, new TypeToken<List<String>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                StringBuffer sb = new StringBuffer();
                if (list.contains("blogid")) {
                    sb.append("blogid=").append(blog.id);
                }
                shareUrl = shareUrl + "?" + sb.toString();
            }
        }
    }


    private void setupShareList() {
        shareList.add(new WeiboShareBean(R.drawable.function_share_icon, "圈子", "local"));
        shareList.add(new WeiboShareBean(R.drawable.function_share_qq2, getResources().getString(R.string.qq_zone), "QZone"));
        shareList.add(new WeiboShareBean(R.drawable.function_share_wexin2, getResources().getString(R.string.friend_circle), "WechatMoments"));
        shareList.add(new WeiboShareBean(R.drawable.function_share_qq, getResources().getString(R.string.qq), "QQ"));
        shareList.add(new WeiboShareBean(R.drawable.function_share_wexin, getResources().getString(R.string.weixing), "Wechat"));
        shareList.add(new WeiboShareBean(R.drawable.function_share_sina, getResources().getString(R.string.sinaweibo), "SinaWeibo"));
        // Builds the share row as a horizontal list. The adapter's first argument is true here and
        // false for the operation row.
        shareRecycler = (RecyclerView) this.findViewById(R.id.mRecyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareRecycler.setLayoutManager(lm);
        ShareOperationAdapter shareAdapter = new ShareOperationAdapter<WeiboShareBean>(true, shareList, this, this);
        shareRecycler.setAdapter(shareAdapter);
        operationRecycler = (RecyclerView) this.findViewById(R.id.mOperationRecyclerView);
        LinearLayoutManager lm1 = new LinearLayoutManager(this);
        lm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        operationRecycler.setLayoutManager(lm1);
        cancelView = (TextView) this.findViewById(R.id.tv_cancel);
        emptyView = this.findViewById(R.id.empty_view);
        // setupOperations must fill operationList before setupOperationList attaches the adapter
        // to it.
        setupOperations();
        setupOperationList();
    }

    private void setupOperations() {
        // The preference is stored as a long with a default of 5 and cast to int.
        // AppConfig.userInfo must already be set.
        stickCount = (int) SpUtils.getValue(WeiboListMoreFunctionActivity.this, "stick_count", AppConfig.userInfo.uid, (long) 5);
        Resources resource = getResources();
        // Six items with ids 1 to 6 are always added in the same order, and only their visibility
        // changes, so positions in the row stay fixed.
        WeiboOperationBean bean = new WeiboOperationBean(1, resource.getString(R.string.weibo_operation_collect));
        // When the state is 0 (no list read yet), the collect item's visibility is left unchanged.
        // State 1 shows the saved icon, and state 2 shows the unsaved one.
        if(collectState != 0) {
            bean.setVisible(true);
            if(collectState == 1)
                bean.setDrawable(R.drawable.function_have_save);
            else
                bean.setDrawable(R.drawable.function_no_save);
        }
        operationList.add(bean);
        WeiboOperationBean bean1 = new WeiboOperationBean(2, "置顶");
        // Pin is shown only to the owner: both ids must be non-empty and equal. For anyone else,
        // isTop keeps its previous value, which is false on first build.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid) && !TextUtils.isEmpty(blog.userid) && blog.userid.equals(AppConfig.userInfo.uid)) {
            if (!CommonUtils.isNull(blog.homepagetop) && blog.homepagetop.equals("1")) {
                isTop = true;
            } else if (!CommonUtils.isNull(blog.toptype) && blog.toptype.equals("4")) {
                isTop = true;
            } else {
                isTop = false;
            }
            bean1.setVisible(true);
        } else {
            bean1.setVisible(false);
        }
        // A pinned post offers "取消置顶" (unpin) with the unpin icon. Otherwise it offers "主页置顶" (pin
        // to home page).
        if (isTop) {
            bean1.setDrawable(R.drawable.function_no_top);
            bean1.setText("取消置顶");
        } else {
            bean1.setDrawable(R.drawable.function_top);
            bean1.setText("主页置顶");
        }
        operationList.add(bean1);
        WeiboOperationBean bean2 = new WeiboOperationBean(3, R.drawable.function_warn, "举报");
        WeiboOperationBean bean3 = new WeiboOperationBean(4, R.drawable.function_delete, "删除");
        // Visibility rule for report and delete. A moderator (canDeleteWeibo) sees both, the owner
        // sees delete only, and everyone else sees report only.
        if(canDeleteWeibo) {
            bean2.setVisible(true);
            bean3.setVisible(true);
        } else if (!TextUtils.isEmpty(blog.userid) && blog.userid.equals(AppConfig.userInfo.uid)) {
            bean3.setVisible(true);
        } else {
            bean2.setVisible(true);
        }
        operationList.add(bean2);
        operationList.add(bean3);
        WeiboOperationBean bean4 = new WeiboOperationBean(5,R.drawable.move_topic,"移出话题");
        // The remove-from-topic item is shown only when the intent gave at least one topic. It is
        // added either way to keep positions stable.
        if(!removeTopics.isEmpty()) {
            bean4.setVisible(true);
            operationList.add(bean4);
        } else {
            bean4.setVisible(false);
            operationList.add(bean4);
        }
        WeiboOperationBean bean5 = new WeiboOperationBean(6,R.drawable.topic_top,"话题置顶");
        // The topic-pin item follows the same rule as the item above, using topTopics.
        if(!topTopics.isEmpty()) {
            bean5.setVisible(true);
            operationList.add(bean5);
        } else {
            bean5.setVisible(false);
            operationList.add(bean5);
        }
    }

    private void setupOperationList() {
        // False selects the operation-row mode of the shared adapter.
        ShareOperationAdapter operationAdapter = new ShareOperationAdapter<WeiboOperationBean>(false, operationList, this, this);
        operationRecycler.setAdapter(operationAdapter);
    }

    private void setupClickListeners() {
        // Tapping the cancel text or the empty area outside the panel both close the dialog.
        cancelView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /*
    * 发送收藏状态
    * */
    private void postCollectState(String iscollected) {
        // Sends the collect flag ("1" collect, "0" uncollect) for this post as collecttagtype "1".
        // Offline, it only shows a toast. The reply arrives as request 112, and
        // handleCollectResult refetches the list.
        if (CommonUtils.isNetworkAvailable(this)) {
            // The body is sent as a JSON string, so the base activity's shared requestParams are
            // emptied first.
            requestParams.clear();
            JSONObject obj = new JSONObject();
            try {
                obj.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
                obj.put("collecttagid", blog.id);
                obj.put("collecttagtype", "1");
                obj.put("iscollected", iscollected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest(AppConfig.baseUrl + AppConfig.collectUrl, obj.toString(), false, 112);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 提交微博的置顶操作
     * operatetype	 Int	必填	操作类型，1 删除 2 置顶
     * operatevalue	 Int	必填	1 是 0否
     */
    public void postBlogOperation(String operatetype, String operatevalue) {
        // topOperated is set before the network check, so it is true even when nothing is sent.
        if ("2".equals(operatetype)) {
            topOperated = true;
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", blog.id);
                obj.put("idtype", "1");
                obj.put("operatetype", operatetype);
                obj.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
                obj.put("logintoken", getPreferenceString("logintoken", ""));
                obj.put("operatevalue", operatevalue);
                // Request code 100 is handled by handleOperationResult.
                postRequest(AppConfig.baseUrl + AppConfig.blogOperateUrl, obj.toString(), true, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /*
  * 反馈
  * */
    public void postFeedback(String discussid) {
        // Offline, this does nothing and shows no message. Its request code 101 has no case in
        // onRequestResult beyond the base handling.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject obj = new JSONObject();
            try {
                // The feedback type is "7", and the discussion id is the post id passed in.
                obj.put("feedtype", "7");
                obj.put("feedbackdiscussid", discussid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(AppConfig.baseUrl + AppConfig.feedbackUrl, obj, true, 101);
        }
    }

    /**
     * Reading the file cache first avoids a network call. Only when the file is empty is the list
     * fetched (request 111), and then the result arrives after the operation list is already
     * built, and builds it again.
     */
    private void loadCollectCache() {
        String result = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/BlogCollectjson.txt");//在这里取本地收藏的微博列表数据
        // The cache holds a full earlier server reply. It is parsed as type 1 so it is not written
        // back.
        if (CommonUtils.isEmpty(result)) {
            fetchCollectList();
        } else {
            parseBlogList(result, 1);
        }
    }

    /*
  * 获取收藏的微博列表
  * */
    private void fetchCollectList() {
        // When offline, nothing is requested and collectState stays 0, so the collect item stays
        // hidden.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject obj = new JSONObject();
            try {
                obj.put("userid", AppConfig.userInfo.uid);
                postRequest(AppConfig.baseUrl + AppConfig.collectListUrl, obj.toString(), false, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestResult(String result, int requestCode) {
        super.onRequestResult(result, requestCode);
        // Dispatches on the request codes used by postBlogOperation (100), fetchCollectList (111)
        // and postCollectState (112).
        switch (requestCode) {
            case 100://微博的操作(加判断是置顶还是删除)
                handleOperationResult(result);
                break;
            case 111: //获取微博的收藏列表
                // Parsing as type 2 may refresh the cache file. Then the row is cleared, rebuilt
                // with the new collectState, and the adapter is told to redraw.
                parseBlogList(result, 2);
                operationList.clear();
                setupOperations();
                operationRecycler.getAdapter().notifyDataSetChanged();
                break;
            case 112://收藏状态的数据
                handleCollectResult(result);
                break;
            default:
                break;
        }
    }

    private void handleOperationResult(String result) {
        // Only a "200" code counts. isTop still holds its value from before the request, so a
        // pinned post reports unpin success. A delete reply instead posts BlogEvent type 5 for the
        // post id.
        if (result != null && JsonUtils.getJsonString(result, "code").equals("200")) {
            if (topOperated) {
                ToastUtils.showToast(WeiboListMoreFunctionActivity.this, isTop ? R.string.cancel_top_success : R.string.top_success);
            } else {
                ToastUtils.showMessage(WeiboListMoreFunctionActivity.this, getString(R.string.delete_discuss_success));
                EventBus.getDefault().post(new BlogEvent(blog.id, 5, ""));
            }
        }
    }

    /*
  * 解析
  * */
    private void parseBlogList(String result, int requestType) {
        // collectState becomes 2 as soon as the code is "200", and becomes 1 only if this post's
        // id is in the list. An empty list or a parse exception leaves it at 2.
        if (TextUtils.equals("200", CommonUtils.getValue(result, "code"))) {
            try {
                collectState = 2;
                String blogs = CommonUtils.getValue(CommonUtils.getValue(result, "info"), "blogs");
                // Only network replies (type 2) with a non-empty blogs value are written, so the
                // cache always holds the last useful server reply.
                if (requestType == 2 && !CommonUtils.isEmpty(blogs)) {
                    CommonUtils.writeFile(Environment.getExternalStorageDirectory() + "/VisitActivity/", "BlogCollectjson", result);
                }
                ArrayList<String> collectList = new ArrayList<String>();
                // blogs is a JSON array of integers compared as strings. For example, id "42"
                // matches 42.
                List<Integer> models = JsonUtils.fromJson(blogs, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                if (models == null || models.isEmpty()) {
                    return;
                }
                int collect_count = models.size();
                for (int i = 0; i < collect_count; i++) {
                    if (blog.id.equals(String.valueOf(models.get(i)))) {
                        collectState = 1;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleCollectResult(String result) {
        // After a successful collect change, the list is fetched again so the cache file and
        // collectState follow the server.
        if (TextUtils.equals("200", CommonUtils.getValue(result, "code"))) {
            try {
                fetchCollectList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tracing hooks bracket the switch and must stay paired.
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.empty_view:
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void toggleCollect() {
        //点击收藏
        if (collectState == 1) {
            postCollectState("0");
            Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.remove_blog_collect_success, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(WeiboListMoreFunctionActivity.this, "weibo", getString(R.string.remove_collect_blog));
            EventBus.getDefault().post(new BlogEvent(blog.id, 9, "0"));
        } else {
            postCollectState("1");
            Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.add_blog_collect_success, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(WeiboListMoreFunctionActivity.this, "weibo", getString(R.string.add_collect_blog));
        }
        finish();
    }

    private void toggleTop() {
        // Unpinning is always allowed when online. Pinning needs stickCount of at least 1. For
        // example, stickCount 0 with isTop false shows the limit tip, and stickCount 0 with isTop
        // true sends ("2", "0").
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (stickCount < 1 && !isTop) {//没置顶
                Toast.makeText(this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT).show();
            } else {
                if (!isTop) {//进行正常置顶
                    postBlogOperation("2", "1");
                    MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_confirm_operate));
                } else {//取消置顶
                    postBlogOperation("2", "0");
                    MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_cancel_operate));
                }
                // The event carries the new state: a post that was pinned sends "0", and an
                // unpinned post sends "1".
                EventBus.getDefault().post(new BlogEvent(blog.id, 10, isTop ? "0" : "1"));
                finish();
            }
        }
    }

    /***
     * 判断内容是否含有图片,有图片显示图片的内容
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // A post of type "3" takes its picture from the forwarded post. Exceptions are caught,
            // for instance when forwardinfo is null. picUrl is only overwritten when pictures
            // exist, and this runs on every focus change.
            if ("3".equals(blog.type)) {
                if (blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0) {
                    picUrl = blog.forwardinfo.picurls.get(0).smallpictureurl;
                }
            } else {
                if (blog.picurls != null && blog.picurls.size() > 0) {
                    picUrl = blog.picurls.get(0).smallpictureurl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToPlatform(final String platform) {
        // WeChat and QQ targets need their client app installed. Otherwise, a message is shown and
        // nothing is shared.
        if ("Wechat".equals(platform) || "WechatMoments".equals(platform)) {
            if (!AppInstallUtils.isWeChatInstalled(getApplicationContext())) {//判断没有客户端不能使用微信分享
                ToastUtils.showMessage(WeiboListMoreFunctionActivity.this,"请先安装微信客户端后再分享");
                return;
            }
        } else if ("QQ".equals(platform) || "QZone".equals(platform)) {
            if (!AppInstallUtils.isInstalled(this,"com.tencent.mobileqq")) {
                ToastUtils.showMessage(WeiboListMoreFunctionActivity.this,"请先安装QQ客户端后再分享");
                return;
            }
        }
        // The title is formatted with the author's screen name. shareTitle and shareUrl are
        // overwritten here regardless of the loaded config.
        String title = String.format(getResources().getString(R.string.shareweibo_title), blog.screenname);
        String url = "http://www.comicshare.example/Share/Comic/ComicBlog?blogid=" + blog.id;
        shareTitle = title;
        shareUrl = url ;
        shareContent = blog.content;
        ShareContent content = new ShareContent();
        /** 所要分享的平台 */
        content.setPlatform(platform);
        /** 微博的文字内容和标题 */
        if ("SinaWeibo".equals(platform)) {
            // SinaWeibo and WechatMoments have their stored authorization cleared before each
            // share, so the user authorizes again.
            removePlatformAccount(platform);//微博的分享重新授权
            if (!TextUtils.isEmpty(sinaTitlePrefix)) {
                shareTitle = sinaTitlePrefix + shareTitle;
            }
            if (!TextUtils.isEmpty(sinaContent)) {
                shareContent = sinaContent;
            }
        }
        /** 微信朋友圈的时候需要重新授权 */
        if ("WechatMoments".equals(platform)) {
            removePlatformAccount(platform);
        }
        if ("Wechat".equals(platform) || "WechatMoments".equals(platform)) {
            content.setWechatUrl(shareUrl);
            if (!TextUtils.isEmpty(wechatContent)) {
                shareContent = wechatContent;
            }
        }
        /** 设置qq空间的固定标题 */
        if ("QZone".equals(platform)) {
            content.setQzoneTitle(getString(R.string.app_name));
            content.setQzoneUrl("http://www.comicshare.example/");
        }
        // QQ and QZone both use qzoneContent when it is set. QZone also gets the app name as title
        // and a fixed home address.
        if ("QZone".equals(platform) || "QQ".equals(platform)) {
            if (!TextUtils.isEmpty(qzoneContent)) {
                shareContent = qzoneContent;
            }
        }

        // The content title and URL come from the local title and url, not from the shareTitle
        // field.
        content.setTitle(title);
        content.setUrl(url);
        try {
            // Empty text is replaced by a tip string. Text is truncated only for SinaWeibo: a
            // 200-character post becomes the first 138 characters plus "……".
            content.setText(TextUtils.isEmpty(shareContent) ? (getString(R.string.share_no_content_tip))
                    : shareContent.length() > MAX_CONTENT_LENGTH && "SinaWeibo".equals(platform)
                    ? shareContent.substring(0, MAX_CONTENT_LENGTH-2) + "……" : shareContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default logo is used only when the post has no picture.
        content.setImageUrl(TextUtils.isEmpty(picUrl) ? "http://img.comicshare.example/Others/logos/logo.png" : picUrl);//分享的内容没有图片才用这个
        content.setAutoShare(true);
        content.prepare();
        content.setStyle(ShareStyle.CLASSIC);//分享的样式
        content.share();
        content.setActionListener(new PlatformActionListener() {//拉出分享回调
            public void onError(Platform platform, int action, Throwable t) {
                // Error action code 9 clears cookies and the cache and starts authorization again.
                // Any other error is logged and closes the dialog with a failure toast.
                if (action == 9) {
                    ShareSDK.removeCookieOnAuthorize(true);
                    ShareSDK.deleteCache();
                    platform.authorize();
                } else {
                    // The log tag borrows ShareDialogNewActivity's class name.
                    Log.e(ShareDialogNewActivity.class.getSimpleName(), "platform=" + platform.getName()
                            + "\naction=" + action + " error=" + t.getMessage());
                    showResultAndFinish(R.string.share_fail);
                }
            }

            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Success and cancel callbacks both show their message and close the dialog.
                showResultAndFinish(R.string.share_succ);
            }

            public void onCancel(Platform platform, int action) {
                showResultAndFinish(R.string.share_cancel);
            }
        });
        content.setActivity(this);
    }

    /**
     * 显示弹框的分享提示，并在UI线程里执行关闭当前对话框
     *
     * @param resId
     */
    public void showResultAndFinish(final int resId) {
        // Share callbacks may come from another thread, so the toast and finish are posted to the
        // main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(WeiboListMoreFunctionActivity.this, getString(resId), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void removePlatformAccount(String platformName) {
        Platform platform = ShareSDK.getPlatform(this, platformName);
        // This does nothing for a platform that is missing or not yet authorized.
        if (platform != null && platform.isValid()) {
            platform.removeAccount();//清除授权信息
            ShareSDK.removeCookieOnAuthorize(true);//清除token信息
        }
    }

    /*
    *
    * 分享弹框的操作
    * */
    @Override
    public void onPlatformSelected(String platformName) {//分享
        // Every share target goes through shareToPlatform with its platform key.
        shareToPlatform(platformName);
    }

    @Override
    public void onRepostClick() {
        // Repost is blocked for id "-1", and for a forward (type "3") whose forwardinfo is null.
        if (!blog.id.equals("-1") && (!blog.type.equals("3") || blog.forwardinfo != null)) {
            Intent intent = new Intent(WeiboListMoreFunctionActivity.this, RePostDiscussActivity.class);
            try {
                // Reposting a forward targets the forwarded original. The current post's content,
                // author and @ list are passed along as the repost chain.
                if (blog.type.equals("3")) {
                    intent.putExtra("author", blog.forwardinfo.screenname);
                    intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
                    // The cover is the first small picture, or the author's profile image when
                    // there are none.
                    intent.putExtra("coverurl", blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);
                    Bundle b = new Bundle();
                    b.putSerializable("ats", blog.ats);
                    intent.putExtra("mBundle", b);
                    intent.putExtra("repostContent", blog.content);
                    intent.putExtra("atid", blog.userid);
                    intent.putExtra("atscreenname", blog.screenname);
                    intent.putExtra("repostBean", blog.forwardinfo);
                } else {
                    intent.putExtra("author", blog.screenname);
                    intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content);
                    intent.putExtra("coverurl", blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl);
                    // For a plain post, a BlogItemBean copy of the needed fields is built. Null
                    // lists are left unset rather than copied.
                    BlogItemBean repostBean = new BlogItemBean();
                    repostBean.typetagid = blog.typetagid;
                    repostBean.id = blog.id;
                    repostBean.userlevel = blog.userlevel;
                    repostBean.forwardsourceid = blog.forwardsourceid;
                    if (blog.picurls != null) {
                        repostBean.picurls = blog.picurls;
                    }
                    repostBean.forwardcount = blog.forwardcount;
                    repostBean.score = blog.score;
                    if (blog.bookinfo != null) {
                        repostBean.bookinfo = blog.bookinfo;
                    }
                    if (blog.ats != null) {
                        repostBean.ats = blog.ats;
                    }
                    repostBean.goodtype = blog.goodtype;
                    repostBean.createtime = blog.createtime;
                    repostBean.replycount = blog.replycount;
                    repostBean.praisecount = blog.praisecount;
                    repostBean.userid = blog.userid;
                    repostBean.type = blog.type;
                    repostBean.content = blog.content;
                    if(blog.topics != null )
                        repostBean.topics = blog.topics;
                    intent.putExtra("repostBean", repostBean);
                }
            } catch (Exception e) {
            }
            // Any exception while filling extras is ignored, and the screen starts with whatever
            // extras were set.
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCollectClick() {
        toggleCollect();
    }

    @Override
    public void onTopClick() {
        toggleTop();
    }

    @Override
    public void onReplyClick() {
        // Feedback is sent with the post id. The success toast is shown without waiting for a
        // reply, and the dialog closes.
        postFeedback(blog.id);
        ToastUtils.showToast(WeiboListMoreFunctionActivity.this, getString(R.string.reply_success));
        finish();
    }

    @Override
    public void onDeleteClick() {
        // Delete is operation type "1" with value "1". topOperated stays false, so the reply shows
        // the delete message and posts BlogEvent 5.
        postBlogOperation("1", "1");
        finish();
    }

    @Override
    public void onTopicRemoveClick() {
        // Type "2" opens the topic screen in remove mode with the removable topics.
        startActivity(new Intent(WeiboListMoreFunctionActivity.this, WeiboTopicTopActivity.class)
                .putExtra("type", "2")
                .putExtra("removeTopics", removeTopics)
                .putExtra("blogId", blog.id));
        finish();
    }

    @Override
    public void onTopicTopClick() {
        // Type "3" opens the same screen in topic-pin mode with the pinnable topics.
        startActivity(new Intent(WeiboListMoreFunctionActivity.this, WeiboTopicTopActivity.class)
                .putExtra("type", "3")
                .putExtra("topTopics", topTopics)
                .putExtra("blogId", blog.id));
        finish();
    }

}

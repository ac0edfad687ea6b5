/*
 * Shows the paged reply list for one blog post and handles liking, praising and feedback on
 * replies. onCreate reads the post id from a push message or an intent extra, builds the list,
 * then requests the first reply page and the user's role functions. Each request carries a flag
 * that onResponse uses to route the answer to its handler. Scrolling to the last row while idle
 * advances pageNo and fetches the next 20 replies, until a short page sets isLastPage. Role
 * answers set hasTopReply, which is handed to each ReplyDialog opened from a row, and EventBus
 * strings can reload roles or close the screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.WeiboReplyAdapter;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.dialog.ReplyDialog;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BlogContentUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;
import com.quadelia.hfrecyleviewlib.utils.LayoutManagerHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zxinsight.mlink.annotation.MLinkRouter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@MLinkRouter(keys = {"WeiboDetail"})
@NBSInstrumented
public class ReplyHotDiscussActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private WeiboReplyAdapter replyAdapter;
    private View footerView;//评论已到地板了
    private View viewFooter;//查看更多评论
    private ImageView ivBack;
    private TextView tvTitle;

    // Id of the post whose replies are loaded; set by readPushMessage and sent as "blogid" on
    // every page request, so it stays null if a push message arrives with empty content.
    private String blogId;
    // 是否有过用户权限信息
    private boolean hasTopReply = false;
    private boolean hasHotRole = false;

    // The post itself, taken from the launching intent and passed unchanged to every ReplyDialog
    // opened from a row.
    private WeiboDetailBean weiboDetail;

    // 点击的item位置
    private int clickedPosition = 0;
    // Becomes true once a page returns fewer than 20 replies; after that the scroll listener stops
    // requesting pages, and nothing resets it.
    private boolean isLastPage = false;
    // Adapter position of the last visible row, refreshed on every scroll event so
    // onScrollStateChanged can test it when scrolling stops.
    private int lastVisibleItem = 0;
    private DisplayImageOptions imageOptions;
    private List<WeiboPicUrlBean> picUrls = new ArrayList<>();
    private DisplayImageOptions imageOptions1;
    // Set when the screen was opened from a push message; back navigation then clears the activity
    // stack and opens TabSelectActivity.
    private boolean fromNotification=false;
    private boolean mIsHot=false;

    // A page is requested only when scrolling has settled, at least one child is laid out, the
    // last visible position is the adapter's final position and isLastPage is false. For example,
    // with 21 adapter items a settle at position 20 requests the next page, while a settle at 19
    // does nothing.
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = LayoutManagerHelper.getLastVisibleItemPosition(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
                    /*是最后一个可见的ITEM时才加载*/
            int totalItemCount = replyAdapter.getItemCount();
            if (recyclerView.getLayoutManager().getChildCount() > 0) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem == (totalItemCount - 1) && !isLastPage) {
                    // pageNo is advanced before the request so loadReplies sends the next page
                    // number; onReplyListResult reads the same field to tell a first page from a
                    // later one.
                    pageNo++;
                    loadReplies();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_hot_discuss);
        imageOptions1= new ImageOptionsBuilder().createOptions(R.drawable.loading_bookrack,true,
                ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        //初始化默认图
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Intent intent = getIntent();
        // The launching intent must carry a "bundle" extra holding the post under "bean"; without
        // it this chained call throws before any view is built.
        weiboDetail = (WeiboDetailBean) intent.getBundleExtra("bundle").getSerializable("bean");
        // Must run before loadReplies, which sends blogId as the request's blog id.
        readPushMessage();
        // Views are built before the first request so replyAdapter exists when the reply answer is
        // appended.
        initViews();
        loadReplies();
        loadUserRole();
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        tvTitle= (TextView) findViewById(R.id.title);
        tvTitle.setText("精彩评论");

        ivBack= (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        replyAdapter = new WeiboReplyAdapter(R.layout.recycle_weiboreply_item, imageOptions,imageOptions1, this);
        recyclerView.setAdapter(replyAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);

        footerView = View.inflate(this, R.layout.list_footer_reply_sofa, null);
        viewFooter = View.inflate(this, R.layout.list_footer_view_discuss, null);

        // 默认在最后面加入一个“查看更多评论”
        replyAdapter.addFooterView(viewFooter);
        // The view-more footer is hidden right after being added and only made visible by
        // onReplyListResult once the final page arrives.
        replyAdapter.getFooterView().setVisibility(View.GONE);

        replyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The raw position is kept for onLikeResult, which refreshes that row if a later
                // like succeeds; getRealPosition converts it to a data index before the item is
                // read.
                clickedPosition = position;
                WeiboListBean weiboListBean =
                        replyAdapter.getItem(replyAdapter.getRealPosition(position));
                ReplyDialog replyDialog = new ReplyDialog(ReplyHotDiscussActivity.this);
                // hasTopReply is read at click time, so a role answer that arrives later only
                // affects dialogs opened afterwards.
                replyDialog.setData(weiboDetail, weiboListBean, hasTopReply);
                replyDialog.show();
            }
        });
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // A push message takes priority over the plain "id" extra, and its JSON content is parsed for
    // "id". fromNotification is set before parsing, so it stays true even if parsing throws and
    // blogId remains null; a message with empty content leaves both unset.
    private void readPushMessage() {
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if (message != null) {

            String content = message.getContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    fromNotification=true;
                    blogId = JsonUtils.getString(content, "id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            blogId = getIntent().getStringExtra("id");
        }
    }

    // Requests the user's role functions with flag 30 only when a user id is set and the network
    // is up; otherwise it skips quietly, and a "log_success" event calls it again. The shared
    // params map is cleared before userid is added.
    private void loadUserRole() {

        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            if (CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {

                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    params.clear();
                    params.put("userid",AppConfig.userInfo.uid);
                    requestWithParams(AppConfig.baseUrl + AppConfig.roleFunctionPath,true,
                            30);
                }

            }
        }
    }

    // Posts a feedback report naming the discussion id and feedback type; with no network nothing
    // is sent and no message is shown.
    public void sendFeedback(String feedbackdiscussid, String feedtype) {
        if (CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("feedtype", feedtype);
                jsonObj.put("feedbackdiscussid", feedbackdiscussid);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            postJson(AppConfig.baseUrl
                    + AppConfig.feedbackPath, jsonObj, false, 101);
        }
    }

    // 点赞回复
    public void likeReply(String id) {
        // Sends a like operation for one reply with flag 28; the user id falls back to an empty
        // string and the login token comes from preferences. A successful answer makes
        // onLikeResult refresh the row saved in clickedPosition, so the like has to belong to the
        // last clicked row for the right row to update.
        if (CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {
            params.clear();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("id", id);
                jsonObj.put("idtype", "2");
                jsonObj.put("operatetype", "1");
                jsonObj.put("userid", (AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid));
                jsonObj.put("logintoken", getPrefString("logintoken", ""));
                //operatetype=1 (点赞)
                jsonObj.put("operatevalue", "1");
                submitJson(AppConfig.baseUrl + AppConfig.operatePath,jsonObj.toString(),false,28);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(ReplyHotDiscussActivity.this,R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }



    // Signed-out users are sent to LoginActivity with request code 20 and a toast, unless the top
    // activity's name already contains ".LoginDialogActivity", so a second login screen is not
    // stacked. Signed-in users with network get a praise request (flag 19) carrying tag id, delete
    // flag and the post author's id.
    public void praiseComment(String tagId, String isDelete, String blogUserId) {
        String topActivityName = getTopActivityName(this);
        if (CommonUtils.isBlank(AppConfig.userInfo.uid)) {
            if (!CommonUtils.contains(topActivityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(ReplyHotDiscussActivity.this,R.string.login_like, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("userid", (AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid));
                    jsonObj.put("praisetagid", tagId);
                    jsonObj.put("praisetype", "1");
                    jsonObj.put("isdelete", isDelete);
                    jsonObj.put("bloguserid", blogUserId);
                    // 请求互动操作
                    submitJson(AppConfig.baseUrl + AppConfig.praisePath,jsonObj.toString(),false,19);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(ReplyHotDiscussActivity.this,R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 1-based page number for loadReplies; only the scroll listener advances it, and
    // onReplyListResult treats 1 as the first page.
    private int pageNo = 1;

    /**
     * 请求回复列表
     */
    private void loadReplies() {

        // Asks for page pageNo with a page size of 20, the same threshold onReplyListResult uses
        // to detect the last page; the answer comes back to onResponse with flag 20.
        if (CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {
            JSONObject jsonObj = new JSONObject();
            params.clear();
            try {
                jsonObj.put("blogid", blogId);
                jsonObj.put("type", "4");
                jsonObj.put("pageno", pageNo);
                jsonObj.put("pagesize", "20");
                loadJson(AppConfig.baseUrl + AppConfig.replyListPath,jsonObj.toString(),false,20);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(ReplyHotDiscussActivity.this,R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResponse(String result, int flag) {
        super.onResponse(result, flag);
        // Routes each answer by the flag given when its request was made: 20 to the reply list, 28
        // to a like, 30 to role functions; other flags get no handling here.
        switch (flag) {
            case 20:
                onReplyListResult(result);
                break;
            case 28:
                onLikeResult(result);
                break;
            case 30:
                onRoleFunctionsResult(result);
                break;
        }
    }

    // Refreshes only the row stored in clickedPosition, and only when the answer's code is "200".
    private void onLikeResult(String result) {
        if (result != null && JsonUtils.getString(result, "code").equals("200")) {// 防止空指针异常
            replyAdapter.refreshItem(replyAdapter.getRealPosition(clickedPosition));
        }
    }

    private void onRoleFunctionsResult(String result) {
        try {
            if (result != null) {// 防止空指针异常
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    String response = JsonUtils.getString(result, "info");
                    List<RoleFunctionBean> roleFunctionList = JsonUtils.fromJson(response,
                            new TypeToken<ArrayList<RoleFunctionBean>>() {
                            }.getType());

                    //查询当前用户的功能权限，可能有多个
                    if (roleFunctionList != null && roleFunctionList.size() > 0) {
                        // Walks every returned function; type "4" sets hasHotRole and "3" sets
                        // hasTopReply, and neither flag is ever cleared, so a list without them
                        // keeps earlier values.
                        for (int i = 0; i < roleFunctionList.size(); i++) {
                            // 获取当前用户是否有加精的权限
                            if ("4".equals(roleFunctionList.get(i).functiontype)) {
                                hasHotRole = true;
                            }
                            // 获取当前用户是否有置顶的权限
                            if ("3".equals(roleFunctionList.get(i).functiontype)) {
                                hasTopReply = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReplyListResult(String result) {
        if (result != null) {// 防止空指针
            try {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    String response = JsonUtils.getString(result, "info");
                    List<WeiboListBean> weiboReplyList = JsonUtils.fromJson(response,
                            new TypeToken<ArrayList<WeiboListBean>>() {
                            }.getType());
                    if(weiboReplyList!=null&&!weiboReplyList.isEmpty()) {
                        if(replyAdapter!=null) {
                            int size = weiboReplyList.size();
                            // Each reply's bookmarks are parsed from its content before the batch
                            // is appended, so rows bind with the parsed extension info already
                            // set.
                            for (int i = 0; i < size; i++) {
                                weiboReplyList.get(i).bookmarks= BlogContentUtils.parseExtendInfo(weiboReplyList.get(i).content);
                            }
                            replyAdapter.appendData(weiboReplyList);
                        }
                    }

                    // A page takes this branch when it has replies or is not the first. For
                    // example, page 1 with 20 replies keeps paging, page 2 with 7 sets isLastPage
                    // and shows the view-more footer, and an empty page 3 does the same. Only an
                    // empty first page falls to the else branch, which adds one placeholder item
                    // and leaves isLastPage false.
                    if ((weiboReplyList != null && weiboReplyList.size() != 0) || pageNo != 1) {
                        if (weiboReplyList == null || weiboReplyList.size() < 20) {
                            // 加完这次本页就没有数据了
                            isLastPage = true;
                            replyAdapter.addFooterView(viewFooter);
                            replyAdapter.getFooterView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 第一页没有数据时加入空数据项
                        WeiboListBean weiboListBean = new WeiboListBean(true);
                        replyAdapter.addItem(weiboListBean);
                    }
                } else {
                    // Non-200 answers show the server's code_msg and leave all paging state
                    // unchanged.
                    ToastUtils.show(ReplyHotDiscussActivity.this,JsonUtils.getString(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // When fromNotification is true, every activity tracked by AppManager is finished
                // and TabSelectActivity opens with flag "hot"; in both cases this screen then
                // finishes.
                if(fromNotification){
                    Intent intent = new Intent(ReplyHotDiscussActivity.this, TabSelectActivity.class);
                    intent.putExtra("flag", "hot");
                    AppManager.getInstance().finishAllActivity();
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    // String events arrive on the main thread: "log_success" refetches roles now that a user id
    // exists, "delete_weibo" returns RESULT_CANCELED with isDelete true and posts "delete_success"
    // before finishing, and "top" simply finishes.
    public void onEventMainThread(String s) {
        if ("log_success".equals(s)) {
            loadUserRole();
        } else if ("delete_weibo".equals(s)) {
            Intent intent = new Intent();
            intent.putExtra("isDelete", true);
            ReplyHotDiscussActivity.this.setResult(RESULT_CANCELED, intent);
            EventBus.getDefault().post("delete_success");
            ReplyHotDiscussActivity.this.finish();
        }else if ("top".equals(s)) {
            ReplyHotDiscussActivity.this.finish();
        }
        else if("refresh_replylist".equals(s)){

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = true;
        // Back follows the same path as the back button and returns true so the base handler does
        // not run; any other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(fromNotification){
                Intent intent = new Intent(ReplyHotDiscussActivity.this, TabSelectActivity.class);
                intent.putExtra("flag", "hot");
                AppManager.getInstance().finishAllActivity();
                startActivity(intent);
            }
            ReplyHotDiscussActivity.this.finish();

        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
}

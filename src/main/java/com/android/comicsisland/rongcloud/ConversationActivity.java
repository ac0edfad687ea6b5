package com.android.comicsisland.rongcloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

import org.json.JSONObject;

@NBSInstrumented
public class ConversationActivity extends BaseActivity implements RongIM.UserInfoProvider {
    /**
     * targetId is read from the URI query and keys the fragment URI, the cache lookup, the
     * user-info request and the cached records built from the reply.
     */
    private String targetId, targetIds;
    /**
     * Parsed from the URI's last path segment in upper case: a URI ending in /conversation/private
     * gives PRIVATE. It is reused whenever the fragment URI is rebuilt after connecting.
     */
    private Conversation.ConversationType conversationType;
    private TextView titleView;
    private ImageView backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);

        if (RongIM.getInstance() != null) {
            // Registers this activity as the source the chat kit asks for user details.
            // getUserInfo below returns null, so names reach the kit through refreshUserInfoCache
            // in onRequestResult instead.
            RongIM.setUserInfoProvider(this, true);
        }

        Intent intent = getIntent();
        // The views must exist before initConversation, because a cache hit writes the title
        // straight away.
        initViews();
        initConversation(intent);
        connectIfNeeded(intent);
    }

    private void initConversation(Intent intent) {
        // Requires a data URI on the Intent; this reads it before connectIfNeeded performs any
        // null check.
        targetId = intent.getData().getQueryParameter("targetId");
        targetIds = intent.getData().getQueryParameter("targetIds");
        // valueOf throws IllegalArgumentException when the segment names no ConversationType
        // constant. Locale.US keeps the upper-casing independent of the device locale.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        setConversationUri(conversationType, targetId);
        // On a cache hit the title is set at once. On a miss the title stays empty until the
        // network reply arrives, or for good when offline.
        CachedUserInfo cachedUserInfo  = UserInfoCache.getInstance().getUserInfo(targetId);
        if (cachedUserInfo==null) {
            requestUserInfo();
        }else {
            showUserName(cachedUserInfo.getName());
        }
    }

    /**
     * Does nothing without a network. It clears the shared requestParams inherited from
     * BaseActivity and then posts the JSON body {"id": targetId}.
     */
    private void requestUserInfo() {
        if (CommonUtils.isNetworkAvailable(this)){
            requestParams.clear();
            JSONObject jsonObject =  new JSONObject();
            try {
                jsonObject.put("id",targetId);
                startRequest(AppConfig.BASE_URL+AppConfig.GET_USER_INFO,NBSJSONObjectInstrumentation.toString(jsonObject),true,4);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * requestCode is not examined, so every result delivered here is parsed as a user-info reply.
     * Any parsing or Uri failure is caught and only printed.
     */
    @Override
    protected void onRequestResult(String result, int requestCode) {
        super.onRequestResult(result, requestCode);
        try {
            // A null result gets a short toast saying the server has a problem, and nothing else
            // changes.
            if (result==null){
                showToast("亲！服务器出问题了，请稍后再试！",Toast.LENGTH_SHORT);
            }else {
                String code = CommonUtils.getJsonValue(result, "code");
                // Only code "200" is used. The nested info object supplies screenname and
                // profileimageurl, and any other code is ignored silently.
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(result, "info");
                    String screenname = CommonUtils.getJsonValue(info, "screenname");
                    String profileimageurl = CommonUtils.getJsonValue(info, "profileimageurl");
                    CachedUserInfo cachedUserInfo = new CachedUserInfo();
                    cachedUserInfo.setName(screenname);
                    cachedUserInfo.setUserId(targetId);
                    cachedUserInfo.setPortraitUrl(profileimageurl);
                    cachedUserInfo.setStatus("0");
                    UserInfo userInfo = new UserInfo(targetId,screenname, Uri.parse(profileimageurl));
                    // Puts the name and portrait into the kit's own cache for targetId, next to
                    // the app's UserInfoCache entry written below.
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    if (UserInfoCache.getInstance()!=null) {
                        UserInfoCache.getInstance().putUserInfo(cachedUserInfo);
                    }
                    showUserName(screenname);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置会话界面。
     *
     * @param type     会话类型。
     * @param targetId 会话Id值
     */
    @SuppressLint("NewApi")
    private void setConversationUri(Conversation.ConversationType type, String targetId) {
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
        // Assumes the layout holds a ConversationFragment with id conversation; otherwise the cast
        // or setUri fails.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.conversation);
        fragment.setUri(uri);
    }

    /**
     * 如果 push 进来没有启动，会在这儿判断一下并 connect
     */
    private void connectIfNeeded(Intent intent) {
        // The token comes from shared preferences under "rongtoken", defaulting to empty. An empty
        // token is passed to connect unchanged.
        String token = "";
        token = getSharedString("rongtoken", "");
        if (intent == null || intent.getData() == null) {
        } else {
            // Only URIs with the rong scheme lead to a connection or a URI refresh.
            if (intent.getData().getScheme().equals("rong")) {

                // push=true always connects. Otherwise it connects only when no client instance
                // exists, and if one exists it just re-applies the fragment URI.
                if (intent.getData().getQueryParameter("push") != null
                        && intent.getData().getQueryParameter("push").equals("true")
                        ) {
                    connectRongIM(token);
                } else {
                    if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                        setConversationUri(conversationType, targetId);
                    } else {
                        connectRongIM(token);
                    }
                }
            }
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txt1);
        backView = (ImageView) findViewById(R.id.img1);
        // The back arrow finishes the activity, bracketed by the trace engine's enter and exit
        // calls.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void showUserName(String name) {
        titleView.setText(name);
    }

    /*
    * 连接融云服务器
    */
    @SuppressLint("NewApi")
    private void connectRongIM(String token) {
        // Connects only in the process whose name equals the package name, that is the app's main
        // process; other processes of the app skip it.
        if (getApplicationInfo().packageName.equals(getCurrentProcessName(getApplicationContext()))) {
            try {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(Object userId) {
                        // After a successful connect the fragment URI is applied again with the
                        // same type and target.
                        refreshConversation((String) userId);
                    }

                    public void refreshConversation(String userId) {
                        setConversationUri(conversationType, targetId);
                    }

                    // The token-incorrect and error callbacks do nothing, so a failed connect
                    // leaves the screen as it was.
                    @Override
                    public void onTokenIncorrect() {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns null, so this provider supplies no details for any id.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        return null;
    }
}

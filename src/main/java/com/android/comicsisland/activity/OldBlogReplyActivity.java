/*
 * Shows a full-width reply box for a blog post, with a grid of emoticon strings that can be typed
 * into the input. onCreate reads the blog id, reply type and an optional tagged user from the
 * Intent extras. Pressing send checks for a login and non-blank text, then sendReply posts a JSON
 * body tagged with request type -1. handleResult sends that type to handleReplyResult. On code
 * "200" it hands the text back to the caller through setResult and closes. When the type is "1"
 * and a tag is set, that text gets a reply-to mention prefix. While the emoticon grid is visible,
 * a key press hides it instead of passing the key on.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人博客内容回复界面
 *
 */
@NBSInstrumented
public class OldBlogReplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;
    private ImageView sendButton;
    private KeyboardListenRelativeLayout rootLayout;
    private String blogId;
    private String replyType;
    private String typeTagId;
    private String typeTagName;
    private String blogUserId;
    private GridView gridView;
    /**
     * The same array is given to FaceGridAdapter and read by grid position in onItemClick, so cell
     * order and insertion order always match.
     */
    private String emojis[] = {" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜", "ˋ▽ˊ　", " _(:3 」∠)_  "
            ,
            "（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)", "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)",
            "(ノ_<)", "(＞。☆)", "(-ω- )", "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)", "(/ω＼)",
            "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)", "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )",
            "(′～`；）", "(′︿`)", " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        blogId = getIntent().getStringExtra("blogid");
        replyType = getIntent().getStringExtra("type");
        typeTagId = getIntent().getStringExtra("typetagid");
        typeTagName = getIntent().getStringExtra("typetagname");
        // A missing extra becomes an empty string, so the request JSON always carries a string for
        // bloguserid.
        blogUserId = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");
        LogUtils.debug("typetagname", typeTagName);
        initViews();

    }

    /**
     * 回复操作
     *
     * @param blogid
     * @param type
     * @param content
     */
    private void sendReply(String blogid, String type, String content) {
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("blogid", blogid);
                requestJson.put("userid", AppConfig.userInfo.uid);
                requestJson.put("type", type);
                requestJson.put("bloguserid", blogUserId);
                // The mention form is used only when both tag id and tag name are non-empty and
                // the type is "1"; otherwise the plain content is sent.
                if (!TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && type.equals("1")) {
                    requestJson.put("typetagid", typeTagId);
                    requestJson.put("typetagname", typeTagName);
                    // For example, tag name "abc" and text "hi" give the content "回复@abc:hi".
                    requestJson.put("content", "回复@" + typeTagName + ":" + content);
                    JSONArray atArray = new JSONArray();
                    JSONObject atJson = new JSONObject();
                    atJson.put("userid", typeTagId);
                    // Index 2 is the position just after the two-character prefix, which is the
                    // "@"; the length is the name length plus one for the "@", so "abc" gives
                    // begin 2 and length 4, covering "@abc".
                    atJson.put("beginindex", "2");
                    atJson.put("length", String.valueOf(typeTagName.length() + 1));
                    atArray.put(atJson);
                    requestJson.put("atlist", atArray);
                } else {
                    requestJson.put("content", content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The request id -1 is the value handleResult switches on to reach
                // handleReplyResult.
                postRequest(AppConfig.baseUrl + AppConfig.blogReplyPath, NBSJSONObjectInstrumentation.toString(requestJson), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResult(String result, int type) {
        super.handleResult(result, type);
        switch (type) {
            // Only request -1 is handled here; other ids do nothing beyond the base class.
            case -1:
                handleReplyResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * 处理回复请求
     *
     * @param result
     */
    private void handleReplyResult(String result) {
        LogUtils.debug("jdoe", "回复结果===============" + result);
        if (null != result) {//回复结果
            try {
                String code = JsonUtils.getString(result, "code");
                // Any code other than "200" leaves the activity open and shows nothing.
                if (code.equals("200")) {
                    ToastUtils.showToast(this, getString(R.string.reply_success1));
                    // The text is read from the input again when the response arrives, not taken
                    // from the value that was sent.
                    String content = inputEdit.getText().toString().trim();
                    Intent data = new Intent();
                    data.putExtra("isDiscuss",true);
                    if (!TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && "1".equals(replyType)) {
                        List<AtBean> atList = new ArrayList<>();
                        // The mention holds the same length, begin index and user id as the atlist
                        // entry in the request, so the caller can mark the mention in its local
                        // copy.
                        AtBean atBean = new AtBean(String.valueOf(typeTagName.length() + 1), "2", typeTagId);
                        atList.add(atBean);
                        StringBuilder sb = new StringBuilder();
                        // Builds the same reply-to shape as the request content, but takes the
                        // prefix from the R.string.reply resource instead of the literal.
                        sb.append(getResources().getString(R.string.reply)).append("@").append(typeTagName).append(":").append(content);
                        data.putExtra("content", sb.toString());
                        Bundle b = new Bundle();
                        b.putSerializable("ats", (Serializable) atList);
                        data.putExtras(b);
                    } else {
                        data.putExtra("content", content);
                    }
                    // The caller gets RESULT_OK with isDiscuss set to true, plus the content and,
                    // for mentions, the "ats" list.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed request only dismisses the progress indicator; the box stays open with the text
     * intact.
     */
    protected void onFailure(Throwable error, String message, int type) {
        dismissProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the child views do not consume closes the reply box.
        finish();
        return true;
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

    public void initViews() {
        inputEdit = (EditText) findViewById(R.id.input);
        // With a tag name, the hint shows who is being replied to.
        if (!CommonUtils.isBlank(typeTagName))
            inputEdit.setHint("回复" + typeTagName + ":");
        sendButton = (ImageView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new FaceGridAdapter(emojis));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Emoticons are inserted only while the input has focus; clicks on the grid
                // otherwise do nothing.
                if (inputEdit != null && inputEdit.hasFocus()) {
                    int index = inputEdit.getSelectionStart();
                    // The emoticon goes in at the cursor's start index; the cursor then moves to
                    // the end of the whole text, not to just after the insertion.
                    String temp = CommonUtils.insertAt(inputEdit.getText().toString(), emojis[position], index);
                    inputEdit.setText(temp);
                    inputEdit.setSelection(temp.length());
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // 键盘状态为 -3 时隐藏表情面板
                    case -3:
                        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                            gridView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // This applies to every key code, not only back: while the grid is shown the press only
        // hides it and is consumed.
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.face:
                KeyboardUtils.hideSoftInput(inputEdit, OldBlogReplyActivity.this);
                if (gridView != null && gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send:
                String content = inputEdit.getText().toString().trim();
                // Without a user id the login screen is opened and a toast is shown; nothing is
                // sent and the box stays open.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    startActivity(new Intent(OldBlogReplyActivity.this, LoginActivity.class));
                    Toast.makeText(OldBlogReplyActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isBlank(content)) {
                    sendReply(blogId, replyType, content);
                } else {
                    ToastUtils.showMessage(OldBlogReplyActivity.this, getString(R.string.reply_null));
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

}

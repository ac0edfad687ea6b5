/*
 * Lets a signed-in user post a text reply, optionally with emoticons, to a discussion or to
 * another user's comment. onCreate reads the target from the intent, either a discussion bean or
 * plain id, userid and screenname extras, and initViews wires the input, send button and emoticon
 * grid. On send, onClick checks the login state and the content, then picks the target and type
 * flag for postReply. The server reply arrives in onResponse under request id -1.
 * handleReplyResponse then posts an event, shows a toast, sets a result and closes the screen. The
 * emoticon grid is shown from the face button and hidden again when the keyboard closes or a key
 * is pressed.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表回复
 */
@NBSInstrumented
public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    private KeyboardListenRelativeLayout rootLayout;
    private EditText inputBox;
    private ImageView sendButton;
    private GridView emojiGrid;
    private String screenName;
    private String discussId;
    private String replyUserId;
    /**
     * When present it takes priority: the reply goes to its id and userid with type "1". Otherwise
     * the id and userid extras are used with type "0".
     */
    private DiscussBookListBean discussBook;
    /**
     * Captured when send is tapped and, in the case without a discussion bean, returned to the
     * caller under "content".
     */
    private String content;
    /**
     * A grid tap uses its position directly as an index into this array, which is also the
     * adapter's data. Duplicate entries are therefore harmless.
     */
    private String[] emojis = {" ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）", " ( ＿ ＿)ノ｜",
            "ˋ▽ˊ　", " _(:3 」∠)_  ", "（´∀｀*) ", "(*′▽`)", "╮（╯＿╰）╭", "(o>▽<)", "(>◇< )", "(>▽<)",
            "(;>△<)", "( >з<)", "(o>ェ<)", "(＞д＜)", "(>皿<)", "(/_＜。)", "(ノ_<)", "(＞。☆)", "(-ω- )",
            "(*ω* )", "( ^ω^)", "(;ω;)", "(。ω。)", "(￣ω￣)", "(〃ω〃)", "(≧ω≦)", "( ＞ω＜)", "(′ω`)",
            "(/ω＼)", "(/ω＼)", "(/ω＼)", "(ΦωΦ)", "(Ｕ△Ｕ●)", "(ＵДＵ◎)", "(′▽`〃)", "(　′ｏ`)",
            "(′ε` )", "(′ー`)", "( ′θ`)", "(*′ノ0`)", "( ′ロ` )", "(′～`；）", "(′︿`)",
            " (｀･д･´) ",
            "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ", " (′へ`、 )", "(　；′⌒`)"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        //设置布局宽高
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any of these may be absent, and onClick checks which target is usable before sending.
        discussBook = (DiscussBookListBean) getIntent().getSerializableExtra("DiscussBookListBean");

        discussId = getIntent().getStringExtra("id");
        replyUserId = getIntent().getStringExtra("userid");
        screenName = getIntent().getStringExtra("screenname");
        initViews();
    }

    /**
     * 发表评论
     **/
    private void postReply(String userId, String content, String replyUserId, String discussId, String type) {
        // When offline nothing is sent and no message is shown.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userId);
                json.put("discussid", discussId);
                json.put("replyuserid", replyUserId);
                json.put("content", content);
                json.put("isdiscussreplay", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Request id -1 is the value onResponse routes to handleReplyResponse.
                postRequest(AppConfig.serverUrl + AppConfig.replyPath, NBSJSONObjectInstrumentation.toString(json), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求返回结果处理
     */
    @Override
    protected void onResponse(String result, int id) {
        super.onResponse(result, id);
        switch (id) {
            case -1:
                handleReplyResponse(result);
                break;
            default:
                break;
        }
    }

    /**
     * 发布评论返回结果处理
     */
    private void handleReplyResponse(String result) {
        try {
            // A null result or any code other than "200" leaves the screen open with no message.
            if (result != null) {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    // Both branches post a string event to the default event bus and show the same
                    // toast. Without a bean the result code is 10 and carries the typed content;
                    // with a bean it is RESULT_OK plus an isDiscuss flag.
                    if (discussBook == null) {
                        EventBus.getDefault().post("6");
                        ToastUtils.showSuccess(this, getString(R.string.reply_success1));
                        Intent intent1 = new Intent();
                        intent1.putExtra("content", content);
                        this.setResult(10, intent1);
                        finish();
                    } else {
                        EventBus.getDefault().post("5");
                        ToastUtils.showSuccess(this, getString(R.string.reply_success1));
                        Intent intent2 = new Intent();
                        this.setResult(RESULT_OK, intent2);
                        intent2.putExtra("isDiscuss", true);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestError(Throwable error, String message, int id) {
        // Only the loading indicator is hidden, and the screen stays open so the user can send
        // again.
        hideLoading();

    }

    /**
     * Any touch that the views do not consume closes the screen.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        inputBox = (EditText) findViewById(R.id.input);
        if (!CommonUtils.isEmpty(screenName)) {
            // Prefixes the hint with the target user's screen name, for example "回复Tom:", when one
            // was passed.
            inputBox.setHint("回复" + screenName + ":");
        }
        sendButton = (ImageView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        emojiGrid = (GridView) findViewById(R.id.gridView);
        emojiGrid.setAdapter(new FaceGridAdapter(emojis));
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Inserts only while the input has focus, at the current selection start.
                // Afterwards the cursor moves to the end of the whole text, not just past the
                // inserted emoticon.
                if (inputBox != null && inputBox.hasFocus()) {
                    int index = inputBox.getSelectionStart();
                    String content = CommonUtils.insertText(inputBox
                            .getText().toString(), emojis[position],
                            index);
                    inputBox.setText(content);
                    inputBox.setSelection(content.length());
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // 软键盘收起
                    case -3:
                        // When the keyboard closes, the emoticon grid is hidden as well.
                        if (emojiGrid != null
                                && emojiGrid.getVisibility() == View.VISIBLE) {
                            emojiGrid.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        // While the grid is visible, any key, not only back, just hides it and is consumed.
        if (emojiGrid != null && emojiGrid.getVisibility() == View.VISIBLE) {
            emojiGrid.setVisibility(View.GONE);
            isBack = true;
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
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
                // Hides the keyboard first so the grid can take its place.
                KeyboardUtils.hideKeyboard(inputBox,this);
                if (emojiGrid != null && emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send:
                content = inputBox.getText().toString().trim();
                // With no signed-in user it opens the login screen instead. The early return skips
                // the exit trace at the end, so that call is made here.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    if (!CommonUtils.isEmpty(content)) {
                    // If there is neither a discussion bean nor both the id and userid extras,
                    // nothing is sent.
                    if (discussBook != null) {
                        postReply(AppConfig.userInfo.uid, content, discussBook.userid, discussBook.id, "1");
                    } else if (discussId != null && replyUserId != null) {
                        postReply(AppConfig.userInfo.uid, content, replyUserId, discussId, "0");
                    }
                } else {
                    ToastUtils.showWarning(this, getString(R.string.reply_null));
                }
            }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

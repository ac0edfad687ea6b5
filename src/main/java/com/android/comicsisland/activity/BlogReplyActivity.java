/*
 * Runs a dialog-style screen for writing a reply to a blog post, with an emoticon grid and an
 * @-mention picker. onCreate builds the views first and then reads the intent extras, because the
 * hint for replying to a specific user is set on the edit box. On send, the text is checked,
 * optionally given a "回复@name:" prefix, and scanned for #topic# spans and known @-mentions. The
 * result is posted as JSON, and a success response broadcasts events and closes the screen. The
 * list of picked mentions (searchAts) persists across picker visits, and parseAtItems relies on it
 * to locate mentions by string search.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.android.comicsisland.net.ResponseCallback2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态回复界面
 */
@NBSInstrumented
public class BlogReplyActivity extends BaseActivity implements View.OnClickListener {


    private EditText contentEdit;

    /**
     * content holds the trimmed text, and after send it also holds any reply prefix. typeTagId and
     * typeTagName identify the user being replied to. tagId is only sent when hasTypeTag is true.
     */
    private String blogId, blogType, typeTagId, typeTagName, blogUserId, content, tagId;

   

    /**
     * sendButton triggers posting, and textCount shows the live "n/140" counter kept by
     * textWatcher.
     */
    private TextView sendButton, textCount;

    private DisplayImageOptions displayOptions;

    // 表情、@按钮
    private ImageView faceButton, atButton;

    /**
     * Hidden by default. The face button shows it, and a keyboard-hidden event or any key press
     * while it is visible hides it.
     */
    private GridView faceGrid;

    private KeyboardListenRelativeLayout rootLayout;

    // 表情
    private String[] faceTexts = {
        " ,,Ծ‸Ծ,,  ",
        "╬▔皿▔) ",
        "Σ( ° △ °|||)",
        "（￣工￣lll）",
        " ( ＿ ＿)ノ｜",
        "ˋ▽ˊ\u3000",
        " _(:3 」∠)_  ",
        "（´∀｀*) ",
        "(*′▽`)",
        "╮（╯＿╰）╭",
        "(o>▽<)",
        "(>◇< )",
        "(>▽<)",
        "(;>△<)",
        "( >з<)",
        "(o>ェ<)",
        "(＞д＜)",
        "(>皿<)",
        "(/_＜。)",
        "(ノ_<)",
        "(＞。☆)",
        "(-ω- )",
        "(*ω* )",
        "( ^ω^)",
        "(;ω;)",
        "(。ω。)",
        "(￣ω￣)",
        "(〃ω〃)",
        "(≧ω≦)",
        "( ＞ω＜)",
        "(′ω`)",
        "(/ω＼)",
        "(/ω＼)",
        "(/ω＼)",
        "(ΦωΦ)",
        "(Ｕ△Ｕ●)",
        "(ＵДＵ◎)",
        "(′▽`〃)",
        "(\u3000′ｏ`)",
        "(′ε` )",
        "(′ー`)",
        "( ′θ`)",
        "(*′ノ0`)",
        "( ′ロ` )",
        "(′～`；）",
        "(′︿`)",
        " (｀･д･´) ", "(′ｍ`）", "(′0ノ`*)", "（´∀｀*) ", "(●′ω`●) ",
        " (′へ`、 )",
        "(\u3000；′⌒`)" };
    
    private final int defaultCount = 3;

    /**
     * Nothing in this class assigns it, so sendReply only adds "listblogpic" when some other code
     * has filled it.
     */
    private List<DiscussPicBean> picBeans = null;

    // 话题
    private List<SearchTopicBean> searchTopics;
    /**
     * Rebuilt from the final content on every send, so offsets always refer to the text actually
     * posted.
     */
    private List<TopicItemBean> topicItems;
    // @
    private List<SearchAtBean> searchAts;
    /**
     * Rebuilt on each send from searchAts, plus one extra entry for the replied-to user when
     * hasTypeTag is true.
     */
    private List<AtItemBean> atItems;

    /**
     * True only when both tag extras are non-empty and the type extra is "1". It controls the
     * hint, the content prefix, the extra mention and the tag fields in the JSON.
     */
    boolean hasTypeTag;
    
	private View emptyView;
	

    /**
     * The mention and topic lists are created here so that onActivityResult and the parsers can
     * use them before any send.
     */
    public BlogReplyActivity() {
        this.searchTopics = new ArrayList<SearchTopicBean>();
        this.topicItems = new ArrayList<TopicItemBean>();
        this.searchAts = new ArrayList<SearchAtBean>();
        this.atItems = new ArrayList<AtItemBean>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_blog_reply);
        // Touching outside the dialog window finishes the activity, just as a tap on emptyView
        // does.
        setFinishOnTouchOutside(true);
        initViews();
        this.displayOptions = new ImageOptionsBuilder().build(R.color.new_text_color1,false, false);
        // Must run after initViews, because it sets the hint on contentEdit.
        readIntentExtras();
    }

    String replyTag;

    private void readIntentExtras() {
        this.faceButton = (ImageView) findViewById(R.id.blog_face_btn);
        this.atButton = (ImageView) findViewById(R.id.blog_at_btn);
        this.atButton.setOnClickListener(this);
        this.faceButton.setOnClickListener(this);
        
        this.blogId = getIntent().getStringExtra("blogid");
        this.blogType = getIntent().getStringExtra("type");

        this.typeTagId = getIntent().getStringExtra("typetagid");
        this.typeTagName = getIntent().getStringExtra("typetagname");
        // A missing bloguserid becomes an empty string, so the JSON always has that key.
        this.blogUserId = getIntent().getStringExtra("bloguserid") == null ? "" : getIntent().getStringExtra("bloguserid");

        // Short-circuiting means blogType is only read when both tag extras are present, so
        // callers that pass those extras must also pass "type".
        this.hasTypeTag = !TextUtils.isEmpty(typeTagId) && !TextUtils.isEmpty(typeTagName) && blogType.equals("1");
        this.tagId = getIntent().getStringExtra("tagid");
        if (hasTypeTag) {
            this.contentEdit.setHint("回复@"+typeTagName+":");
        }
    }

    /**
     * Enforces the 140-character limit while the user types and refreshes the counter. Exceptions
     * are swallowed so a failed update never stops typing.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = contentEdit.getText().toString();
            try {
                textLength = content.length();
                // Truncating with setText fires this watcher again with the 140-character text.
                // That nested call resets the textLength field to 140 before the outer call goes
                // on to setSelection.
                if (textLength > 140) {
                    ToastUtils.showToast(BlogReplyActivity.this, getString(R.string.discuss_140));
                    contentEdit.setText(content.substring(0, 140));
                    contentEdit.setSelection(textLength);
                }
                // 更新
                textCount.setText(textLength + "/140");
            } catch (Exception e) {
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared between the watcher and its own nested call, so its value after truncation is the
     * nested call's length.
     */
    int textLength;

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        contentEdit.addTextChangedListener(textWatcher);
        sendButton = (TextView) findViewById(R.id.topic_show_tv);
        sendButton.setOnClickListener(this);

        textCount = (TextView) findViewById(R.id.text_count);
        
        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        faceGrid = (GridView) findViewById(R.id.gridView);
        // FaceGridAdapter receives the same array that the click handler indexes, so a grid
        // position maps directly to faceTexts[position].
        faceGrid.setAdapter(new FaceGridAdapter(faceTexts));
        this.rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The emoticon is inserted only when the edit box has focus, at the current
                // cursor. The watcher then applies the 140 limit.
                if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String newStr = CommonUtils.insertText(contentEdit.getText().toString(),
                            faceTexts[position], index);
                    contentEdit.setText(newStr);
                    // The cursor moves to the end only when the result fits in 140 characters.
                    // Otherwise the watcher has already truncated the text and placed the cursor.
                    if (newStr.length() <= 140)
                        contentEdit.setSelection(newStr.length());
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                // -3 is the only state handled here. Every other state leaves the emoticon grid as
                // it is.
                case -3:
                    // 键盘收起时隐藏表情面板
                    if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
                    	faceGrid.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult call made by the @ button.
        if(resultCode == RESULT_OK&&data!=null){
            switch (requestCode) {

            case 3:
                String id = data.getStringExtra("id"), atStr = "@" + data
                        .getStringExtra("screenname");
                // Deduplicates by user id, so picking the same user twice keeps one searchAts
                // entry while the text still receives the second @name.
                boolean hasAt = false;
                for (int i = 0; i < this.searchAts.size(); i++) {
                    if (id.equals(this.searchAts.get(i).id)) {
                        hasAt = true;
                    }
                }
                if (!hasAt) {// 去重
                    this.searchAts.add(new SearchAtBean(id, atStr));
                }
                if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String newStr = CommonUtils.insertText(contentEdit.getText().toString(),
                            atStr, index);
                    contentEdit.setText(newStr);
                    // Example: with the cursor at 10 and atStr "@abc" (length 4), the cursor goes
                    // to 14, but only if 14 is at most 140.
                    if ((index + atStr.length()) <= 140)
                        contentEdit.setSelection(index + atStr.length());
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.contentEdit != null)
            KeyboardUtils.showSoftInput(this.contentEdit,BlogReplyActivity.this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {

        // 回复
        case R.id.topic_show_tv:
            // Without a logged-in uid, the login screen opens instead of sending, and the typed
            // text is kept.
            if (AppConfig.UserInfo2.uid == null) {
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (!CommonUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, getString(R.string.net_not_connect));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // 内容
            this.content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showMessage(this, getString(R.string.reply_null));
                NBSEventTraceEngine.onClickEventExit();
                return;
            } else if (content.length() > 500) {
                ToastUtils.showMessage(this, getString(R.string.content_not_over_500));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            showLoading();
            // The prefix is added before parsing, so every topic and mention offset counts from
            // the start of the prefixed text.
            if (hasTypeTag) { // 回复someone，则前面添加“回复@XXX:”
                content = "回复@"+typeTagName+":"+content;
            }
            // 话题
            this.topicItems = parseTopicItems(content);
            // @列表
            this.atItems = this.parseAtItems(content);
            // The extra mention covers the "@name" inside the prefix. In "回复@abc:", the '@' sits
            // at index 2 and "@abc" spans the name length plus one, 4.
            if (hasTypeTag) {
            	this.atItems.add(new AtItemBean(typeTagId, "2", String.valueOf(typeTagName.length()+1)));
            }
            // 发表
            sendReply(content);
            break;

        case R.id.blog_face_btn:
            // The keyboard is hidden before the grid is shown. When the keyboard is hidden, the
            // listener hides only a grid that is already visible, so the grid stays open once the
            // keyboard has closed.
            KeyboardUtils.hideSoftInput(contentEdit,BlogReplyActivity.this);
            if (faceGrid != null && faceGrid.getVisibility() == View.GONE) {
                faceGrid.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.blog_at_btn:
            Intent intent = new Intent(BlogReplyActivity.this,BlogAtListActivity.class);
            startActivityForResult(intent, 3);
            break;
            
        case R.id.empty_view:
        	// Tapping the empty area closes the keyboard and then ends the screen without sending.
        	KeyboardUtils.closeSoftInput(BlogReplyActivity.this);
        	finish();
        	break;
        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 发表评论
     */
    private void sendReply(String content) {

        // paramList is cleared but never filled here. The request body is the JSON object built
        // below.
        this.paramList.clear();
        JSONObject obj = new JSONObject();
        try {
            obj.put("blogid", blogId);
            obj.put("userid", AppConfig.UserInfo2.uid);
            obj.put("type", blogType);
            obj.put("bloguserid", blogUserId);
            obj.put("content", content);
            JSONArray blogpicArr = new JSONArray();
            // The picture, mention and topic arrays are only added when their lists are non-empty,
            // so an empty list omits the key entirely.
            if (this.picBeans != null && this.picBeans.size() > 0) {
                for (int i = 0; i < this.picBeans.size(); i++) {
                    JSONObject blogpic = new JSONObject();
                    blogpic.put("bigpictureurl", this.picBeans.get(i).bigpicture);
                    blogpic.put("smallpictureurl", this.picBeans.get(i).smallpicture);
                    blogpic.put("width", this.picBeans.get(i).width);
                    blogpic.put("height", this.picBeans.get(i).height);
                    blogpic.put("size", this.picBeans.get(i).size);
                    blogpic.put("pictype", this.picBeans.get(i).pictype);
                    blogpicArr.put(blogpic);
                }
                obj.put("listblogpic", blogpicArr);
            }

            JSONArray atArr = new JSONArray();
            if (this.atItems != null && atItems.size() > 0) {
                for (int i = 0; i < this.atItems.size(); i++) {
                    JSONObject atObj = new JSONObject();
                    atObj.put("userid", this.atItems.get(i).userid);
                    atObj.put("beginindex", this.atItems.get(i).beginindex);
                    atObj.put("length", this.atItems.get(i).length);
                    atArr.put(atObj);
                }
                obj.put("atlist", atArr);
            }
            JSONArray topicArr = new JSONArray();
            if (this.topicItems != null && topicItems.size() > 0) {
                for (int i = 0; i < this.topicItems.size(); i++) {
                    JSONObject topicObj = new JSONObject();
                    topicObj.put("topiccontent", this.topicItems.get(i).topiccontent);
                    if (!TextUtils.isEmpty(this.topicItems.get(i).topicid)) {
                        // A topic id is sent as a number only when one was matched from
                        // searchTopics. An unmatched topic carries just its text and offsets.
                        topicObj.put("topicid", Integer.parseInt(this.topicItems.get(i).topicid));
                    }
                    topicObj.put("beginindex", this.topicItems.get(i).beginindex);
                    topicObj.put("length", this.topicItems.get(i).length);
                    topicArr.put(topicObj);
                }
                obj.put("topiclist", topicArr);
            }
            // The reply-target fields are sent only when hasTypeTag is true, and tagId is sent
            // only when that extra was supplied.
            if (this.hasTypeTag) {
            	obj.put("typetagid", this.typeTagId);
            	obj.put("typetagname", this.typeTagName);
            	if (this.tagId != null) {
	            	obj.put("tagid", tagId);
            	}
            }

        } catch (Exception e) {
            // A JSON error is only logged, and the request still goes out with whatever fields
            // were already set.
            e.printStackTrace();
        }
        // 回复 发送
        ApiClient.postBlogReply(BlogReplyActivity.this, obj,
                new ResponseCallback2(BlogReplyActivity.this) {

                    @Override
                    public void onResponseSuc(String t) {
                        // Both callbacks dismiss the loading indicator opened in onClick. A
                        // failure leaves the screen open with the text intact.
                        dismissLoading();
                        handleReplyResult(t);
                    }

                    @Override
                    public void onResponseFail(Throwable error, String strMsg) {
                        dismissLoading();
                    }

                });
    }

    /**
     * 回复结果
     */
    private void handleReplyResult(String jsonResult) {
        LogUtils.log("jdoe", "回复结果===============" + jsonResult);
        if (jsonResult != null) {
            try {
                // Code "200" means success. Other codes show a toast only when the code is "400"
                // and code_msg is non-empty, and all of them leave the screen open.
                if ("200".equals(JsonUtils.getString(jsonResult, "code"))) {
                    ToastUtils.showMessage(this, getString(R.string.reply_success1));
					// Two events carrying blogId and the value 4 are posted so that subscribers
					// can react to the new reply before this screen finishes.
					EventBus.getDefault().post(
							new EventMessage(blogId, 4, ""));
					EventBus.getDefault().post(
							new BlogEvent(blogId, 4, ""));
                    KeyboardUtils.closeSoftInput(BlogReplyActivity.this);
					finish();
                } else if ("400".equals(JsonUtils.getString(jsonResult, "code"))) {
                    String message = JsonUtils.getString(jsonResult, "code_msg");
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showMessage(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 话题
    private ArrayList<TopicItemBean> parseTopicItems(String content) {
        ArrayList<TopicItemBean> tt = new ArrayList<TopicItemBean>();
        // The non-greedy pattern pairs hashes from left to right, and group() includes both '#'.
        // For "hi #abc# x", the match starts at 3 with length 5 and content "#abc#".
        Pattern pattern = Pattern.compile("#(.*?)#");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            // The begin index is where the matcher found this occurrence in content.
            int start = matcher.start();
            int count = group.length();
            TopicItemBean tii = new TopicItemBean();
            tii.beginindex = "" + start;
            tii.length = "" + count;
            tii.topiccontent = group;
            tii.topicid = "";
            tt.add(tii);
        }

        // Each parsed topic takes the id of a searchTopics entry with exactly the same text,
        // hashes included. If several entries match, the last one wins.
        for (int i = 0; i < this.searchTopics.size(); i++) {
            for (int j = 0; j < tt.size(); j++) {
                if (tt.get(j).topiccontent.equals(this.searchTopics.get(i).content)) {
                    tt.get(j).topicid = this.searchTopics.get(i).id;
                }
            }
        }

        return tt;

    }

    private ArrayList<AtItemBean> parseAtItems(String content) {
        ArrayList<AtItemBean> at = new ArrayList<AtItemBean>();

        for (int i = 0; i < this.searchAts.size(); i++) {
            int index = 0;
            int start = content.indexOf(this.searchAts.get(i).screenname, index);
            while (start != -1) {
              // createAtItem searches again from index and finds the same position as start, so
              // the item it returns is never null here.
              AtItemBean atItem = this.createAtItem(content, index, this.searchAts.get(i).screenname, i);
                // An occurrence is skipped when the shared helper reports it as lying within
                // another entry's text. This check keeps "@ab" from also matching inside "@abc".
                if (!BlogNoticeSendActivity.isInsideLongerAt(this.searchAts, content, start, i)) {
                    at.add(atItem);
                }
                // Example: for "@ab hi @ab" and screenname "@ab", occurrences are found at 0 and
                // 7, each with length 3.
                index = start + this.searchAts.get(i).screenname.length();
                start = content.indexOf(this.searchAts.get(i).screenname, index);
            }

        }
        return at;
    }

    /**
     * Returns null when atString does not occur at or after start. The length comes from the
     * stored screenname rather than from atString.
     */
    private AtItemBean createAtItem(String content, int start, String atString, int atIndex) {
        int atStart = content.indexOf(atString, start);
        AtItemBean tii = null;
        if (atStart != -1) {
        	tii = new AtItemBean();
            tii.userid = this.searchAts.get(atIndex).id;
            tii.beginindex = "" + atStart;
            tii.length = "" + this.searchAts.get(atIndex).screenname.length();
        }
        return tii;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // While the emoticon grid is visible, any key press only hides the grid and consumes the
        // event. Back therefore closes the grid first and the screen on a second press.
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}

/*
 * Lets a signed-in user repost a blog entry passed in as a serialized BlogItemBean, and optionally
 * send the same text as a comment on it. onCreate reads the entry and the display extras, while
 * initViews wires the toolbar, emoticon grid and reply checkbox, and pre-fills the editor when a
 * quoted repost is passed. The topic, user and book pickers return through onActivityResult, which
 * inserts text at the caret and records chosen topic and user ids in searchTopics and searchAts.
 * On send, onClick scans the final text with parseTopics and parseAts to turn those records into
 * positioned tags. It then posts local EventBus updates, hands the built repost to a service and,
 * when enabled, calls submitReply, whose answer is handled in handleResult under tag -1.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.FaceGridAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.TopicItemBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * searchTopics and searchAts grow for the life of the screen as pickers return and are only read
 * when sending; topicItems and atItems are rebuilt from them on each send.
 */
@NBSInstrumented
public class RePostDiscussActivity extends BaseActivity implements View.OnClickListener{

    //表情
    private GridView faceGridView;
    //返回
    private ImageView backButton;
    //右侧发送按钮
    private TextView rightButtonView;
    //标题
    private TextView titleView;
    //封面
    private ImageView coverView;
    //姓名
    private TextView repostNameView;
    //内容
    private EditText contentEdit;
    //内容
    private TextView repostContentView;
    //话题
    private ImageView topicButton;
    //@
    private ImageView atButton;
    //书籍
    private ImageView bookButton;
    //表情按钮
    private ImageView faceButton;
    //键盘监听
    private KeyboardListenRelativeLayout keyboardLayout;
    //图片选项
    private DisplayImageOptions imageOptions;
    //封面地址
    private String coverUrl;
    //作者名
    private String author;
    //转发内容
    private String repostContent;
    //转发bean
    private BlogItemBean repostBean;
    //话题请求码
    private final int topicRequestCode = 2;
    //@请求码
    private final int atRequestCode =3;

    /**
     * Request codes 2, 3 and 4 go to startActivityForResult in onClick and are told apart again in
     * onActivityResult; being final ints set from constants, they can serve as case labels there,
     * and they must stay distinct.
     */
    private final int bookRequestCode =4;
    //微博id
    private String repostId;
    //来源
    private String sourceFrom = "";
    //是否同时发表评论
    private CheckBox replyCheckBox;
    //是否允许评论标志
    boolean replyEnabled=true;

    //话题结果列表
    private List<SearchTopicBean> searchTopics= new ArrayList<SearchTopicBean>();
    //话题数据列表
    private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
    //@结果列表
    private List<SearchAtBean> searchAts= new ArrayList<SearchAtBean>();
    //@数据列表
    private List<AtItemBean> atItems = new ArrayList<AtItemBean>();
    /**
     * The grid adapter is built from this array and the click handler indexes it by grid position,
     * so each cell inserts its entry exactly as written, surrounding spaces and repeated entries
     * included.
     */
    private String[] faceTexts = {
            " ,,Ծ‸Ծ,,  ", "╬▔皿▔) ", "Σ( ° △ °|||)", "（￣工￣lll）",
            " ( ＿ ＿)ノ｜",
            "ˋ▽ˊ　",
            " _(:3 」∠)_  ",
            "（´∀｀*) ",
            "(*′▽`)","╮（╯＿╰）╭",
            "(o>▽<)",
            "(>◇< )", "(>▽<)",
            "(;>△<)", "( >з<)",
            "(o>ェ<)",
            "(＞д＜)",
            "(>皿<)",
            "(/_＜。)", "(ノ_<)",
            "(＞。☆)", "(-ω- )",
            "(*ω* )",
            "( ^ω^)", "(;ω;)",
            "(。ω。)", "(￣ω￣)",
            "(〃ω〃)", "(≧ω≦)",
            "( ＞ω＜)", "(′ω`)",
            "(/ω＼)", "(/ω＼)", "(/ω＼)",
            "(ΦωΦ)", "(Ｕ△Ｕ●)",
            "(ＵДＵ◎)" ,"(′▽`〃)","(　′ｏ`)","(′ε` )",
            "(′ー`)","( ′θ`)", "(*′ノ0`)",
            "( ′ロ` )" ,"(′～`；）",
            "(′︿`)"," (｀･д･´) ",
            "(′ｍ`）",
            "(′0ノ`*)",
            "（´∀｀*) ",
            "(●′ω`●) ",
            " (′へ`、 )","(　；′⌒`)"

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost_discuss);
        Intent intent = getIntent();
        // The entry being reposted is required; without it the screen closes at once and no view
        // or listener is set up, so the handlers can rely on repostBean being non-null.
        repostBean = (BlogItemBean) intent.getSerializableExtra("repostBean");
        if (repostBean == null) {
            finish();
            return;
        }
        // repostId is kept apart for handleReplyResponse, which tags its events with it.
        repostId=repostBean.id;
        // initViews runs before the display extras are read; it takes its own extras
        // (repostContent, atscreenname, atid, mBundle) straight from the intent.
        initViews();
        author=intent.getStringExtra("author");
        repostContent=intent.getStringExtra("repost_content");
        coverUrl=intent.getStringExtra("coverurl");
        // A missing from extra becomes an empty string, so sourceFrom is never null.
        sourceFrom=intent.getStringExtra("from")==null?"":intent.getStringExtra("from");
        // RGB_565 stores no alpha and uses two bytes per pixel, half of ARGB_8888, which suits an
        // opaque cover thumbnail.
        imageOptions = new ImageOptionsBuilder().build(R.color.new_text_color1, false, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        coverView = (ImageView) findViewById(R.id.comic_cover);
        imageLoader.displayImage(coverUrl, coverView, imageOptions, null);
        repostNameView= (TextView) findViewById(R.id.repost_name);
        repostContentView= (TextView) findViewById(R.id.repost_content);
        repostNameView.setText("@"+author);
        repostContentView.setText(repostContent);

    }

    /**
     * Finds and wires every view the screen uses except the cover and the repost header, which
     * onCreate binds after this returns.
     */
    private void initViews() {
        faceButton = (ImageView) findViewById(R.id.face);
        topicButton = (ImageView) findViewById(R.id.topic);
        atButton = (ImageView) findViewById(R.id.at);
        bookButton = (ImageView) findViewById(R.id.book);
        faceButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        atButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.topic_content_et);
        // When a quoted repost is passed, the editor starts as //@name:text, and the quoted user
        // plus any users tagged in that text are added to searchAts, so parseAts can tag them
        // again at send time.
        String content = getIntent().getStringExtra("repostContent");
        if (content != null) {
                 // Any failure while seeding, such as a non-numeric index or a range outside
                 // content, is caught and printed; entries added before the failure stay in
                 // searchAts.
                 try{
                     contentEdit.setText("//@" + getIntent().getStringExtra("atscreenname") + ":" + content);
                     String atid=getIntent().getStringExtra("atid");
                     String atname="@" + getIntent().getStringExtra("atscreenname");
                     searchAts.add(new SearchAtBean(atid,atname));
                     // Tagged users come from a serialized AtBean list in the mBundle bundle
                     // extra; a user whose userid is already in searchAts is skipped, so the first
                     // entry for each user wins.
                     if (getIntent().getBundleExtra("mBundle")!=null&&getIntent().getBundleExtra("mBundle").getSerializable("ats")!=null){
                         ArrayList<AtBean> atBeans=(ArrayList<AtBean>)getIntent().getBundleExtra("mBundle").getSerializable("ats");
                         for (int i=0;i<atBeans.size();i++){
                             boolean isIn=false;
                             for (int j=0;j<searchAts.size();j++){
                                 if (atBeans.get(i).userid.equals(searchAts.get(j).id)){
                                     isIn=true;
                                     break;
                                 }
                             }
                             if (!isIn){
                                 // The screen name is cut from the quoted text itself, not from
                                 // the editor, using the stored offset and length; for content "hi
                                 // @ab" with beginindex 3 and length 3 the name is "@ab".
                                 searchAts.add(new SearchAtBean(atBeans.get(i).userid
                                         , content.substring(Integer.parseInt(atBeans.get(i).beginindex),Integer.parseInt(atBeans.get(i).beginindex)+Integer.parseInt(atBeans.get(i).length))));
                             }
                         }
                     }
                 }catch (Exception e){
                     e.printStackTrace();
                 }
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.repost_title));
        backButton = (ImageView) findViewById(R.id.back);
        rightButtonView = (TextView) findViewById(R.id.btnRight_tv);
        rightButtonView.setVisibility(View.VISIBLE);
        rightButtonView.setText(getString(R.string.sendview));
        backButton.setOnClickListener(this);
        rightButtonView.setOnClickListener(this);
        faceGridView = (GridView) findViewById(R.id.gridView);
        faceGridView.setAdapter(new FaceGridAdapter(faceTexts));
        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root);
        faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
                NBSEventTraceEngine.onItemClickEnter(convertView, position, this);
                // An emoticon is inserted only while the editor has focus, and afterwards the
                // caret goes to the end of the whole text, not just after the insertion.
                if (contentEdit != null && contentEdit.hasFocus()) {
                    int index = contentEdit.getSelectionStart();
                    String content = contentEdit.getText().toString();
                    String newContent = CommonUtils.insertText(content, faceTexts[position], index);
                    contentEdit.setText(newContent);
                    contentEdit.setSelection(newContent.length());
                }
                NBSEventTraceEngine.onItemClickExit();
            }

        });
        keyboardLayout.setOnKeyboardStateChangedListener(
                new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        // Only state -3 is handled, by hiding the emoticon grid if it is visible;
                        // every other state is ignored.
                        switch (state) {
                            case -3:
                                if (faceGridView != null && faceGridView.getVisibility() == View.VISIBLE) {
                                    faceGridView.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }
        );


        replyCheckBox = (CheckBox) findViewById(R.id.reply);
        // The box starts checked to match replyEnabled's initial true, and it is checked before
        // the listener is attached, so this call does not reach the listener.
        replyCheckBox.setChecked(true);
        replyCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecke) {
                        // replyEnabled follows the box and decides in onClick whether submitReply
                        // is called.
                        if (isChecke) {
                            replyEnabled=true;
                        } else {
                            replyEnabled=false;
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
        // Results are ignored unless the picker returned RESULT_OK with data, so a cancelled
        // picker changes neither the text nor the stored ids.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case topicRequestCode:
                    String topicid=data.getStringExtra("id");
                    String content=data.getStringExtra("content");
                    // A topic id of "-1" is not recorded, but its text is still inserted;
                    // parseTopics will then find that span and leave its topicid empty.
                    if (!topicid.equals("-1")){
                        searchTopics.add(new SearchTopicBean(topicid, content));
                    }

                    // Text goes in only if the editor still has focus, and the caret lands just
                    // after it; inserting a 5-character topic at index 2 leaves the caret at 7.
                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String oldContent = contentEdit.getText().toString();
                        String newContent = CommonUtils.insertText(oldContent, content, index);
                        contentEdit.setText(newContent);
                        contentEdit.setSelection(index + content.length());
                    }
                    break;
                case atRequestCode:
                    String atid=data.getStringExtra("id");
                    String atname="@"+data.getStringExtra("screenname");
                    // Users are kept once per id, so picking the same user twice inserts the name
                    // twice but records it once; parseAts later tags every occurrence.
                    boolean isIn=false;
                    for (int i=0;i<searchAts.size();i++){
                        if (atid.equals(searchAts.get(i).id)){
                            isIn=true;
                            break;
                        }
                    }
                    if (!isIn){
                        searchAts.add(new SearchAtBean(atid, atname));
                    }

                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String oldContent = contentEdit.getText().toString();
                        String newContent = CommonUtils.insertText(oldContent, atname, index);
                        contentEdit.setText(newContent);
                        contentEdit.setSelection(index + atname.length());
                    }
                    break;
                case bookRequestCode:
                    // Book names are wrapped in 《》 and only inserted into the text; nothing is
                    // recorded for them, so they produce no tags.
                    String bookname="《"+data.getStringExtra("bookname")+"》";
                    if (contentEdit != null && contentEdit.hasFocus()) {
                        int index = contentEdit.getSelectionStart();
                        String oldContent = contentEdit.getText().toString();
                        String newContent = CommonUtils.insertText(oldContent, bookname, index);
                        contentEdit.setText(newContent);
                        contentEdit.setSelection(index + bookname.length());
                    }
                    break;

            }
        }
    }
    /**
     * Builds the comment request for the reposted entry and posts it with tag -1, the tag
     * handleResult switches on; nothing is sent when no network is available. bloguserid is the
     * user chosen in onClick as the comment's addressee.
     */
    private void submitReply(String content, ArrayList<AtBean> alist, ArrayList<TopicBean> tlist,String bloguserid){
        if (CommonUtils.isNetworkAvailable(this)){
            pendingRequests.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("blogid",repostBean.id);
                json.put("userid",AppConfig.userInfo.uid);
                json.put("type","0");
                json.put("content", content);
                json.put("bloguserid",bloguserid);

                JSONArray bean=new JSONArray();


                // atlist and topiclist are added only when their lists are non-empty, so a comment
                // without tags carries neither key.
                if (alist!=null&&alist.size()>0){
                    for (int i=0;i<alist.size();i++){
                        JSONObject ob=new JSONObject();
                        ob.put("userid",alist.get(i).userid);
                        ob.put("beginindex",alist.get(i).beginindex);
                        ob.put("length",alist.get(i).length);
                        bean.put(ob);
                    }
                    json.put("atlist",bean);
                }

                JSONArray bean1=new JSONArray();
                if (tlist!=null&&tlist.size()>0){
                    for (int i=0;i<tlist.size();i++){
                        JSONObject ob=new JSONObject();
                        ob.put("topiccontent",tlist.get(i).topiccontent);
                        ob.put("topicid",tlist.get(i).topicid);
                        ob.put("beginindex",tlist.get(i).beginindex);
                        ob.put("length",tlist.get(i).length);
                        bean1.put(ob);
                    }
                    json.put("topiclist",bean1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String url = AppConfig.serverUrl + AppConfig.blogSendPath;
                postRequest(url, NBSJSONObjectInstrumentation.toString(json),true,-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.face:
                // The soft keyboard is hidden before the emoticon grid is shown; this button only
                // ever shows the grid.
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if (faceGridView != null && faceGridView.getVisibility() == View.GONE) {
                    faceGridView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnRight_tv:
                // Sending requires a signed-in user; without a uid the login screen opens, and
                // nothing is sent and the screen stays open.
                if (AppConfig.userInfo.uid==null){
                    startActivity(new Intent(RePostDiscussActivity.this, LoginActivity.class));
                    Toast.makeText(RePostDiscussActivity.this, getString(R.string.login_forward), Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The text is trimmed before the checks; empty text is replaced by a default
                // repost string, and more than 500 characters after trimming stops the send with a
                // toast.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.content_repost_discuss);
                } else if (content.length() > 500) {
                    ToastUtils.showToast(this, getString(R.string.content_not_over_500));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Tags are computed from the final string, so their offsets refer to the trimmed
                // or default text that is actually sent.
                topicItems=parseTopics(content);
                atItems=parseAts(content);
                try {
                    // top is the repost as built locally: id -1, type 3, the current time as
                    // yyyy-MM-dd HH:mm:ss, the sender's user fields, and the original entry as
                    // forwardinfo.
                    final BlogListBean top = new BlogListBean();
                    top.id="-1";
                    top.forwardinfo= repostBean;



                    ArrayList<AtBean> atAlist=new ArrayList<AtBean>();
                    for (int i=0;i<atItems.size();i++){
                        atAlist.add(new AtBean(atItems.get(i).length,atItems.get(i).beginindex,atItems.get(i).userid));
                    }
                    top.ats=atAlist;
                    ArrayList<TopicBean> topAlist=new ArrayList<TopicBean>();
                    for (int i=0;i<topicItems.size();i++){
                        // Null topic ids and contents become empty strings before each TopicBean
                        // is built.
                        topAlist.add(new TopicBean(topicItems.get(i).length,topicItems.get(i).topicid==null?"":topicItems.get(i).topicid,topicItems.get(i).beginindex,topicItems.get(i).topiccontent==null?"":topicItems.get(i).topiccontent));
                    }
                    top.topics=topAlist;
                    top.content = content;

                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    top.createtime = sdf.format(new Date());
                    top.type = "3";
                    top.userid = AppConfig.userInfo.uid;
                    top.profileimageurl = AppConfig.userInfo.profileimageurl;
                    top.screenname = AppConfig.userInfo.screenname;
                    // An entry of type 3 passes on its typetagid, any other entry its own id; for
                    // example type 3 with typetagid 10 gives 10, while type 1 with id 25 gives 25.
                    top.typetagid = repostBean.type!=null&&repostBean.type.equals("3")?repostBean.typetagid:repostBean.id;

                    // weiboItem carries the same text, tags and user fields and is posted on
                    // EventBus straight away; it shares the atAlist and topAlist objects with top.
                    WeiboListBean weiboItem=new WeiboListBean();
                    weiboItem.id="-1";
                    weiboItem.userid=AppConfig.userInfo.uid;
                    weiboItem.profileimageurl=AppConfig.userInfo.profileimageurl;
                    weiboItem.content=content;
                    weiboItem.screenname=AppConfig.userInfo.screenname;
                    weiboItem.ats=atAlist;
                    weiboItem.topics=topAlist;
                    EventBus.getDefault().post(weiboItem);
                    // The comment is addressed to the atid extra when that is present and
                    // non-empty, otherwise to the current user.
                    String atuserid=CommonUtils.isEmpty(getIntent().getStringExtra("atid"))?weiboItem.userid:getIntent().getStringExtra("atid");

                    // The comment is sent only while the reply box is checked; the repost itself
                    // is handed to the service either way.
                    if (replyEnabled){
                        submitReply( content,  atAlist,  topAlist, atuserid);
                    }

                    // The service is reached by action and limited to this app's package with
                    // setPackage; type 23 and the BlogListBean extra carry the repost.
                    Intent mintent = new Intent("com.android.comicsisland.download.DownloadService");
                    mintent.setPackage(getPackageName());
                    mintent.putExtra("type",23);
                    mintent.putExtra("BlogListBean",top);
                    startService(mintent);

                    // Both events carry the reposted entry's id and code 3; handleReplyResponse
                    // later posts the same pair with code 4.
                    EventBus.getDefault().post(new EventMessage(repostBean.id,3,""));
                    BlogEvent be=new BlogEvent(repostBean.id, 3,"");
                    EventBus.getDefault().post(be);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.topic:
                Intent intent = new Intent(this, BlogTopicListActivity.class);
                startActivityForResult(intent, topicRequestCode);
                break;
            case R.id.at:
                MobclickAgent.onEvent(this, "weibo",
                        this.getResources().getString(R.string.umeng_weibo_blogsend_to_BlogAtListActivity));
                Intent intentat = new Intent(this, BlogAtListActivity.class);
                startActivityForResult(intentat, atRequestCode);
                break;
            case R.id.book:
                Intent intentbook = new Intent(this, SelectDiscussBookActivity.class);
                intentbook.putExtra("from", 1);
                startActivityForResult(intentbook, bookRequestCode);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void handleResult(String result, int requestTag) {
        // The loading indicator is hidden for every result, but only tag -1, the one submitReply
        // uses, is acted on.
        super.handleResult(result, requestTag);
        hideLoading();
        switch (requestTag){
            case -1:
                handleReplyResponse(result);
                break;
        }
    }
    /**
     * Success requires the code field to equal "200": it then shows a toast, posts both events
     * with code 4 for repostId, hides the keyboard and closes the screen. Any other code, a null
     * result or a parsing exception leaves the screen as it is and shows no message.
     */
    private void handleReplyResponse(String result) {
        LogUtils.debug("repost", "回复结果===============" + result);
        if(result != null){
            try {
                if ("200".equals(JsonUtils.getValue(result, "code"))){
                    ToastUtils.showToast(this, getString(R.string.reply_success1));
                    EventMessage em=new EventMessage(repostId,4,"");
                    EventBus.getDefault().post(em);
                    BlogEvent be=new BlogEvent(repostId, 4,"");
                    EventBus.getDefault().post(be);
                    KeyboardUtils.hideKeyboard(this);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 文本及位置
    class IndexedText {
        public String text;
        public int index;

        /**
         * Pairs a piece of text with its character offset in the content.
         */
        public IndexedText(String text, int index) {
            this.text = text;
            this.index = index;
        }
    }

    /**
     * Finds every #...# span with a non-greedy match, so "#a# hi #b#" yields #a# at 0 and #b# at
     * 7, each of length 3, with the # signs kept in topiccontent. A stored topic id is attached
     * when its content equals a span exactly; when several stored topics share that content the
     * last wins, and unmatched spans keep an empty topicid.
     */
    private ArrayList<TopicItemBean> parseTopics(String content) {
        ArrayList<TopicItemBean> alist=new ArrayList<TopicItemBean>();
        String patternString = "#(.*?)#";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String topictext=matcher.group();
            // The matcher's own start position is used, so two identical topics each report
            // their own beginindex.
            int fromIndex = matcher.start();
            int len = topictext.length();
            TopicItemBean item=new TopicItemBean();
            item.beginindex=""+fromIndex;
            item.length=""+ len;
            item.topiccontent=topictext;
            item.topicid="";
            alist.add(item);
        }
        for (int j=0;j<searchTopics.size();j++)
        {
            for (int i=0;i<alist.size();i++){
                if (alist.get(i).topiccontent.equals(searchTopics.get(j).content)){
                    alist.get(i).topicid=searchTopics.get(j).id;
                }
            }
        }

        return alist;
    }

    private ArrayList<AtItemBean> parseAts(String content) {
        ArrayList<AtItemBean> alist=new ArrayList<AtItemBean>();
        for (int j=0;j<searchAts.size();j++) {
            int lastIndex = 0;
            int fromIndex = 0;
            int len=searchAts.get(j).screenname.length();
            while (content.indexOf(searchAts.get(j).screenname, fromIndex)!=-1){
                AtItemBean item=createAtItem(content, fromIndex, searchAts.get(j).screenname, j);
                // An occurrence is kept only when BlogNoticeSendActivity.isInsideLongerAt returns
                // false for its offset and index j; fromIndex moves past it either way.
                if (!BlogNoticeSendActivity.isInsideLongerAt(searchAts, content, content.indexOf(searchAts.get(j).screenname, fromIndex), j)) {
                    alist.add(item);
                }
                lastIndex = content.indexOf(searchAts.get(j).screenname, fromIndex) + len;
                fromIndex = lastIndex;
            }

        }

        return alist;
    }

    // 从lastIndex起查找itext，生成对应的@条目
    private AtItemBean createAtItem(String content,int lastIndex,String itext,int i) {
        int fromIndex=content.indexOf(itext, lastIndex);
        AtItemBean item = null;
        if (fromIndex != -1) {
            item=new AtItemBean();
            item.userid = searchAts.get(i).id;
            item.beginindex = String.valueOf(fromIndex);
            item.length=String.valueOf(searchAts.get(i).screenname.length());
        }
        return  item;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (faceGridView != null && faceGridView.getVisibility() == View.VISIBLE) {
            faceGridView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}

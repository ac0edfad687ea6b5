/*
 * Shows an editor for posting a reply to a chapter discussion, identified by the partNum and
 * storeId intent extras; the screen closes if either extra is empty. Typing goes through the
 * TextWatcher, which caps the text at 300 characters and updates the counter, and tapping a
 * kaomoji in the grid inserts it at the cursor. The send button checks login, network and length,
 * builds a BlogListBean from the text and the stored user fields, and starts the DownloadService
 * action with it. The face grid and the soft keyboard take turns: opening the grid hides the
 * keyboard, and keyboard state -3 or any key press hides the grid again.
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
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class BlogPageSendActivity extends BaseActivity implements View.OnClickListener{

    private EditText contentEdit;
    private TextView sendButton;
    private TextView countText;
    /**
     * Both come from the launching intent and are copied into the bean on send as storebookid and
     * partnum.
     */
    private String partNum,storeId;
    private View emptyView;

    private KeyboardListenRelativeLayout rootLayout;
    private ImageView faceButton;
    private GridView faceGrid;
    /**
     * The grid adapter gets this array and the item click indexes it by position, so the grid
     * order and the inserted text always match; each entry is inserted as is, leading and trailing
     * spaces included.
     */
    private String[] faces = {
            " ,,Ծ‸Ծ,,  ",
            "╬▔皿▔) ",
            "Σ( ° △ °|||)",
            "（￣工￣lll）",
            " ( ＿ ＿)ノ｜",
            "ˋ▽ˊ　",
            " _(:3 」∠)_  ",
            "（´∀｀*) ",
            "(*′▽`)",
            "╮（╯＿╰）╭",
            "(o>▽<)" ,
            "(>◇< )" ,
            "(>▽<)" ,
            "(;>△<)" ,
            "( >з<)" ,
            "(o>ェ<)" ,
            "(＞д＜)" ,
            "(>皿<)" ,
            "(/_＜。)" ,
            "(ノ_<)" ,
            "(＞。☆)" ,
            "(-ω- )" ,
            "(*ω* )" ,
            "( ^ω^)" ,
            "(;ω;)" ,
            "(。ω。)" ,
            "(￣ω￣)" ,
            "(〃ω〃)" ,
            "(≧ω≦)" ,
            "( ＞ω＜)" ,
            "(′ω`)" ,
            "(/ω＼)" ,
            "(/ω＼)" ,
            "(/ω＼)" ,
            "(ΦωΦ)",
            "(Ｕ△Ｕ●)",
            "(ＵДＵ◎)",
            "(′▽`〃)",
            "(　′ｏ`)",
            "(′ε` )",
            "(′ー`)",
            "( ′θ`)",
            "(*′ノ0`)",
            "( ′ロ` )",
            "(′～`；）",
            "(′︿`)",
            " (｀･д･´) ",
            "(′ｍ`）",
            "(′0ノ`*)",
            "（´∀｀*) ",
            "(●′ω`●) ",
            " (′へ`、 )",
            "(　；′⌒`)",
    };
    private final int columnCount = 3;

    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_page_discuss);
        setFinishOnTouchOutside(true);// 点击其他地方时弹出框消失
        AppUtils.initActivity(this);
        ImageOptionsBuilder imageOptions = new ImageOptionsBuilder();// 实例化
        displayOptions = imageOptions.build(R.color.new_text_color1, false, false);

        partNum = getIntent().getStringExtra("partNum");
        storeId = getIntent().getStringExtra("storeId");
        // finish() only schedules closing and does not return, so initViews still runs after it.
        if(TextUtils.isEmpty(partNum) || TextUtils.isEmpty(storeId)){
            finish();
        }
        initViews();
    }

    private void initViews(){
        contentEdit = (EditText)findViewById(R.id.topic_content_et);
        // textWatcher is a field initializer, so it is already built when onCreate runs and is
        // never null here.
        contentEdit.addTextChangedListener(textWatcher);

        sendButton = (TextView)findViewById(R.id.topic_show_tv);
        sendButton.setOnClickListener(this);
        countText = (TextView)findViewById(R.id.text_count);

        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        faceButton = (ImageView)findViewById(R.id.blog_face_btn);
        faceButton.setOnClickListener(this);
        faceGrid = (GridView)findViewById(R.id.gridView);
        FaceGridAdapter adapter = new FaceGridAdapter(faces);
        faceGrid.setAdapter(adapter);
        rootLayout = (KeyboardListenRelativeLayout)findViewById(R.id.root);

        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if(contentEdit != null){
                    // A face is only inserted while the editor has focus; otherwise the tap does
                    // nothing.
                    if(contentEdit.hasFocus()){
                        int lastPosition = contentEdit.getSelectionStart();
                        String contentStr = CommonUtils.insertText(contentEdit.getText().toString(), faces[position],lastPosition);
                        // setText fires the TextWatcher, which may cut the text to 300 characters.
                        contentEdit.setText(contentStr);
                        // If the insert made, say, 305 characters, the watcher has already cut the
                        // field to 300, and setSelection(305) would be out of range; so the cursor
                        // is only moved to the end when the text fit.
                        if(contentStr.length() <= 300){
                            contentEdit.setSelection(contentStr.length());
                        }
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // Only state -3 is acted on, hiding a visible face grid; every other state is
                    // ignored.
                    case -3:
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
    protected void onResume() {
        super.onResume();
        // The keyboard is raised again each time the screen resumes, not just on the first show.
        if(contentEdit != null){
            KeyboardUtils.showKeyboard(contentEdit, this);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field instead of the changed range, so the count covers everything
            // typed or pasted.
            String draft = contentEdit.getText().toString();
            try {
                textLength = draft.length();
                // Pasting up to 305 characters shows a toast and sets the first 300. That setText
                // re-enters this method, which stores 300 in the shared textLength field. So the
                // outer setSelection(textLength) gets 300, a valid end position, and the counter
                // reads "300/300".
                if (textLength > 300) {
                    String toastStr = getResources().getString(R.string.content_not_over_300);
                    ToastUtils.showToast(BlogPageSendActivity.this.getApplicationContext(), toastStr);
                    contentEdit.setText(draft.substring(0, 300));
                    contentEdit.setSelection(textLength);
                }
                // Counter format is "current/300", e.g. "42/300".
                countText.setText(textLength + "/" + 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // Each early return below calls onClickEventExit itself, so every enter call is paired
        // with one exit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Tapping the empty area outside the panel closes the keyboard and dismisses the
            // screen without sending.
            case R.id.empty_view:
                KeyboardUtils.closeKeyboard(BlogPageSendActivity.this);
                finish();
                break;
            case R.id.blog_face_btn:
                // The keyboard is hidden before the grid is shown so the two do not appear
                // together.
                KeyboardUtils.hideKeyboard(contentEdit, this);
                if (faceGrid != null) {
                    if (faceGrid.getVisibility() == View.GONE) {
                        faceGrid.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.topic_show_tv:
                // A null uid counts as not logged in: the login screen opens and this screen stays
                // open with its draft.
                if(AppConfig.UserInfo2.uid == null){
                    startActivity(new Intent(BlogPageSendActivity.this, LoginActivity.class));
                    Toast.makeText(this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if(!CommonUtils.isNetworkAvailable(this)){
                    ToastUtils.showToast(BlogPageSendActivity.this,getString(R.string.net_not_connect));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Trimmed before checking, so a reply of only spaces counts as empty.
                String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtils.showMessage(this, getString(R.string.reply_null));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The watcher already caps the field at 300, so this check is a second guard on
                // the trimmed text.
                if(content.length() > 300){
                    ToastUtils.showMessage(this, getString(R.string.content_not_over_300));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                try {
                    BlogListBean blog = new BlogListBean();
                    // Fixed id and type values; the remaining fields come from the current user
                    // and the intent extras.
                    blog.id = "-1";
                    blog.content = content;
                    // Creation time is the local device time, formatted like "yyyy-MM-dd
                    // HH:mm:ss".
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date();
                    blog.createtime = formatter.format(curDate);
                    blog.type = "5";
                    blog.userid = AppConfig.UserInfo2.uid;
                    blog.profileimageurl = AppConfig.UserInfo2.profileimageurl;
                    blog.screenname = AppConfig.UserInfo2.screenname;
                    blog.storebookid = storeId;
                    blog.partnum = partNum;

                    Intent mintent = new Intent("com.android.comicsisland.download.DownloadService");
                    // setPackage limits the action intent to a service in this app's own package.
                    mintent.setPackage(getPackageName());
                    // The type extra 23 and the bean extra are what the service receives.
                    mintent.putExtra("type",23);
                    mintent.putExtra("BlogListBean",blog);
                    startService(mintent);
                    KeyboardUtils.closeKeyboard(BlogPageSendActivity.this);
                    // The screen only closes when the intent was sent; if building or starting it
                    // throws, the activity stays open with the text intact.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    /**
     * Shared by the watcher's nested calls; see the trimming case above.
     */
    int textLength;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Any key press while the grid is visible only hides the grid and consumes the event, so
        // back first closes the grid and a second press leaves the screen.
        if (faceGrid != null && faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            isDown = true;
        } else {
           isDown = super.onKeyDown(keyCode,event);
        }
        return isDown;
    }
}

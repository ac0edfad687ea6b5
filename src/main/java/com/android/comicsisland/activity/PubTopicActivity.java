/*
 * Lets the user write and post a new topic. onClick checks the title and content lengths, then
 * submitTopic posts them as URL-encoded JSON and prepares a result Intent with the local details.
 * When a reply returns an id, onRequestError raises the stored discussion count and finishes with
 * result code 25 and that Intent. Cancel and Back both finish with RESULT_CANCELED.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PubTopicActivity extends BaseActivity implements View.OnClickListener{
    private Button publishButton=null;
    private Button cancelButton=null;
    private EditText titleInput=null;
    private EditText contentInput=null;
    /**
     * Set to 1 by submitTopic; onRequestError acts on a 200 reply only when it is 1.
     */
    private int requestType;
    /**
     * Built in submitTopic, and onRequestError adds the server id to it, so submitTopic must run
     * before a reply is handled.
     */
    private Intent resultIntent=null;
    public DatabaseOperator dbManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pubtopic);
        dbManager=DatabaseOperator.getInstance(this);
        // The database must be open before onRequestError writes the new discussion count.
        dbManager.open();
        initViews();
    }
    
    private void initViews(){
        publishButton=(Button)findViewById(R.id.btn_publish_topic);
        cancelButton=(Button)findViewById(R.id.btn_cancle_publish);
        titleInput=(EditText)findViewById(R.id.editText_publish_topic_title);
        contentInput=(EditText)findViewById(R.id.editText_publish_topic_content);
        publishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_publish_topic:
                // Both inputs are trimmed, so text made only of spaces counts as empty.
                String titleString=titleInput.getText().toString().trim();
                String contentString=contentInput.getText().toString().trim();
                if(CommonUtils.isEmptyString(titleString)){
                    this.showTopToast(getString(R.string.discuss_title_no), 2);
                }else if(CommonUtils.isEmptyString(contentString)){
                    this.showTopToast(getString(R.string.discuss_content_no), 2);
                }else{
                    // After the empty checks, the title must be 3 to 30 characters and the content
                    // at least 10. A 2-character title is rejected before the content length is
                    // checked.
                    if(titleString.length()<3){
                        this.showTopToast(getString(R.string.discuss_title_limit1), 2);
                    }else if(titleString.length()>30){
                        this.showTopToast(getString(R.string.discuss_title_limit2), 2);
                    }else if(contentString.length()<10){
                        this.showTopToast(getString(R.string.duscuss_content_10), 2);
                    }else{
                        DiscussDetialBean bean=new DiscussDetialBean();
                        // The id field carries the user id; submitTopic reads only the title and
                        // content from this bean.
                        bean.id=AppState.currentUser.uid;
                        bean.title=titleString;
                        bean.content=contentString;
                        submitTopic(bean);
                    }
                }
                break;
            case R.id.btn_cancle_publish:
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
        }
    }
    
    @Override
    protected void onRequestError(String jsonString,int type) {
        super.onRequestError(jsonString,type);
        // A null argument means no reply, so only a toast is shown and the screen stays open.
        if(jsonString==null){
            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }
        if("200".equals(CommonUtils.getJsonValue(jsonString, "code"))){
            if(requestType==1){
                String result=CommonUtils.getJsonValue(jsonString, "info");
                if(!CommonUtils.isEmptyString(result)){
                    // The info value is itself JSON, and a non-empty id in it means the topic was
                    // created.
                    String id=CommonUtils.getJsonValue(result, "id");
                    System.out.println(id);
                    if(!CommonUtils.isEmptyString(id)){
                        // The count is a decimal string, so "5" becomes "6", and the same value is
                        // stored in the user's USER row.
                        AppState.currentUser.discusscount=String.valueOf(Integer.parseInt(AppState.currentUser.discusscount)+1);
                        ContentValues cv=new ContentValues();
                        cv.put("DISCUSSCOUNT", AppState.currentUser.discusscount);
                        dbManager.update("USER", cv, "UID = "+AppState.currentUser.uid, null);
                        showTopToast(getString(R.string.discuss_success), 2);
                        resultIntent.putExtra("id", id);
                        // Result code 25 returns resultIntent, which now holds the new id together
                        // with the fields set in submitTopic.
                        setResult(25, resultIntent);
                        finish();
                    }else{
                        this.showTopToast(getString(R.string.discuss_fail), 2);
                    }
                }
            }
        }else{
            // Any code other than 200 shows the server's code_msg text.
            this.showTopToast(CommonUtils.getJsonValue(jsonString, "code_msg"), 2);
        }
        
    }

    /**
     * 返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Posts with type 0, book id "0", score "0" and community 1. After the request call, it fills
     * resultIntent with the user's details and a local time in yyyy-MM-dd HH:mm:ss. Without
     * network nothing is sent and resultIntent is not rebuilt.
     */
    @SuppressLint("SimpleDateFormat")
    private void submitTopic(DiscussDetialBean bean){
        System.out.println("点击了提交！！");
        if(CommonUtils.isNetworkAvailable(this)){
            params.clear();
            JSONObject jobj=new JSONObject();
            try {
                jobj.put("type", "0");
                jobj.put("userid", AppState.currentUser.uid);
                jobj.put("bigbookid", "0");
                jobj.put("gradescore", "0");
                jobj.put("title", bean.title);
                jobj.put("content", bean.content);
                jobj.put("communityid", 1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            requestType=1;
            try {
                doPostString("http://api.comicserver.example/comic/adddiscuss", URLEncoder.encode(jobj.toString(),"utf-8"), true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createtime=dateFormat.format(new java.util.Date(System.currentTimeMillis()));
            resultIntent=new Intent();
            resultIntent.putExtra("profileimageurl", AppState.currentUser.profileimageurl);
            resultIntent.putExtra("content", bean.content);
            resultIntent.putExtra("title", bean.title);
            resultIntent.putExtra("screenname", AppState.currentUser.screenname);
            resultIntent.putExtra("replycount", "0");
            resultIntent.putExtra("userid", AppState.currentUser.uid);
            resultIntent.putExtra("createtime", createtime);
            System.out.println(createtime);
        }else{
            this.showTopToast(getString(R.string.detail_net_error), 2);  
        }
    }
}

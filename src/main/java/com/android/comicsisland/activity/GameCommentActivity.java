/*
 * Lets a signed-in user write a comment for the app id passed in the intent and posts it as JSON
 * through the base activity's postJson, whose reply arrives in onUploadResult. The activity is
 * registered with the default EventBus from onCreate to onDestroy and posts the string 4 on that
 * bus when the server answers 200. Without a login the user is sent to LoginActivity; empty text
 * only shows a toast.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏评论页
 */
@NBSInstrumented
public class GameCommentActivity extends BaseActivity implements View.OnClickListener {

    private EditText commentInput;
    private TextView commitView;
    private Button backButton;
    private Context context;
    /**
     * Read from the appId intent extra and sent as communityvalue.
     */
    private String appId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_comment);
        EventBus.getDefault().register(this);
        initViews();
    }


    private void initViews() {
        context = this;
        backButton = (Button) this.findViewById(R.id.back_game_comment_bt);
        commitView = (TextView) this.findViewById(R.id.comment_game_comment);
        commentInput = (EditText) this.findViewById(R.id.comment_game_edit);
        backButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
        appId = getIntent().getStringExtra("appId");
        if (!"".equals(appId) && appId == null) {
        }
    }

    /**
     * Gives EventBus.register a main-thread subscriber method; incoming lists are ignored.
     */
    public void onEventMainThread(List<String> events) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_game_comment:
                // A null uid means no login: LoginActivity opens and the method returns before
                // posting or finishing.
                if (AppConfig.userInfo.uid == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimmed, so text made only of whitespace counts as empty and the screen stays
                // open.
                String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast(this, getString(R.string.content_null));
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("userid", AppConfig.userInfo.uid + "");
                    // communityid 5 and adopted 1 are fixed values; the uid is turned into a
                    // string first.
                    object.put("communityid", "5");
                    object.put("content", TextUtils.isEmpty(content) ? "" : content);
                    object.put("title", "");
                    object.put("adopted", "1");
                    object.put("communityvalue", appId);
                    // Request code -1; the server reply comes back through onUploadResult.
                    postJson(AppConfig.serverUrl + AppConfig.postCommentPath, object.toString(), true, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Reached after a post and for the back button, so the screen closes without waiting for
        // the upload result; the login and empty-text paths return earlier.
        finish();
    }

    @Override
    protected void onUploadResult(String result, int requestCode) {
        super.onUploadResult(result, requestCode);
        if (null == result) {
            ToastUtils.showShortToast(this, getString(R.string.upload_fail));
            return;
        }
        String code = JsonUtils.getString(result, "code");
        if ("200".equals(code)) {
            ToastUtils.showShortToast(this, getString(R.string.upload_success));
            EventBus.getDefault().post("4");
            this.finish();
        } else {
            ToastUtils.showShortToast(this, getString(R.string.upload_fail));
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }


}

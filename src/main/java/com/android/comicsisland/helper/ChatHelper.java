package com.android.comicsisland.helper;

import android.content.Context;

import com.android.comicsisland.bean.RoleBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's community standing: the roles there are and the functions (links, albums, ...) the user
 * owns, loaded after sign-in; and the daily posting task.
 */
public class ChatHelper {

    /** One community function and whether the user owns it ("1"). */
    public static class UserFunction {
        public String userfunctiontype;
        public String own;
    }

    /** The daily task a post counts for. */
    private static final int POST_TASK = 2;

    public static List<RoleBean> roleList = new ArrayList<RoleBean>();
    public static List<UserFunction> userFunctions = new ArrayList<UserFunction>();

    /** Loads the roles and the user's functions. */
    public static void init(Context context) {
        ApiClient.getRoleList(context, new ResponseCallback(context) {
            @Override
            public void onResponseSuc(String response) {
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    List<RoleBean> roles = JsonUtils.fromJson(JsonUtils.getString(response, "info"),
                            new TypeToken<List<RoleBean>>() {
                            }.getType());
                    if (roles != null) {
                        roleList.clear();
                        roleList.addAll(roles);
                    }
                }
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post(context, AppConfig.SERVER_URL + "comic/userfunctions", json, new ResponseCallback(context) {
            @Override
            public void onResponseSuc(String response) {
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    List<UserFunction> functions = JsonUtils.fromJson(JsonUtils.getString(response, "info"),
                            new TypeToken<List<UserFunction>>() {
                            }.getType());
                    if (functions != null) {
                        userFunctions.clear();
                        userFunctions.addAll(functions);
                    }
                }
            }
        });
    }

    /** After a sign-in: loads the user's standing again. */
    public static void start(Context context) {
        init(context);
    }

    /** Reports a post for the daily posting task. */
    public static void reportPost(Context context) {
        ApiClient.reportDailyTask(context, AppConfig.userInfo.uid, POST_TASK, null);
    }
}

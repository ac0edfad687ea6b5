package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.net.ResponseCallback;

import java.util.List;

/**
 * The award tasks a user has taken on but not finished (task ids such as "2001" share, "2002" follow,
 * "2003"-"2006" buying, "2007" market visit, "2008" bind phone, "2009" WeChat), kept per user on this device.
 * A screen that sees the user do a task's action reports it to the server and drops the task.
 */
public class FollowUtils {

    private static final String PREFS = "award_tasks";
    /** The follow task, finished by following a user. */
    private static final String FOLLOW_TASK = "2002";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String uid, String taskId) {
        return uid + "_" + taskId;
    }

    public static boolean hasTask(Context context, String uid, String taskId) {
        return prefs(context).getBoolean(key(uid, taskId), false);
    }

    public static boolean has(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean hasFlag(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean hasRecord(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean hasTicket(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean isFlagSet(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean canFinishTask(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    public static boolean isTaskUnfinished(Context context, String uid, String taskId) {
        return hasTask(context, uid, taskId);
    }

    /** Marks a task as taken on. */
    public static void recordDownloadTask(Context context, String uid, String taskId) {
        prefs(context).edit().putBoolean(key(uid, taskId), true).commit();
    }

    public static void remove(Context context, String uid, String taskId) {
        prefs(context).edit().remove(key(uid, taskId)).commit();
    }

    public static void removeFlag(Context context, String uid, String taskId) {
        remove(context, uid, taskId);
    }

    public static void removeTicket(Context context, String uid, String taskId) {
        remove(context, uid, taskId);
    }

    public static void deleteRecord(Context context, String uid, String taskId) {
        remove(context, uid, taskId);
    }

    public static void clearFlag(Context context, String uid, String taskId) {
        remove(context, uid, taskId);
    }

    public static void resetFlag(Context context, String uid, String taskId) {
        remove(context, uid, taskId);
    }

    /** Keeps the tasks of the task center that are not finished (status 0) as taken on. */
    public static void saveTasks(Context context, String uid, List<ExtraAwardTaskBean> tasks) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (ExtraAwardTaskBean task : tasks) {
            if (task.getStatus() == 0) {
                editor.putBoolean(key(uid, task.getId()), true);
            } else {
                editor.remove(key(uid, task.getId()));
            }
        }
        editor.commit();
    }

    /** Reports a task done and drops it. */
    public static void finishTask(Context context, String uid, String taskId) {
        submitTask(context, uid, taskId, null);
    }

    /** Reports a task done; the task is dropped when the server accepts it. */
    public static void submitTask(final Context context, final String uid, final String taskId, final ResponseCallback callback) {
        ApiClient.submitAwardTask(context, uid, taskId, "", "", 0, "1", new ResponseCallback(context) {
            @Override
            public void onResponseSuc(String response) {
                if ("200".equals(JsonUtils.getString(response, "code"))) {
                    remove(context, uid, taskId);
                }
                if (callback != null) {
                    callback.onResponseSuc(response);
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                if (callback != null) {
                    callback.onResponseFail(error, content);
                }
            }
        });
    }

    public static void updateTaskStatus(Context context, String uid, String taskId, int status) {
        if (status == 0) {
            recordDownloadTask(context, uid, taskId);
        } else {
            remove(context, uid, taskId);
        }
    }

    /** A follow finishes the follow task when it was taken on. */
    public static void addFollow(Context context, String uid) {
        if (hasTask(context, uid, FOLLOW_TASK)) {
            finishTask(context, uid, FOLLOW_TASK);
        }
    }

    public static void recordFollow(Context context, String uid) {
        addFollow(context, uid);
    }

    public static void onFollowAdded(Context context, String uid) {
        addFollow(context, uid);
    }

    public static void onUserFollowed(Context context, String uid) {
        addFollow(context, uid);
    }

    public static void notifyFollowChanged(Context context, String uid) {
        addFollow(context, uid);
    }

    /** The awards of a task as one text: "quantity name" (with the days for VIP days), comma-separated. */
    public static String formatSkus(List skus, Context context) {
        StringBuilder builder = new StringBuilder();
        for (Object item : skus) {
            ExtraAwardTaskBean.Skus sku = (ExtraAwardTaskBean.Skus) item;
            if (builder.length() > 0) {
                builder.append(", ");
            }
            int count = sku.getSkutype() == 1 ? sku.getDays() : sku.getQuantity();
            builder.append(count).append(sku.getSkutypeName(context));
        }
        return builder.toString();
    }
}

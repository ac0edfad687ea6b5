/*
 * Tracks how long a logged-in user reads and turns each completed unit of reading time into a
 * reward step, alongside the invite-reward, answer-dialog and logout helpers. The reading chain
 * runs scheduleReadPacket, then startReadTimer, then scheduleTask. ReadTimerTask.run reports to
 * the server, and onReadResponse schedules the next task and tells the foreground PacketListener.
 * All methods share static state: keepStateTasks maps each tracked ReadKeepState to its pending
 * task, or to null when it is tracked but idle. They also share a soft-referenced Timer, the
 * single tipPopup used by both popups, and a soft-referenced answer dialog. Pause, stop and reset
 * cancel the pending task and leave the state idle or remove it.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.comicsisland.activity.BindPhoneActivity;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.ComicPicReadActivity;
import com.android.comicsisland.activity.HelpActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MoreActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.SelectSexActivity;
import com.android.comicsisland.activity.ShareLoginActivity;
import com.android.comicsisland.activity.SplashActivity;
import com.android.comicsisland.activity.SplashLogoActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.activity.WeiboHomeActivity;
import com.android.comicsisland.activity.story.KingReaderActivity;
import com.android.comicsisland.bean.HongBaoResult;
import com.android.comicsisland.bean.InviteIDBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.ReadingPacketBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.net.ResponseCallback;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.mob.tools.MobUIShell;
import com.peltario.bubble.middleware.App;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so all screens share one tracking table, one Timer, one popup and one
 * dialog for the whole process.
 */
public class ReadPacketUtil {

    private static final String TAG = ReadPacketUtil.class.getSimpleName();

    /**
     * One-shot report task. Each run sends one report, and the next report needs a new instance
     * built in onReadResponse, because a TimerTask cannot be scheduled twice.
     */
    public static class ReadTimerTask extends TimerTask {
        public long startTime;
        /**
         * Marked volatile because startReadTimer and onReadResponse write it on the scheduling
         * side, while run reads it on the Timer's background thread.
         */
        public volatile long remainTime; //毫秒
        public String chapterId;
        public String bookId;
        public String uid;
        public boolean withPopup;

        public ReadTimerTask(String bookId, String uid, String chapterId, long startTime,long remainTime,boolean withPopup) {
            this.chapterId = chapterId;
            this.bookId = bookId;
            this.uid = uid;
            this.startTime = startTime;
            this.remainTime = remainTime;
            this.withPopup = withPopup;
        }

        @Override
        public void run() {
            // startTime is in milliseconds and is sent as whole seconds. For example, 90,500 ms
            // becomes 90.
            ApiClient.reportReadTime(App.getContext(), bookId, uid, chapterId, (int) (startTime / 1000), remainTime, withPopup, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    onReadResponse(bookId, uid, chapterId, withPopup, remainTime,response);
                }

                @Override
                public void onResponseFail(Throwable throwable, String errorMsg) {
                    // A failed report goes down the same path as a success, with the error text as
                    // the response. If that text parses to null, onReadResponse ends the chain as
                    // in the no-more case.
                    onReadResponse(bookId, uid, chapterId, withPopup, remainTime, errorMsg);
                }
            });
        }
    }

    /**
     * The key is a ReadKeepState tracked this session. The value is its scheduled task, or null
     * when the state is known but nothing is pending. Lookups by uid go through findState.
     */
    private static Map<ReadKeepState, ReadTimerTask> keepStateTasks = new HashMap<>(1);
    /**
     * Held softly and rebuilt in scheduleTask when the reference has been cleared.
     */
    private static SoftReference<Timer> timerRef = new SoftReference<Timer>(new Timer());
    /**
     * Shared by the top tip popup and the bottom-right red-packet popup. At most one of them is
     * cached at a time.
     */
    private static PopupWindow tipPopup;

    /**
     * Linear scan over the keys that returns the first state whose uid matches. Returns null for a
     * null map or an empty uid.
     */
    private static ReadKeepState findState(Map<ReadKeepState, ReadTimerTask> keepStateTasks, String uid) {
        if (keepStateTasks != null && !TextUtils.isEmpty(uid)) {
            for (ReadKeepState state : keepStateTasks.keySet()) {
                if (state != null && TextUtils.equals(uid, state.uid)) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Throttle stamp for requestRedPacket. A call accepted there updates it, and calls within 1000
     * ms of it are dropped.
     */
    private static long lastRequestTime = 0;

    /**
     * 开启阅读统计
     *
     * @param activity 当前Activity
     * @param bookId   漫画Id
     */
    public static void scheduleReadPacket(final Activity activity, final String bookId, final String uid, final String chapterId, final boolean withPopup) {
        // Without a decor view there is nothing to post the delayed start on, so the call is
        // dropped.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }
        // Starts the timer 1500 ms later, and only if the activity has not begun finishing by
        // then. A screen that is left at once starts no tracking.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                startReadTimer(activity, bookId, uid, chapterId, withPopup);
            }
        }, 1500);
    }

    private static void startReadTimer(Context context, String bookId, String uid, String chapterId, boolean withPopup) {
        // Tracking only runs for a logged-in uid and when the server config flag enables the
        // feature.
        if (TextUtils.isEmpty(uid) || !isReadPacketEnabled(context)) {
            return;
        }
        // The in-memory state is preferred. Otherwise the state is restored from what saveAndStop
        // persisted. If neither exists, a new one is built with the current unit time.
        ReadKeepState state = findState(keepStateTasks, uid);
        if (state == null) {
            state = BookCache.getReadKeepState(context, uid);
        }
        long timeSpace = ConfigStore.getReadPacketUnitTime(context);
        // A missing or non-positive configured unit falls back to 1000 * 60 * 30 = 1,800,000 ms,
        // which is 30 minutes.
        if (timeSpace <= 0) {
            timeSpace = 1000 * 60 * 30;
        }
        if (state == null) {
            state = new ReadKeepState(uid, timeSpace);
        }
        // A paused state that needs a reset is reset and timed again. Otherwise the user sees the
        // red-packet popup instead of a timer, and nothing is scheduled until they act on it.
        if (state.isPause()) {
            if (state.isNeedReset()) {
                state.reset();
            } else {
                if (context instanceof Activity) {
                    dismissTipPopup();
                    // Registers the state as idle so that resetReadKeep, called from either popup
                    // button, can find it by uid.
                    keepStateTasks.put(state, null);
                    // Tapping the packet clears the count and opens the answer page. The close
                    // button, wired in showRedPacketPopup, clears it and restarts the timer.
                    showRedPacketPopup((Activity) context, bookId, uid, chapterId, withPopup, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resetReadKeep(view.getContext(), bookId, uid);
                            openAnswerPage(view.getContext());
                        }
                    });
                }
                // Also reached with a non-Activity context, where no popup can be shown and the
                // state stays paused.
                return;
            }
        }
        // A task that is still pending already covers this state.
        if (keepStateTasks.get(state) != null) {
            return;
        }
        // The uid and unit are refreshed on every start. lastResumeTime marks the start of the
        // interval that saveAndStop later adds to readTime.
        state.setUid(uid);
        state.setUnitTaskTime(timeSpace);
        state.setLastResumeTime(System.currentTimeMillis());
        // Only a state without a pending task gets here, so a new task is created.
        ReadTimerTask timerTask = keepStateTasks.get(state);
        if (timerTask == null) {
            timerTask = state.newTimerTask(bookId, chapterId, withPopup);
        }
        // The task's remainTime grows by the same delay it will wait before running, so the value
        // it reports includes that wait.
        long delayTime = state.getDelayTime();
        timerTask.remainTime += delayTime;
        scheduleTask(state, timerTask, delayTime);
    }

    /**
     * The task is stored in the map before it is scheduled, so the state counts as pending. If
     * Timer.schedule throws, the entry drops back to null. Timer.schedule throws for a negative
     * delay, for a task already scheduled or cancelled, or for a cancelled Timer.
     */
    private static void scheduleTask(ReadKeepState state, ReadTimerTask task, long delayTime) {
        if (state == null || task == null) {
            return;
        }
        // A cleared soft reference would return null here, so a fresh Timer is created before
        // scheduling.
        if (timerRef == null || timerRef.get() == null) {
            timerRef = new SoftReference<>(new Timer());
        }
        try {
            Log.e(TAG, "startRunTask --> delayTime=" + delayTime);
            keepStateTasks.put(state, task);
            timerRef.get().schedule(task, delayTime);
        } catch (Throwable throwable) {
            keepStateTasks.put(state, null);
            throwable.printStackTrace();
        }
    }

    /**
     * Saves the elapsed reading and cancels the task, but keeps the state in the map as idle so a
     * later start finds it in memory.
     */
    public static void stopReadKeep(Context context, String uid) {
        ReadKeepState state = findState(keepStateTasks, uid);
        saveAndStop(context, state, false);
    }

    /**
     * Adds the time since lastResumeTime to readTime, cancels any pending task, and then either
     * removes the state (clean) or marks it idle. The JSON is persisted in finally, so it is saved
     * even if cancelling throws.
     */
    private static void saveAndStop(Context context, ReadKeepState state, boolean clean) {
        if (state == null || keepStateTasks == null) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // For example, lastResumeTime 10,000 and now 70,000 adds 60,000 ms to readTime.
        long readTime = curTime - state.getLastResumeTime();
        state.setReadTime(state.getReadTime() + readTime);
        // Moving the resume mark to now keeps a second save from counting the same interval twice.
        state.setLastResumeTime(curTime);
        ReadTimerTask timerTask = keepStateTasks.get(state);
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (clean) {
                keepStateTasks.remove(state);
            } else {
                keepStateTasks.put(state, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            BookCache.saveReadKeepState(context, state.uid, JsonParser.toJson(state));
        }
    }

    /**
     * Only flags the pause and cancels. It does not add the elapsed time or persist anything, so
     * the next startReadTimer sees isPause and shows the popup unless the state needs a reset.
     */
    public static void pauseReadKeep(Context context, String uid) {
        ReadKeepState state = findState(keepStateTasks, uid);
        if (state == null) {
            return;
        }
        state.setPause(true);
        ReadTimerTask timerTask = keepStateTasks.get(state);
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            keepStateTasks.put(state, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh cycle: read time is zeroed, the pause is cleared and the unit is reloaded
     * from config. Here the unit has no 30-minute fallback, but startReadTimer sets the unit again
     * on its next run.
     */
    public static void resetReadKeep(Context context, String bookId, String uid) {
        ReadKeepState state = findState(keepStateTasks, uid);
        if (state == null || context == null) {
            return;
        }
        long timeSpace = ConfigStore.getReadPacketUnitTime(context);
        state.setReadTime(0);
        state.setPause(false);
        state.setUnitTaskTime(timeSpace);
        state.setLastResumeTime(System.currentTimeMillis());
        ReadTimerTask timerTask = keepStateTasks.get(state);
        // Only a pending task is cancelled. The state itself stays in the map so the restart that
        // follows can find it.
        if (timerTask != null) {
            timerTask.cancel();
            keepStateTasks.put(state, null);
        }
    }

    public static void stopAllReadKeep(Context context) {
        if (keepStateTasks != null) {
            // copy the keys: saveAndStop removes entries from the map
            for (ReadKeepState state : new ArrayList<>(keepStateTasks.keySet())) {
                // clean is true here, so every state is persisted and dropped from the table.
                saveAndStop(context, state, true);
            }
        }
        dismissTipPopup();
    }

    /**
     * Continues the report chain. The reply decides whether another task is scheduled and how long
     * it waits, and a successful reward step raises the count.
     */
    private static void onReadResponse(String bookId, String uid, String chapterId, boolean withPopup, long remainTime, String response) {
        ReadingPacketBean packetBean = JsonParser.fromJson(response, ReadingPacketBean.class);
        final ReadKeepState state = findState(keepStateTasks, uid);
        // The state was removed by stopAllReadKeep before the reply arrived, so no further task is
        // scheduled.
        if (state == null) {
            return;
        }
        // The readTime passed here as remainTime is overwritten below whenever the chain
        // continues.
        ReadTimerTask timerTask = new ReadTimerTask(bookId, uid, chapterId, state.startTime, state.getReadTime(), withPopup);
        // An unparseable reply, or one saying no more rewards are available, leaves the state idle
        // and ends the chain.
        if (packetBean == null || packetBean.isNoMore()) {
            keepStateTasks.put(state, null);
            return;
        }
        long rspDelayTime = Math.abs(packetBean.getDetail());
        // For example, with a unit of 1,800,000, detail -600,000 and a previous remainTime of
        // 60,000, the delay is 600,000. The next remainTime is 1,800,000 - 600,000 + 60,000 =
        // 1,260,000, and the task runs after 601,000 ms.
        timerTask.remainTime = state.getUnitTaskTime() - rspDelayTime + remainTime;
        scheduleTask(state, timerTask, rspDelayTime + 1000);
        // count holds the number of completed units. formatReadTime multiplies it by the unit to
        // show the total reading time.
        if (packetBean.isOk()) {
            state.setCount(state.getCount() + 1);
            final Activity activity = AppManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing() && activity instanceof PacketListener) {
                // The listener is called on the UI thread. The current activity is checked again
                // inside the runnable because it may have changed between posting and running.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity current = AppManager.getInstance().getCurrentActivity();
                        if (current != null && !current.isFinishing() && current instanceof PacketListener) {
                            ((PacketListener) current).onStateUpdated(state);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a full-width popup, 100 dp high, at the top of the content view with the total reading
     * time. It closes itself after 3000 ms.
     */
    public static void showReadTipPopup(Activity activity, String uid) {
        ReadKeepState state = findState(keepStateTasks, uid);
        if (state == null || activity == null) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        // tipPopup is shared with showRedPacketPopup. A cached popup built with another layout is
        // replaced.
        if (tipPopup == null || tipPopup.getContentView().findViewById(R.id.readPacketPopWindow_title) == null) {
            dismissTipPopup();
            int width = DisplayUtils.getScreenWidth(activity.getApplicationContext());
            View contentView = activity.getLayoutInflater().inflate(R.layout.activity_dialog_readpacket, null);
            PopupWindow popupWindow = new PopupWindow(contentView, width, DensityUtils.dp2px(100.0F));
            popupWindow.setAnimationStyle(R.style.redpacketPopWindowStyle);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            tipPopup = popupWindow;
        }
        TextView tipText = (TextView) tipPopup.getContentView().findViewById(R.id.readPacketPopWindow_title);
        // The total shown is count multiplied by unitTaskTime, formatted as minutes or hours.
        tipText.setText(String.format(activity.getResources().getString(R.string.read_time_tip), formatReadTime(state.getCount(), state.getUnitTaskTime())));
        tipPopup.showAtLocation(root, Gravity.TOP, 0, 0);
        // The shown window is captured so this timer's dismissal only applies while that same
        // window is still the cached one. A newer popup is left alone.
        final PopupWindow shownPopup = tipPopup;
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipPopup == shownPopup) {
                    dismissTipPopup();
                }
            }
        }, 3000);
    }

    /**
     * A 100 x 130 dp popup anchored bottom-right. When tipPopup is null it is built from the
     * red-packet layout; otherwise the existing window is reused and its listeners are replaced.
     */
    public static void showRedPacketPopup(Activity activity, final String bookId, final String uid, final String chapterId, final boolean withPopup, View.OnClickListener clickListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (tipPopup == null) {
            View contentView = activity.getLayoutInflater().inflate(R.layout.layout_reader_readpacket, null);
            PopupWindow popupWindow = new PopupWindow(contentView, DensityUtils.dp2px(100.0F), DensityUtils.dp2px(130.0F));
            popupWindow.setAnimationStyle(R.style.redpacketPopWindowStyle);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            tipPopup = popupWindow;
        }
        tipPopup.getContentView().findViewById(R.id.readPacketView_redPacketClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissTipPopup();
                resetReadKeep(view.getContext(), bookId, uid);
                // resetReadKeep clears the pause first, so this start schedules a new timer
                // instead of showing the popup again.
                startReadTimer(view.getContext(), bookId, uid, chapterId, withPopup);
            }
        });
        tipPopup.getContentView().findViewById(R.id.readPacketView_redPacket).setOnClickListener(clickListener);
        // The negative y offset lifts the popup 56 dp above the bottom edge.
        tipPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.RIGHT, 0, -DensityUtils.dp2px(56.0F));
    }

    /**
     * Total reading time is count times the unit, shown in whole minutes below an hour and in
     * hours with one decimal from an hour up. For example, count 1 with a unit of 1,800,000 gives
     * 30 minutes, and count 3 gives 90 minutes, shown as 1.5 hours. The int count is widened to
     * long before the multiply.
     */
    private static String formatReadTime(int count, long unitTaskTime) {
        long readTime = count * unitTaskTime;
        int minute = (int) (readTime / 60 / 1000);
        if (minute < 60) {
            return minute + "分钟";
        }
        return NumberUtils.format(minute / 60f, 1) + "小时";
    }

    /**
     * The reference is cleared only when the popup is showing. A hidden popup stays cached and is
     * reused by the next show call.
     */
    public static void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Held softly so it can be collected while unused. showAnswerDialog rebuilds it when the
     * reference is empty.
     */
    private static SoftReference<AlertDialog> dialogRef;

    public static boolean isDialogShowing() {
        return dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing();
    }

    /**
     * As with the popup, the reference is cleared only while the dialog is showing.
     */
    public static void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef = null;
        }
    }

    public static void dismissAll() {
        dismissTipPopup();
        dismissDialog();
    }

    /**
     * Finds the next calendar date in the device's default zone, with the month and year rolling
     * over after the month's last day. It then returns 05:00:00 GMT on that date in epoch
     * milliseconds.
     */
    public static long getNextDayTimestamp() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int nextDay = day + 1;
        if (nextDay > maxDay) {
            nextDay = 1;
            // After the last day of month 11, the month wraps to 0 and the year increases by one.
            // For example, day 31 of a 31-day month becomes day 1 of the following month.
            month = (month + 1) > 11 ? 0 : month + 1;
            if (month == 0) {
                year = year + 1;
            }
        }
        // The zone is switched only after the date fields are read, so the date is local while the
        // hour is set in GMT.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(year, month, nextDay, 5, 0, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Closes any popup, logs an analytics event, and opens the reward answer page in
     * WebViewActivity with an empty timestamp argument.
     */
    public static void openAnswerPage(Context ctx) {
        dismissTipPopup();
        if (ctx != null) {
            MobclickAgent.onEvent(ctx,"dthbmdjl","漫画岛红包阅读红包点击去答题");
            Intent intent = WebViewActivity.createIntent(ctx,
                    "答题领红包",
                    "https://h5.reader.example/public/reward-comic/main.html?timestamp=%s&platform=android&from=reading&version=4&token=",
                    "");
            // ctx may be a view's or the application's context, and Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Persisted one-time flag. The invite flow sets it after showing the answer dialog or the
     * relogin prompt, so each is shown once.
     */
    public static boolean isReadPacketReady(Context context) {
        return BookCache.isReadPacketReady(context);
    }

    public static void setReadPacketReady(Context context, boolean flag) {
        BookCache.setReadPacketReady(context, flag);
    }

    /**
     * Signs the user out of the third-party platform they logged in with: platform "1" maps to QQ,
     * "3" to Wechat and anything else to SinaWeibo. It then clears the user, the stored
     * rotateArgs, and the USER table, and broadcasts "logout_success" on the EventBus.
     */
    public static void logout(Context context, User user) {
        if (context != null && user != null) {
            // An SDK init failure is discarded, and the logout continues.
            try{
                ShareSDK.initSDK(context.getApplicationContext());
            }catch (Exception e){
                e.getMessage();
            }
            // The platform is read from AppConfig.currentUser, not from the user argument.
            if (CommonUtils.isEqual("1", AppConfig.currentUser.platform)) {
                AppInstallUtils.removeAccount(context, QQ.NAME);
            } else if (CommonUtils.isEqual("3", AppConfig.currentUser.platform)){
                AppInstallUtils.removeAccount(context, Wechat.NAME);
            }else {
                AppInstallUtils.removeAccount(context, SinaWeibo.NAME);
            }
            user.cleanUser();
            PrefUtils.putString(context,"rotateArgs",null);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            dbHelper.open();
            dbHelper.clearTable("USER");
            user.cleanUser();
            EventBus.getDefault().post("logout_success");
        }
    }

    public static void requestInviteReward(final Activity activity) {
        // Runs only for live activities outside the excluded screens, and only when the feature
        // flag is on.
        if ((activity != null) && !activity.isFinishing() && !isExcludedActivity(activity)) {
            if (isReadPacketEnabled(activity)) {
                final Context context = activity.getApplicationContext();
                final String userAgent = getUserAgent(activity);
                final String uid = AppConfig.currentUser.uid;
                final String zid = AppConfig.currentUser.zhuishuId;
                // Without both ids no invite request is made. Once per ready flag, a user with a
                // uid but no zid is logged out and sent to login. Anyone else gets the answer
                // dialog.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(zid)) {
                    if (!isReadPacketReady(activity)) {
                        setReadPacketReady(activity, true);
                        if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(zid)) {
                            ToastUtils.showLongToast(activity, "重新登录后可领取红包哟");
                            logout(activity, AppConfig.currentUser);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        } else {
                            showAnswerDialog(activity, null);
                        }
                    }
                } else {
                    // The WebView user agent is sent with the request. A promoter in the reply
                    // takes precedence over the invite id saved earlier.
                    ApiClient.requestInviteId(context, userAgent, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String response) {
                            InviteIDBean bean = JsonParser.fromJson(response, InviteIDBean.class);
                            if (bean != null && bean.isOk()) {
                                String query = bean.getQuery();
                                String inviteId = PrefUtils.getString(context, "invite_hongbao_id");
                                if (bean.getDoc() != null && !TextUtils.isEmpty(bean.getDoc().getPromoter())) {
                                    inviteId = bean.getDoc().getPromoter();
                                }
                                // With both a query and an invite id, both are saved. If the
                                // feature is available for this uid, a red packet is requested and
                                // the invite id is reported.
                                if(!TextUtils.isEmpty(query)&&!TextUtils.isEmpty(inviteId)){
                                    final String uid = AppConfig.currentUser.uid;
                                    String zid = AppConfig.currentUser.zhuishuId;
                                    if(!TextUtils.isEmpty(query)){
                                        PrefUtils.putString(context, "springboard_query", query);
                                    }
                                    if(!TextUtils.isEmpty(inviteId)){
                                        PrefUtils.putString(context, "invite_hongbao_id", inviteId);
                                        if(isReadPacketAvailable(context,uid)){
                                            requestRedPacket(context,uid,zid,inviteId,query);
                                            reportInviteId(context,uid,zid,inviteId);
                                        }
                                    }
                                }else{

                                    String inviteId2 = PrefUtils.getStringOrDefault(context, "invite_hongbao_id", "");
                                    if(!isReadPacketReady(context)&&TextUtils.isEmpty(inviteId2)){
                                        setReadPacketReady(context,true);
                                        // The current activity is looked up again because the
                                        // reply can arrive after the screen has changed.
                                        // showAnswerDialog ignores a null activity.
                                        Activity activity = ActivityStackUtils.getCurrentActivity();
                                        showAnswerDialog(activity,null);
                                    }

                                }
                            } else {
                                // A non-ok reply is routed to the failure handler, which does
                                // nothing.
                                onResponseFail(null, response);
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable throwable, String errorMsg) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Screens where the invite-reward flow does not start: splash, sex selection, help, login and
     * binding screens, the main tabs and the two reader screens.
     */
    public static boolean isExcludedActivity(Activity activity) {
        if (activity instanceof SplashLogoActivity
                || activity instanceof SplashActivity
                || activity instanceof SelectSexActivity
                || activity instanceof HelpActivity
                || activity instanceof LoginActivity
                || activity instanceof ShareLoginActivity
                || activity instanceof MobUIShell
                || activity instanceof BookStoreActivity
                || activity instanceof BookShelfActivity2
                || activity instanceof WeiboHomeActivity
                || activity instanceof MoreActivity
                || activity instanceof ComicPicReadActivity
                || activity instanceof KingReaderActivity
                || activity instanceof BindPhoneActivity) {
            return true;
        }
        return false;
    }

    /**
     * Builds a throwaway WebView just to read its default user agent. Any failure yields an empty
     * string.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            userAgent = webSettings.getUserAgentString();
        } catch (Throwable e) {

        }
        return userAgent;
    }

    public static boolean isTabActivity(Activity activity) {
        return activity instanceof TabSelectActivity
                || activity instanceof BookStoreActivity
                || activity instanceof BookShelfActivity2
                || activity instanceof WeiboHomeActivity
                || activity instanceof MoreActivity;
    }

    /**
     * True only with a context, a non-empty uid, the config flag on, and the user's stored
     * read-packet switch on. That switch defaults to true when unset.
     */
    public static boolean isReadPacketAvailable(Context context, String uid) {
        if (context != null && !TextUtils.isEmpty(uid)) {
            boolean readingState = PrefUtils.getBoolean(context, AppConfig.KEY_READ_PACKET_STATE, true);
            if (isReadPacketEnabled(context) && readingState) {
                return true;
            }
        }
        return false;
    }

    //配置是否开启红包
    public static boolean isReadPacketEnabled(Context context) {
        // Only the exact value "1" enables the feature. A missing or different value disables it.
        if (context != null && "1".equals(PreferenceUtil.getConfigValue(context, "hbxs"))) {
            return true;
        }
        return false;
    }

    /**
     * Sends at most one request per 1000 ms. For example, with the last accepted call at 5,000 and
     * now 5,800, the gap of 800 drops this call.
     */
    private static void requestRedPacket(Context context, String bookId, String uid, String chapterId, String number) {
        long currentTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(uid) && context != null && (currentTime - lastRequestTime) > 1000) {
            lastRequestTime = currentTime;
            ApiClient.requestHongBao(context.getApplicationContext(), bookId, uid, chapterId, number, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    HongBaoResult bean = JsonParser.fromJson(response, HongBaoResult.class);
                    final Activity activity = ActivityStackUtils.getCurrentActivity();
                    if (bean != null && bean.isOk() && activity != null && !activity.isFinishing()) {
                        // While the answer dialog is already up, a reply is ignored. Otherwise it
                        // shows the dialog, with number as its timestamp, or shows the tips and
                        // clears the saved invite id.
                        if (!isDialogShowing()) {
                            if (bean.isShowDialog()) {
                                showAnswerDialog(activity, number);
                            } else if (!TextUtils.isEmpty(bean.getTips())) {
                                ToastUtils.showToast(activity, bean.getTips());
                                PrefUtils.putString(activity.getApplicationContext(), "invite_hongbao_id", "");
                            }
                        }
                    }

                }

                @Override
                public void onResponseFail(Throwable throwable, String errorMsg) {

                }
            });
        }
    }

    /**
     * Implemented by activities that show reward progress. onReadResponse calls it on the UI
     * thread after each successful unit.
     */
    public interface PacketListener {
        void onStateUpdated(ReadKeepState state);
    }


    /**
     * 展示答题红包弹出框
     *
     * @param activity 当前界面
     */
    private static void showAnswerDialog(Activity activity, final String timeStamp) {
        // The layout is inflated fresh each time, while the AlertDialog itself is reused from
        // dialogRef when it is still alive.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View layout = View.inflate(activity, R.layout.task_center_hongbao, null);
            TextView next = (TextView) layout.findViewById(R.id.go_answer);
            ImageView cancel = (ImageView) layout.findViewById(R.id.hongbao_cancel);
        if (dialogRef == null || dialogRef.get() == null) {
            dialogRef = new SoftReference<>(new AlertDialog.Builder(activity).create());
        }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context=v.getContext();
                    // A user with a zhuishuId goes to the answer page. Any open WebViewActivity is
                    // closed first, and the URL variant depends on whether an invite id is saved.
                    // Anyone else is sent to login.
                    if(!TextUtils.isEmpty(AppConfig.currentUser.zhuishuId)){
                        MobclickAgent.onEvent(context,"mhd_go_answer");
                        MobclickAgent.onEvent(context,"dthbmdjl","漫画岛红包扫码弹层点击去答题");
                        ActivityStackUtils.finishActivity(WebViewActivity.class);
                        String url;
                        String inviteId = PrefUtils.getStringOrDefault(context,"invite_hongbao_id","");
                        if ((TextUtils.isEmpty(inviteId))) {
                            url = "https://h5.reader.example/public/reward-comic/main.html?timestamp=%s&platform=android&version=4&token=";
                        }else{
                            url = "https://h5.reader.example/public/reward-comic/main.html?timestamp=%s&platform=android&version=4&from=appDialog&token=";
                        }
                        Intent intent = WebViewActivity.createIntent(context,"答题领红包",url,timeStamp);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dismissDialog();
                    }else{
                        ToastUtils.showToast(context,"登录后，即可参与答题领红包活动，现金等你拿哟！");
                        Intent intent = new Intent(context,LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dismissDialog();
                    }

                }
            });
        // Not cancelable, so the back key does not close it; only the cancel and go buttons do.
        dialogRef.get().setCancelable(false);
        dialogRef.get().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView comes after show() because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dialogRef.get().show();
        dialogRef.get().setContentView(layout);
        MobclickAgent.onEvent(activity.getApplicationContext(),"dthbmdjl","漫画岛红包扫码弹层显示");

    }

    /**
     * Fire-and-forget report that needs all three ids non-empty and a non-null context. The reply
     * is ignored either way.
     */
    public static void reportInviteId(Context context, String uid, String zid, String inviteId){
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(zid) && !TextUtils.isEmpty(inviteId)) {
            ApiClient.reportInviteId(context.getApplicationContext(),uid, zid, inviteId, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                }

                @Override
                public void onResponseFail(Throwable throwable, String errorMsg) {
                }
            });
        }
    }
}

/*
 * Receives callbacks from the Getui push SDK and turns them into notifications, activity launches
 * and push tags. onReceiveMessageData parses each payload as JSON: a positive msgtype shows a book
 * notification; otherwise a "Text" field becomes a notification in the foreground or an immediate
 * action in the background, and payloads without it route through PushActionRouter or start detail
 * activities. onReceiveClientId registers one tag per subscribed book plus a user tag. After a
 * background text message the push list is fetched and its award count goes to the listener given
 * to setAwardListener.
 */
package com.android.comicsisland.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fentenor.adhocsdk.AdhocTracker;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BooklistDetailActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.NotificationActivity;
import com.android.comicsisland.activity.PushJumpActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.RecallFriendsActivity;
import com.android.comicsisland.activity.TopicDetailActivity;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.GePushDataBean;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.db.UserLoader;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.net.ResponseCallback2;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *
 * 重写GTIntentService，接收个推SDK消息回调
 */
@NBSInstrumented
public class MyPushIntentService extends GTIntentService {

	public boolean registered;
	private static final String LOG_TAG = "GetuiSdkDemo";
	private static int instanceCount;
	public DatabaseHelper subscriptions;
	/**
	 * Scratch list that syncPushTags rebuilds on each call.
	 */
	private List<String> bookIds=new ArrayList<String>();
	/**
	 * Null until setAwardListener is called; handleAwardInfo calls it.
	 */
	private AwardListener listener;

	/**
	 * Receives the award count parsed from the push-list response.
	 */
	public interface AwardListener{
		public void onAwardCount(int count);
	}

	/**
	 * The database is opened once per service instance, when it has its context. loadUser and
	 * syncPushTags read from it later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.subscriptions = DatabaseHelper.getInstance(this);
		subscriptions.open();
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.e(LOG_TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		AdhocTracker.track("touchuan_click",1);// 记录个推点击量
		try {
			// 判断用户信息是否存在
			if (AppConfig.userInfo == null || TextUtils.isEmpty(AppConfig.userInfo.uid)) {
				// Restores the user from the database when none is in memory, so later branches
				// can read AppConfig.userInfo.uid.
				AppConfig.setUser(UserLoader.loadUser(subscriptions));
			}
			byte[] payload = msg.getPayload();
			// Decoded with the platform default charset.
			String info = new String(payload);
			if (info != null && !TextUtils.isEmpty(info)) {
				String msgtype = JsonUtils.getString(info, "msgtype");
				// Any msgtype that converts to a value above zero, for example "2", is a book
				// push; everything else falls to the text branches.
				int type = NumberUtils.toInt(msgtype);
				if (type > 0) {
					// 书籍推送
					GePushDataBean bean = JsonParser.parse(info, GePushDataBean.class);
					showBookNotification(context, msg.getMessageId(), bean);
				} else {
					// 用户消息推送
					String message = JsonUtils.getString(info, "Text");
					if (message != null && !TextUtils.isEmpty(message)) {
						String type2 = JsonUtils.getString(info, "Type");
						// In the foreground the user gets a notification; in the background the
						// message acts at once, then page 1 of the push list, 20 items, is
						// requested and its response goes to handleAwardInfo.
						if (BaseApplication.isInForeground()) {
							showTextNotification(context, message, type2);
						} else {
							handleTextMessage(context, message, type2);
							//刷新角标
							ApiClient.requestPushList(context, AppConfig.userInfo.uid, 1, 20,  new ResponseCallback2(context) {
								@Override
								public void onResponseSuc(String responseInfo) {
									handleAwardInfo(responseInfo);
								}

								@Override
								public void onResponseFail(Throwable exception, String errorInfo) {
									exception.printStackTrace();
								}
							});
						}
					} else {
						// Without Text, a targetmethod hands off to PushActionRouter; without one,
						// each of bookid, blogid, keyword with tittle, and keyword_booklist with
						// tittle_booklist that is present launches its own activity, so one
						// payload can start several.
						String target = JsonUtils.getString(info, "targetmethod");
						if (target != null) {
							String targetAgrument = JsonUtils.getString(info, "targetargument");
							String title = JsonUtils.getString(info, "title");
                            // Falls back to the key spelled "tittle" when "title" yields null.
                            if(title==null){
                                title = JsonUtils.getString(info, "tittle");
                            }
							String storeBookId  = JsonUtils.getString(info, "storeBookId");
							// 跳转
							PushActionRouter.getInstance().route(MyPushIntentService.this,target, targetAgrument, storeBookId,title);
						} else {
						    //跳转书籍详情
							String bookid = JsonUtils.getString(info, "bookid");
							String store_bookid = JsonUtils.getString(info, "store_bookid");
							if (!TextUtils.isEmpty(bookid)) {
								BookDetailExposure exposure = new BookDetailExposure(
										bookid, store_bookid,
										"推送", 0);
								Intent intent = new Intent(context,
										BookDetailActivity.class);
								// NEW_TASK is required because these starts come from a service
								// context, not an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("bigBookId", bookid);
								intent.putExtra("storeBookId", store_bookid);
								intent.putExtra("from_push", true);
								intent.putExtra("exposure_object", exposure);
								startActivity(intent);
							}
							//跳转微博详情
							String blogid = JsonUtils.getString(info, "blogid");
							if (!TextUtils.isEmpty(blogid)) {
								Intent intent = new Intent(context,
										NewWeiboDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("blogid_push", blogid);
								startActivity(intent);
							}
							//跳转微博话题详情
							String key = JsonUtils.getString(info, "keyword");
							String tittle = JsonUtils.getString(info, "tittle");
							if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(tittle)) {
								Intent intent = new Intent(context,
										TopicDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("keyword_push", key);
								intent.putExtra("tittle_push", tittle);
								startActivity(intent);
							}
							//跳转书单详情
							String key_booklist = JsonUtils.getString(info, "keyword_booklist");
							String tittle_booklist = JsonUtils.getString(info, "tittle_booklist");
							if (!TextUtils.isEmpty(key_booklist) && !TextUtils.isEmpty(tittle_booklist)) {
								Intent intent = new Intent(context,
										BooklistDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("keyword_push", key_booklist);
								intent.putExtra("tittle_push", tittle_booklist);
								startActivity(intent);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		// Any exception while parsing or launching is printed and the message is dropped.
		e.printStackTrace();
		}
	}

	/**
	 * 更新角标
	 */
	private void handleAwardInfo(String response){
		// Expects a response whose "info" field holds JSON with "awardcount"; for example an
		// awardcount of "3" reaches the listener as 3. A missing or non-numeric count, or no
		// listener set, ends in the catch and nothing is reported.
		try{
			if(!TextUtils.isEmpty(response)){
				String info = JsonUtils.getString(response, "info");
				if(!TextUtils.isEmpty(info)){
					String count = JsonUtils.getString(info,"awardcount");
					int tagCount=Integer.parseInt(count);
					listener.onAwardCount(tagCount);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 文本消息
	 */
	private void showTextNotification(Context context, String message, String type) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("漫画岛:");
		mBuilder.setSmallIcon(R.drawable.icon);
		// Silent mode gets a vibration pattern of {0} and no sound; otherwise only default
		// vibration is set.
		if (DeviceUtils.isSilentMode()) {
			mBuilder.setVibrate(new long[]{0});
			mBuilder.setSound(null);
		} else {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		// The id is the current time in ms modulo 100000; a time ending in 123456 gives 23456. It
		// is also the PendingIntent request code, and the ids repeat every 100 seconds.
		int id = Integer.parseInt(""+System.currentTimeMillis()%100000);
		// The message itself is parsed as JSON: Type "4" with a targetmethod opens
		// PushJumpActivity carrying the raw message; anything else shows the message text.
		String target=JsonUtils.getString(message, "targetmethod");
		if(type!=null && type.equals("4")&&(target!=null)){
			String title = JsonUtils.getString(message, "title");
			if(title!=null){
				mBuilder.setContentText(title);
				mBuilder.setTicker(title);
			}else{
				mBuilder.setContentText("漫画岛");
				mBuilder.setTicker("漫画岛");
			}
			// 事件跳转
			Intent intent = new Intent(context, PushJumpActivity.class);
			intent.putExtra("message", message);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mBuilder.setContentIntent(pendingIntent);
		}else{
			mBuilder.setContentText(message);
			mBuilder.setTicker(message);
            // A tap opens RecallFriendsActivity for a signed-in user and LoginActivity otherwise;
            // userInfo must be non-null here.
            if(!TextUtils.isEmpty(AppConfig.userInfo.uid)){
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, id, new Intent(context, RecallFriendsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                mBuilder.setContentIntent(pendingIntent);
            } else{
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, id, new Intent(context, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.setContentIntent(pendingIntent);
            }
		}
		mBuilder.setAutoCancel(true);
		notificationManager.notify(id, mBuilder.build());
	}

	/**
	 * 书籍推送
	 */
	private void showBookNotification(Context context, String message, GePushDataBean bean) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(" 漫画岛");
		mBuilder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon));
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentText(bean.getTitle());
		mBuilder.setTicker(bean.getTitle());
		mBuilder.setColor(Color.TRANSPARENT);
		if (DeviceUtils.isSilentMode()) {
			mBuilder.setVibrate(new long[]{0});
			mBuilder.setSound(null);
		} else {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		// The notification id and request code come from store_bookid, so a second push for the
		// same book replaces the first; a non-numeric id throws NumberFormatException, which
		// onReceiveMessageData catches, and nothing is shown.
		int id = Integer.parseInt(bean.getStore_bookid());
		// Only msgtype 2 with a tag gets a tap action, and the tag is passed as bigBookId; other
		// book pushes show a notification that opens nothing.
		if(bean.getMsgtype() == 2) {
			if (bean.getTag() != null) {
				BookDetailExposure exposure = new BookDetailExposure(
						bean.getTag(), bean.getStore_bookid(),
						"推送", 0);
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("bigBookId", bean.getTag());
				intent.putExtra("storeBookId", bean.getStore_bookid());
				intent.putExtra("from_push", true);
				// CLEAR_TOP with NEW_TASK reuses an existing BookDetailActivity in its task by
				// finishing the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("exposure_object", exposure);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mBuilder.setContentIntent(pendingIntent);
			}
		}
		mBuilder.setAutoCancel(true);
		notificationManager.notify(id, mBuilder.build());
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.d(LOG_TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		// Tags are resynced each time the SDK reports a non-empty client id.
		if (!TextUtils.isEmpty(clientid)) {
			syncPushTags();
		}
	}

	private void syncPushTags(){
		// bookIds is cleared, then filled with the subscribed ids without duplicates; for example
		// [7, 7, 9] becomes [7, 9].
		bookIds.clear();
		try {
			List<String> loadIds = subscriptions.getSubscribedBookIds();
			for(int i=0;i<loadIds.size();i++){
				if(!bookIds.contains(loadIds.get(i))){
					bookIds.add(loadIds.get(i));
				}
			}
			// With no subscriptions, no tags are sent at all, not even the user tag.
			if (bookIds != null && bookIds.size() > 0) {
				// One extra slot holds the user tag, so [7, 9] yields bookid_7, bookid_9 and
				// userid followed by the uid, all sent in one setTag call.
				Tag tags[]=new Tag[bookIds.size()+1];
				for(int i=0;i<bookIds.size();i++){
					Tag tag=new Tag();
					tag.setName("bookid_"+bookIds.get(i));
					tags[i]=tag;
				}
				if (AppConfig.userInfo == null || TextUtils.isEmpty(AppConfig.userInfo.uid)) {
					AppConfig.setUser(UserLoader.loadUser(subscriptions));
				}
				Tag tag=new Tag();
				tag.setName("userid"+AppConfig.userInfo.uid);
				tags[bookIds.size()]=tag;
                PushManager.getInstance().setTag(this, tags,"getui");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(LOG_TAG, "onReceiveOnlineState -> "
				+ (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(LOG_TAG, "onReceiveCommandResult -> " + cmdMessage);
	}

	/**
	 * 处理推送文本消息
     */
	private void handleTextMessage(Context context, String message, String type) {
		// Makes the same choice as showTextNotification but acts at once: Type "4" with a
		// targetmethod is routed directly; other messages open NotificationActivity only for a
		// signed-in user and are dropped otherwise.
		String target = JsonUtils.getString(message, "targetmethod");
		if(type!=null && type.equals("4")&&(target!=null)){
			String targetAgrument = JsonUtils.getString(message,"targetargument");
			String title = JsonUtils.getString(message,"title");
			String storeBookId  = JsonUtils.getString(message, "storeBookId");
			PushActionRouter.getInstance().route(context, target, targetAgrument, storeBookId,title);
		} else {
			if(!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_push", message);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * The listener is called from the push-list callback through handleAwardInfo.
	 */
	public void setAwardListener(AwardListener listener){
		this.listener=listener;
	}

	/**
	 * Hands this service instance to a caller holding the binder, which can then set the award
	 * listener.
	 */
	public class LocalBinder extends Binder {
		public MyPushIntentService getService() {
			return MyPushIntentService.this;
		}
	}
}

/*
 * Handles each alarm broadcast by checking for comic updates and showing a notification. onReceive
 * checks the toast setting and the last-notified date, then checkCollectionUpdates posts the
 * collected comics to the server. With nothing collected, no update or a non-200 code,
 * requestPushMessage asks for a push message instead. Replies reach handleResponse, which routes
 * type 5 or 6 to a parser that may notify. Each notification saves today's date, so later alarms
 * that day stop in onReceive; when nothing is shown, the next alarm tries again.
 */
package com.android.comicsisland.broadcast;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Log;

import com.android.comicsisland.activity.MainActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.http.ClientConfig;
import com.android.comicsisland.http.HttpClient;
import com.android.comicsisland.http.RequestParams;
import com.android.comicsisland.tools.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReceiver extends BroadcastReceiver {
	/**
	 * Set in onReceive; the HTTP callbacks, the channel lookup and the notification code all read
	 * it through this field.
	 */
	public Context context;
	public Intent intent;
	/**
	 * Starts as the broadcast's "msg" extra; handleUpdateResponse overwrites it with the text that
	 * showRackNotification shows.
	 */
	public String message;
	public DatabaseOperator database;
	/**
	 * One client per receiver instance; postJson and postForm both reset its cookie policy and
	 * client config before each post.
	 */
	HttpClient httpClient = new HttpClient();
	private static final String logTag = TaskReceiver.class.getName();
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.message = intent.getStringExtra("msg");

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String today = df.format(date);
		// The default can never equal today, so with no saved date the check goes ahead.
		String updateMessageDate = PrefsUtil.getString(context, "isTip",
				"updateMessageDate", "1900-1-1"); //为了判断是否是同一天，先判断日前保存与当前时间是否相同
		// Example: if the 20:00 run showed a notification and saved today's date, the 20:30 and
		// 21:20 alarms request nothing.
		if (isToastEnabled(context) && !updateMessageDate.equals(today)) {
			checkCollectionUpdates();
		}
	}

	private boolean isToastEnabled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"com.android.comicsisland", 0);
		// A missing setting counts as enabled.
		boolean b = settings.getBoolean("updataToast", true);
		return b;
	}

	/**
	 * 更新收藏列表里的漫画
	 */
	public void checkCollectionUpdates() {
		JSONArray jarry = new JSONArray();
		
		database = DatabaseOperator.getInstance(context);
		database.open();
		// Only rows with first = 1 are sent; column 1 (lastuptime) becomes updatetime and column 0
		// (mid) becomes bookid.
		Cursor cursor =  database.rawQuery("select mid,lastuptime from MY_COLLECTION "+ "where first = 1",null);
		while(cursor.moveToNext())
		{
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("updatetime", cursor.getString(1));
				jobj.put("bookid", cursor.getString(0));
				Log.i(logTag, "jsonstr======" + jobj.toString());
				jarry.put(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		// With no collected comics there is nothing to check, so the push-message request is made
		// at once.
		if (jarry.length() > 0) {
			String url = "http://api.example/comic/comicsupdateinfo";
			// 5：收藏漫画更新的请求
			postJson(url, jarry.toString(), true, 5);
		} else {
			requestPushMessage();
		}
	}

	/**
	 * 向服务器请求推送消息
	 */
	protected void requestPushMessage() {
		Log.i(logTag, "pushMessage======");
		String url = "http://api.example/comic/pushmessage";
		RequestParams params = new RequestParams();
		params.put("type", "0");
		// 6：推送消息的请求
		postForm(url, params, 6);
	}

	/**
	 * 获取渠道的id
	 * **/
	public String getChannelId() {
		ApplicationInfo appinfo = null;
		String dataVal = "";
		try {
			appinfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA);
			dataVal = appinfo.metaData.getString("UMENG_CHANNEL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dataVal == null || "".equals(dataVal)){
			try{
				dataVal = "" + appinfo.metaData.getInt("UMENG_CHANNEL");
			}catch(Exception ex){
				
			}
			
		}
		Log.i(logTag, "======channelId:"+dataVal);
		return dataVal;
	}

	/**
	 * 以post提交json对象
	 * 
	 * @param url
	 * @param jsonstr
	 * @param isCookie
	 * @param type
	 */
	protected void postJson(String url, String jsonstr, boolean isCookie,
			int type) {
		// Only building the entity throws the checked exception; it is logged and no request is
		// sent.
		try {
			StringEntity strEntity = new StringEntity(jsonstr);
			RequestParams params = new RequestParams();
			// Registers the no-validation cookie spec under "comics" and makes it the client's
			// cookie policy, so cookies the server sets are kept as they are.
			JsonCookieSpecFactory cookieSpec = new JsonCookieSpecFactory(this);
			httpClient.getHttpClient().getCookieSpecs()
					.register("comics", cookieSpec);
			httpClient.getHttpClient().getParams()
					.setParameter(ClientPNames.COOKIE_POLICY, "comics");
			ClientConfig clientConfig = new ClientConfig(context);
			httpClient.setClientConfig(clientConfig);
			url = HttpClient.buildUrl(url, params);
			// The reply returns through UpdateResponseHandler with the caller's type, 5 for the
			// update check.
			httpClient.post(context.getApplicationContext(), url, strEntity,
					"application/json", new UpdateResponseHandler(this, type));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以post表单方式提交数据
	 * 
	 * @param url
	 * @param params
	 * @param type
	 */
	protected void postForm(String url, RequestParams params, int type) {
		// Every form post carries the channel id, so getChannelId runs on each call.
		params.put("channelid", getChannelId());
		ParamsCookieSpecFactory cookieSpec = new ParamsCookieSpecFactory(this);
		httpClient.getHttpClient().getCookieSpecs()
				.register("comics", cookieSpec);
		httpClient.getHttpClient().getParams()
				.setParameter(ClientPNames.COOKIE_POLICY, "comics");
		ClientConfig clientConfig = new ClientConfig(context);
		httpClient.setClientConfig(clientConfig);
		// With a context, a failure shows a toast through ContentResponseHandler; without one,
		// SilentResponseHandler only logs it.
		if (context != null) {
			httpClient.post(context, url, params, new ContentResponseHandler(this, type));
		} else {
			httpClient.post(url, params, new SilentResponseHandler(this, type));
		}
	}
	/**
	 * 处理服务端返回的数据
	 * **/
	protected void handleResponse(String jsonstr, int type) {
		// A null reply is logged and ends the run; types other than 5 and 6 are ignored.
		if(jsonstr == null){
			Log.i(logTag,"请求漫画更新数据失败!");
		}else if (type == 5) {
			handleUpdateResponse(jsonstr);
		} else if (type == 6) {
			handlePushResponse(jsonstr);
		}
	}
	/**
	 * 处理更新漫画的返回结果
	 * **/
	protected void handleUpdateResponse(String jsonstr) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(jsonstr);
			if ("200".equals(jobj.getString("code"))) {
				JSONObject datas;
					// A missing info object throws JSONException, which the outer catch logs,
					// ending the run with no push request.
					datas = jobj.getJSONObject("info");
				JSONArray booksArr = new JSONArray();
				try{
					// A missing or non-array books value counts as no updates.
					booksArr = datas.getJSONArray("books");
				}catch(Exception ex){
					booksArr = new JSONArray();
				}
				if (booksArr.length() > 0) {
					Log.d(logTag, "8点有更新");
					// Only the first updated book is named, formatted into the notice_rack_content
					// string.
					JSONObject book = booksArr.getJSONObject(0);
					String content = String.format(context.getResources().getString(R.string.notice_rack_content), book.getString("bookname"));
					message = content;
					showRackNotification();
				} else {
					requestPushMessage();
				}
			} else {
				Log.i(logTag,"服务器处理异常，异常错误为：" + jobj.getString("code_msg"));
				requestPushMessage();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(logTag, "json解析错误,jsonstr = " + jsonstr);
		}
	}
	
	protected void handlePushResponse(String jsonstr) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(jsonstr);
			if ("200".equals(jobj.getString("code"))) {
				JSONObject datas = jobj.getJSONObject("info");
				// An empty info object means no message; a missing message key throws and is
				// logged by the catch below.
				if(datas.length() == 0){
					Log.i(logTag, "未找到推送消息：" + jobj.toString());
				}else{
					JSONObject msg = datas.getJSONObject("message");
					// An empty message object shows nothing and saves no date, so a later alarm
					// that day asks again.
					if(msg.length() > 0){
						showNotification(msg.getString("title"), msg.getString("content"));
					}
				}
			}else{
				Log.i(logTag,"服务器处理异常，异常错误为：" + jobj.getString("code_msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(logTag, "json解析错误,jsonstr = " + jsonstr);
		}
	}
	/***书架漫画更新的通知
	 * */
	public void showRackNotification() {
		CharSequence contentTitle = "";
		CharSequence contentText;
		PendingIntent contentIntent;
		long when = System.currentTimeMillis();
		Notification notification;
		
		NotificationManager nm = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, null, when);
		
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);   
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(context, MainActivity.class);
		// NEW_TASK lets the activity start from a broadcast context; RESET_TASK_IF_NEEDED applies
		// if the app task already exists.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		
		contentTitle = (CharSequence)context.getResources().getString(R.string.notice_rack_title);
		contentText = message;

		notification.tickerText = contentTitle + "," + contentText;
		setLatestEventInfo(notification, context, contentTitle, contentText,
				contentIntent);
		// Assigned, not OR-ed, so any flags set before are replaced; AUTO_CANCEL removes the
		// notification when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Both notification methods use id 1, so a new one replaces whichever is still showing.
		int randomNotificationIdentifier = 1;
		nm.notify(randomNotificationIdentifier, notification);
		saveUpdateDate();
	}

	/***推送消息的通知
	 * @param title 标题
	 * @param info 内容
	 * */
	public void showNotification(String title,String info) {
		CharSequence contentTitle = "";
		CharSequence contentText;
		PendingIntent contentIntent;
		long when = System.currentTimeMillis();
		Notification notification;
		
		NotificationManager nm = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, null, when);

		notification.tickerText = title + "," + info;
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);   
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		contentTitle = (CharSequence)title;
		contentText = info;

		setLatestEventInfo(notification, context, contentTitle, contentText,
				contentIntent);
		// Only the push-message notification plays the default sound.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		int randomNotificationIdentifier = 1;
		nm.notify(randomNotificationIdentifier, notification);
		
		saveUpdateDate();
	}
	
	/**
	 * What Notification.setLatestEventInfo (gone from the platform) did: the title, text and tap
	 * intent of the notification.
	 */
	private static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
			CharSequence text, PendingIntent intent) {
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}

	@SuppressLint("SimpleDateFormat")
	protected void saveUpdateDate(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		//保存最后一次显示通知的日期
		PrefsUtil.putString(context, "isTip", "updateMessageDate",
				df.format(date));
	}
}

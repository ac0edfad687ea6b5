/*
 * Shows a popup of actions for one post that is passed in through the intent: share to one of five
 * platforms, collect or uncollect, pin or unpin, report, and delete. onCreate reads the post and
 * the cached collect list, loads the share config, then sets button visibility from collectState
 * and from whether the current user owns the post. Requests go out with marks 100, 101, 111 and
 * 112, and onResponse routes each reply by its mark. A successful pin or delete posts a string
 * event on the default EventBus, and most actions finish the activity at once.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.HorizontalListView;
import com.android.comicsisland.share.ShareContent;
import com.android.comicsisland.share.ShareStyle;
import com.android.comicsisland.prefs.SpUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * discuss more Function
 */
@NBSInstrumented
public class WeiboMoreFunctionActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private HorizontalListView shareList;
	private TextView collectText, topText, reportText, deleteText, cancelText;
	private View emptyView;
	/**
	 * Set from the "canDeleteWeibo" extra; when true, both report and delete are shown whoever
	 * owns the post.
	 */
	private boolean canDelete;
	private WeiboDetailBean mWeiboDetailBean;
	private LinearLayout popupLayout;
	/**
	 * 0 means the collect list was never read, so the collect button keeps its layout default; 1
	 * means the post is in the list; 2 means the list loaded without it.
	 */
	private int collectState = 0;
	/**
	 * True only when the current user owns the post and its toptype is "4"; it drives the pin
	 * label and whether a tap pins or unpins.
	 */
	private boolean isTop = false;
	private String shareTitle, shareContent, shareUrl;
	/**
	 * Remaining pins for the current user, read from prefs; onTopClick refuses to pin when this is
	 * below 1.
	 */
	private int stickCount;
	/**
	 * Set by sendOperate for type "2" so that parseOperateJson can tell a pin reply from a delete
	 * reply, since both arrive under mark 100.
	 */
	private boolean isTopAction = false;
	private String sinaTitlePrefix, sinaContent, wechatContent, qqContent;
	/**
	 * Cap on share text length, applied only to the SinaWeibo platform.
	 */
	private static final int MAX_WEIBO_LENGTH = 140;
	/**
	 * Filled in onWindowFocusChanged from the post's first picture; while empty, shareTo uses a
	 * default logo image.
	 */
	String shareImageUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_more_function);
		setFinishOnTouchOutside(true);
		// getData must run before loadShareConfig and initView because both read mWeiboDetailBean;
		// it also sets collectState from the cache, so the collect button can show on first
		// layout.
		getData();
		loadShareConfig();
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * 获取intent数据
	 */
	private void getData() {
		Intent intent = getIntent();
		// The caller must put a Bundle under "bundle" holding the post under "bean"; without it
		// the next line throws.
		Bundle bundle = intent.getBundleExtra("bundle");
		mWeiboDetailBean = (WeiboDetailBean) bundle.getSerializable("bean");
		canDelete = intent.getBooleanExtra("canDeleteWeibo", false);
		checkIsCollect();
	}

	public void loadShareConfig() {
		String path = SpUtils.get(this, "DownloadPath", "path", "");
		// Reads the "blogshare" object from a config file kept under the stored download path; if
		// the file or keys are missing, the values below come back as whatever getJsonString
		// yields for absent input.
		String getBlogShareInfo = CommonUtils.getJsonString(CommonUtils.readFile(path + "/change/comicShareCP.txt"), "blogshare");
		shareTitle = CommonUtils.getJsonString(getBlogShareInfo, "sharetitle");
		shareUrl = CommonUtils.getJsonString(getBlogShareInfo, "shareurl");
		String contentStr = CommonUtils.getJsonString(getBlogShareInfo, "publicsharecontent");
		if (!TextUtils.isEmpty(contentStr)) {
			// publicsharecontent 暂不解析
		}
		String parameterStr = CommonUtils.getJsonString(getBlogShareInfo, "parameters");
		if (!TextUtils.isEmpty(parameterStr)) {
			//解析parameterStr,拼接url后面参数
			List<String> parameterList;
			parameterList = JsonUtils.fromJson(parameterStr, new TypeToken<List<String>>() {
			}.getType());
			// Only "blogid" is recognised in the parameter list: with ["blogid"] and post id "42",
			// shareUrl becomes shareUrl + "?blogid=42"; any non-empty list without it still
			// appends a bare "?".
			if (null!=parameterList && parameterList.size()>0) {
				StringBuffer sb = new StringBuffer();
				if (parameterList.contains("blogid")) {
					sb.append("blogid=").append(mWeiboDetailBean.id);
				}
				shareUrl = shareUrl + "?" + sb.toString();
			}
		}
	}

	private void initView() {
		popupLayout = (LinearLayout) findViewById(R.id.popup_report_share);
		shareList = (HorizontalListView) findViewById(R.id.hl_share);
		collectText = (TextView) findViewById(R.id.tv_collect);
		topText = (TextView) findViewById(R.id.tv_top);
		reportText = (TextView) findViewById(R.id.tv_report);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		emptyView = findViewById(R.id.empty_view);
		showOperateBtn();
	}
	

	private void showOperateBtn() {
		// Three cases: canDelete shows report and delete; the owner sees delete only; everyone
		// else sees report only.
		if (canDelete) {
			reportText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(mWeiboDetailBean.userid) && mWeiboDetailBean.userid.equals(AppConfig.userInfo.uid)) {
			reportText.setVisibility(View.GONE);
			deleteText.setVisibility(View.VISIBLE);
		} else {
			reportText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.GONE);
		}
		// Pinning is offered only to the post's owner.
		if (!TextUtils.isEmpty(mWeiboDetailBean.userid) && mWeiboDetailBean.userid.equals(AppConfig.userInfo.uid)) {
			topText.setVisibility(View.VISIBLE);
		} else {
			topText.setVisibility(View.GONE);
		}
		// Collected (1) gets the storeup icon and not collected (2) gets unstoreup.
		if (collectState != 0) {
			collectText.setVisibility(View.VISIBLE);
			CommonUtils.setDrawable(this, collectText, collectState == 1 ? R.drawable.storeup : R.drawable.unstoreup);
		}
		
		// isTop is recomputed only for a logged-in owner; otherwise it keeps its previous value.
		if (!TextUtils.isEmpty(AppConfig.userInfo.uid) && !TextUtils.isEmpty(mWeiboDetailBean.userid) && mWeiboDetailBean.userid.equals(AppConfig.userInfo.uid)) {
			if (!CommonUtils.isNull(mWeiboDetailBean.toptype)&& mWeiboDetailBean.toptype.equals("4")) {
				isTop = true;
			} else {
				isTop = false;
			}
		}
		//是否可以置顶(默认5个置顶)
		stickCount = (int) SpUtils.get(this, "stick_count", AppConfig.userInfo.uid, 5L);
		// Draws the button as "cancel pin" when the post is already pinned, otherwise as "pin".
		CommonUtils.setStickButton(this, topText, isTop ? R.drawable.cancle_stick : R.drawable.stick, isTop ? R.string.cancle_stick : R.string.stick);
	}

	private void initListener() {
		shareList.setOnItemClickListener(this);
		collectText.setOnClickListener(this);
		topText.setOnClickListener(this);
		reportText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		emptyView.setOnClickListener(this);
	}


	/**
	 * 收藏和取消收藏
	 * 
	 * @param iscollect
	 */
	private void sendCollect(String iscollect) {
		// iscollect "1" adds the post and "0" removes it; the reply comes back under mark 112 to
		// responseCollect.
		if (CommonUtils.isNetworkAvailable(this)) {
			pendingRequests.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
				json.put("collecttagid", mWeiboDetailBean.id);
				json.put("collecttagtype", "1");
				json.put("iscollected", iscollect);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The false flag here differs from the true passed by sendOperate and sendReport; its
			// meaning lies in sendRequest.
			sendRequest(AppConfig.baseUrl + AppConfig.collectUrl, json.toString(), false, 112);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * operate type 1 删除 2 置顶或取消置顶
	 * 
	 * @param operateType
	 * @param operateValue
	 */
	public void sendOperate(String operateType, String operateValue) {
		// operateType "1" deletes and "2" pins; for a pin, operateValue "1" pins and "0" unpins,
		// as onTopClick shows.
		if ("2".equals(operateType)) {
			isTopAction = true;
		}
		if (CommonUtils.isNetworkAvailable(this)) {
			pendingRequests.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("id", mWeiboDetailBean.id);
				json.put("idtype", "1");
				json.put("operatetype", operateType);
				json.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
				json.put("logintoken", getPref("logintoken", ""));
				json.put("operatevalue", operateValue);
				// The reply comes back under mark 100 and is handled by parseOperateJson.
				sendRequest(AppConfig.baseUrl + AppConfig.operateUrl, json.toString(), true, 100);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void sendReport(String feedbackdiscussid) {
		// Offline, the report is dropped without a toast, unlike collect and operate; the reply
		// mark 101 has no case in onResponse.
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject json = new JSONObject();
			try {
				json.put("feedtype", "7");
				json.put("feedbackdiscussid", feedbackdiscussid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendJsonRequest(AppConfig.baseUrl + AppConfig.replyUrl, json, true, 101);
		}
	}

	private void checkIsCollect() {
		// A cached collect list on external storage is parsed as type 1, which never rewrites the
		// cache; only when it is empty is the list fetched from the server under mark 111.
		String jsonbuffer = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/BlogCollectjson.txt");
		if (CommonUtils.isEmpty(jsonbuffer)) {
			checkBlogCollect();
		} else {
			parseJson(jsonbuffer, 1);
		}
	}

	private void checkBlogCollect() {
		if (CommonUtils.isNetworkAvailable(this)) {
			pendingRequests.clear();
			// 网络请求用户漫收藏列表
			try {
				JSONObject json = new JSONObject();
				// Unlike sendCollect and sendOperate, a null uid is put as is rather than replaced
				// by an empty string.
				json.put("userid", AppConfig.userInfo.uid);
				sendGetRequest(AppConfig.baseUrl + AppConfig.collectListUrl, json.toString(), false, 111);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResponse(String jsonString, int mark) {
		super.onResponse(jsonString, mark);
		switch (mark) {
		case 100:
			parseOperateJson(jsonString);
			break;
		case 112:
			responseCollect(jsonString);
			break;
		case 111:
			// The fetched list may change collectState, so the buttons are redrawn afterwards.
			parseJson(jsonString, 2);
			showOperateBtn();
			break;
		default:
			break;
		}

	}

	private void parseOperateJson(String json) {
		if (json != null) {
			// Only a "200" code counts as success; any other code leaves the user without
			// feedback.
			if (JsonUtils.parseJsonField(json, "code").equals("200")) {
				if (isTopAction) {
					// isTop still holds the state before the tap, so true means the request was an
					// unpin and the unpin message is shown.
					ToastUtils.showToast(WeiboMoreFunctionActivity.this, isTop ? R.string.cancel_top_success : R.string.top_success);
					EventBus.getDefault().post("top");
				} else {
					ToastUtils.showMessage(WeiboMoreFunctionActivity.this, getString(R.string.delete_discuss_success));
					EventBus.getDefault().post("delete_weibo");
				}
			}
		}
	}

	private void parseJson(String json, int type) {
		// collectState becomes 2 as soon as the code is "200", then 1 if the id is in info.blogs;
		// for example blogs [5, 42] and post id "42" give 1.
		if (TextUtils.equals("200", CommonUtils.getJsonString(json, "code"))) {
			try {
				collectState = 2;
				String weiboCollectStirng = CommonUtils.getJsonString(CommonUtils.getJsonString(json, "info"), "blogs");
				// 保存收藏列表缓存
				if (type == 2 && !CommonUtils.isEmpty(weiboCollectStirng)) {
					CommonUtils.saveFile(Environment.getExternalStorageDirectory() + "/VisitActivity/", "BlogCollectjson", json);
				}
				List<Integer> collectList = new ArrayList<>();
				collectList = JsonUtils.fromJson(weiboCollectStirng, new TypeToken<ArrayList<Integer>>() {
				}.getType());
				// An empty or unparsable list returns early and leaves collectState at 2.
				if (collectList == null || collectList.isEmpty())
					return;
				int sizeInt = collectList.size();
				for (int i = 0; i < sizeInt; i++) {
					Integer tag = collectList.get(i);
					if (mWeiboDetailBean.id.equals(String.valueOf(tag))) {
						collectState = 1;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收藏或取消收藏
	 * 
	 * @param jsonString
	 */
	private void responseCollect(String jsonString) {
		String collectcode = CommonUtils.getJsonString(jsonString, "code");
		if (TextUtils.equals("200", collectcode)) {
			try {
				// Refetches the list so that both the cache and collectState follow the server
				// after a collect change.
				checkBlogCollect();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_delete:
			// finish only closes the activity after this handler returns, so the delete request
			// below is still sent.
			finish();
			sendOperate("1", "1");
			break;
		case R.id.empty_view:
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_collect:// collect or cancel collect
			// The toast is shown before the server replies, so it appears even if the request
			// later fails.
			if (collectState == 1) {
				sendCollect("0");
				Toast.makeText(this, R.string.remove_blog_collect_success, Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(this, "weibo", getString(R.string.remove_collect_blog));
			} else {
				sendCollect("1");
				Toast.makeText(this, R.string.add_blog_collect_success, Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(this, "weibo", getString(R.string.add_collect_blog));
			}
			finish();
			break;
		case R.id.tv_report:
			sendReport(mWeiboDetailBean.id);
			ToastUtils.showToast(WeiboMoreFunctionActivity.this, getString(R.string.reply_success));
			finish();
			break;
		case R.id.tv_top:
			finish();
			onTopClick();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void onTopClick() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Pinning needs at least one remaining pin; unpinning is always allowed.
		if ((stickCount < 1) && (!isTop)) {
			Toast.makeText(this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT).show();
		} else {
			if (!isTop) {
				sendOperate("2", "1");
				MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_confirm_operate));
			} else {
				sendOperate("2", "0");
				MobclickAgent.onEvent(this, "Register_Stick", getResources().getString(R.string.stick_cancel_operate));
			}
			// isTop is not changed here, so the button is redrawn with the state it had before the
			// request.
			CommonUtils.setStickButton(this, topText, isTop ? R.drawable.cancle_stick : R.drawable.stick, isTop ? R.string.cancle_stick : R.string.stick);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// For type "3" posts the first picture of the forwarded post is used as the share
			// image.
			if ("3".equals(mWeiboDetailBean.type)) {
				if (mWeiboDetailBean.forwardinfo.picurls != null && mWeiboDetailBean.forwardinfo.picurls.size()>0) {
					shareImageUrl = mWeiboDetailBean.forwardinfo.picurls.get(0).smallpictureurl;
				}
			} else {
				if (mWeiboDetailBean.picurls != null && mWeiboDetailBean.picurls.size()>0) {
					shareImageUrl = mWeiboDetailBean.picurls.get(0).smallpictureurl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is built here rather than in onCreate because popupLayout has no width until
		// it is laid out; it is rebuilt on each focus change.
		SharePlatformAdapter mShareAdapter = new SharePlatformAdapter(getSharePlatforms(), popupLayout.getWidth());
		shareList.setAdapter(mShareAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// The adapter item's platform ident selects the branch taken in shareTo.
		SharePlatform getItem = (SharePlatform) parent.getAdapter().getItem(position);
		shareTo(getItem.getPlatformIdent());
		NBSEventTraceEngine.onItemClickExit();
	}

	/**
	 * List order sets the order of icons, and the third argument is the ident string that shareTo
	 * matches.
	 */
	public List<SharePlatform> getSharePlatforms() {
		List<SharePlatform> list = new ArrayList<SharePlatform>();
		SharePlatform sinaWeibo = new SharePlatform(R.drawable.sinaweiboshare, getResources().getString(R.string.sinaweibo), "SinaWeibo");
		SharePlatform wechat = new SharePlatform(R.drawable.wechatshare, getResources().getString(R.string.weixing), "Wechat");
		SharePlatform wechatMoments = new SharePlatform(R.drawable.circleshare, getResources().getString(R.string.friend_circle), "WechatMoments");
		SharePlatform qZone = new SharePlatform(R.drawable.qqzoneshare, getResources().getString(R.string.qq_zone), "QZone");
		SharePlatform qq = new SharePlatform(R.drawable.qqshare, getResources().getString(R.string.qq), "QQ");

		list.add(sinaWeibo);
		list.add(wechat);
		list.add(wechatMoments);
		list.add(qZone);
		list.add(qq);
		return list;
	}

	private void shareTo(String platformIdent) {
		// Title, url and content are rebuilt from the post on every share and replace the values
		// set by loadShareConfig.
		String title = String.format(getResources().getString(R.string.shareweibo_title), mWeiboDetailBean.screenname);
		String url = "http://www.app-site.example/Share/Comic/ComicBlog?blogid=" + mWeiboDetailBean.id;
		shareTitle = title;
		shareUrl = url;
		shareContent = mWeiboDetailBean.content;

		ShareContent share = new ShareContent();
		share.setPlatform(platformIdent);

		if ("SinaWeibo".equals(platformIdent)) {
			// SinaWeibo and WechatMoments first drop any stored authorization, so the account is
			// authorized again.
			removeShareAccount(platformIdent);
			shareTitle = TextUtils.isEmpty(sinaTitlePrefix) ? shareTitle : sinaTitlePrefix + shareTitle;
			shareContent = TextUtils.isEmpty(sinaContent) ? shareContent : sinaContent;
		}
		
		if ("WechatMoments".equals(platformIdent)) {
			removeShareAccount(platformIdent);
		}

		// Only the two Wechat idents get a separate link url.
		if ("Wechat".equals(platformIdent) || "WechatMoments".equals(platformIdent)) {
			share.setUrl(shareUrl);
			shareContent = TextUtils.isEmpty(wechatContent) ? shareContent : wechatContent;
		}

		if ("QZone".equals(platformIdent)) {
			share.setSite(getString(R.string.app_name));
			share.setSiteUrl("http://www.app-site.example/");
		}
		// Each platform branch replaces shareContent only when its own content field is non-empty.
		if ("QZone".equals(platformIdent) || "QQ".equals(platformIdent)) {
			shareContent = TextUtils.isEmpty(qqContent) ? shareContent : qqContent;
		}

		share.setTitle(title);
		share.setTitleUrl(url);
		try {
			String shareTextStr = TextUtils.isEmpty(shareContent) ? getString(R.string.share_no_content_tip) : shareContent;
			// With SinaWeibo, text over 140 chars keeps its first 138 and adds the two-char
			// ellipsis: 200 chars become 138 + 2 = 140.
			if (shareTextStr.length() > MAX_WEIBO_LENGTH && "SinaWeibo".equals(platformIdent)) {
				shareTextStr = shareTextStr.substring(0, MAX_WEIBO_LENGTH - 2) + "……";
			}
			share.setText(shareTextStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		share.setImageUrl(TextUtils.isEmpty(shareImageUrl) ? "http://img.app-site.example/Others/logos/logo.png" : shareImageUrl);
		share.setSilent(true);
		share.enableNotify();
		share.setStyle(ShareStyle.CLASSIC);
		share.show();
		// The callbacks report the result through showShareResult, which also closes the popup.
		share.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				showShareResult(R.string.share_fail);
			}
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				showShareResult(R.string.share_succ);
			}
			@Override
			public void onCancel(Platform platform, int action) {
				showShareResult(R.string.share_cancel);
			}
		});
		share.setContext(this);
	}
	
	/**
	 * Posts the toast and finish to the UI thread because the share callbacks may arrive on
	 * another thread.
	 */
	public void showShareResult(final int string) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WeiboMoreFunctionActivity.this, getString(string), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	
	public void removeShareAccount(String platform) {
		// The stored account is removed only when the platform exists and its authorization is
		// currently valid.
		Platform plat = ShareSDK.getPlatform(this, platform);
		if (plat != null) {
			boolean valid = plat.isValid();
			if (valid) {
				plat.removeAccount();
				ShareSDK.removeCookieOnAuthorize(true);
			}
		}
	}
}

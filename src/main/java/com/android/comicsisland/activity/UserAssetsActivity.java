/*
 * Shows the signed-in user's wallet: two balances, voucher amount and VIP status, with entry
 * points to recharge, VIP purchase, records and vouchers. Account data first comes from the
 * launching Intent and is then refreshed from the network, with each JSON reply parsed into a
 * UserAccountBean and drawn by updateAccountInfo. A second request loads channel activities, and
 * the first one decides whether a one-off gift panel appears. Claiming that gift posts the stored
 * codeId, shows a reward dialog, records this device in preferences so the panel stays hidden
 * later, and refreshes the account once the dialog closes.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.ChannelActivitiesBean;
import com.android.comicsisland.bean.SKUBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.codec.ResponseDecoder;
import com.android.comicsisland.listener.PayHintListener;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view and as the PayHintListener that sets the
 * recharge button's caption.
 */
public class UserAssetsActivity extends BaseActivity implements
		View.OnClickListener, PayHintListener {

	private TextView manhuaquanText, vipTimeText, vipPayButton, payButton,
			voucherText, activityNameText, getAwardButton;
	private ImageView backButton;
	private TextView rightButton;
	private TextView daodanCount;
	private TextView manhuaquanCount;
	private RelativeLayout recordLayout, voucherLayout, activityLayout;
	private RelativeLayout exchangeLayout;
	/**
	 * Last present balance string copied from the account bean by updateAccountInfo.
	 */
	private String usingPresent;
	/**
	 * Replaced wholesale by parseChannelActivities; only the element at index 0 is ever read.
	 */
	private List<ChannelActivitiesBean> channelActivities = new ArrayList<ChannelActivitiesBean>();
	/**
	 * Starts as the Intent extra and is replaced by each successful account reply; onClick reads
	 * its ismonthly flag to pick open versus renew.
	 */
	private UserAccountBean userAccount;
	private TaskAwardDialog awardDialog;
	/**
	 * Redemption code of the first channel activity, sent by claimActivityGift; it stays null
	 * until an activity list with at least one entry has been parsed.
	 */
	private String codeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_assets);
		// The extra may be absent, in which case the null bean is skipped and the views keep their
		// layout defaults until the network reply arrives.
		userAccount = (UserAccountBean) getIntent().getSerializableExtra(
				"userAccountBean");
		initViews();

		// On first launch onResume also runs after onCreate, so the account is requested from both
		// places.
		requestChannelActivities();
		// 刷新我的数据是否更新
		requestUserAccount(AppConfig.userInfo.uid);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setPayHintListener(this);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		rightButton = (TextView) findViewById(R.id.btnRight_tv);
		rightButton.setOnClickListener(this);
		daodanCount = (TextView) findViewById(R.id.daodan_count);
		manhuaquanCount = (TextView) findViewById(R.id.manhuaquan_count);
		vipTimeText = (TextView) findViewById(R.id.viptime_text);
		vipPayButton = (TextView) findViewById(R.id.btn_vip_pay);
		vipPayButton.setOnClickListener(this);
		payButton = (TextView) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		recordLayout.setOnClickListener(this);
		manhuaquanText = (TextView) findViewById(R.id.manhuaquan_tv);
		manhuaquanText.setOnClickListener(this);
		exchangeLayout = (RelativeLayout) findViewById(R.id.exchange_layout);
		exchangeLayout.setOnClickListener(this);
		activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
		activityNameText = (TextView) findViewById(R.id.tv_activity_name);
		getAwardButton = (TextView) findViewById(R.id.btn_getaward);
		getAwardButton.setBackgroundResource(R.drawable.shape_vip_red_bg);
		getAwardButton.setText("");
		getAwardButton.setClickable(true);
		getAwardButton.setOnClickListener(this);
		voucherLayout = (RelativeLayout) findViewById(R.id.voucher_layout);
		voucherLayout.setOnClickListener(this);
		voucherText = (TextView) findViewById(R.id.voucher_text);
		updateAccountInfo(userAccount);
	}

	/**
	 * All fields are filled inside one try block, so an unparsable number stops every later field
	 * from updating; for example a bad usingdeposit leaves the VIP text unchanged.
	 */
	private void updateAccountInfo(UserAccountBean userAccount2) {
		if (userAccount2 != null) {
			try {
				voucherText.setText(userAccount2.voucheramount + "");
				String usingDeposit = userAccount2.usingdeposit;
				usingPresent = userAccount2.usingpresent;
				if (!TextUtils.isEmpty(usingDeposit)
						&& daodanCount != null) {
					// Balances arrive as decimal strings and are shown multiplied by 100 as whole
					// numbers, so "1.5" becomes 150.0 before the format call and the int cast.
					float currentMoney = Float.parseFloat(usingDeposit);
					daodanCount.setText(String.valueOf((int) NumberUtils.format(currentMoney * 100,0)));

				}
				if (!TextUtils.isEmpty(usingPresent)
						&& manhuaquanCount != null) {
					float manhuaquanCounts = Float.parseFloat(usingPresent);
					manhuaquanCount.setText(String.valueOf((int) NumberUtils.format(manhuaquanCounts * 100,0)));
				}
				// Only the exact string "1" counts as an active VIP; the expiry date is today plus
				// the integer in days, and a non-numeric days value is swallowed by the catch.
				if (TextUtils.equals(userAccount2.ismonthly, "1")) {
					vipTimeText.setText(String.format(
							getString(R.string.vip_until_time),
							TimeUtils.getDateAfterDays(Integer
									.parseInt(userAccount2.days))));
					vipPayButton.setText(getString(R.string.continue_pay));
				} else {
					vipTimeText.setText(getString(R.string.vip_not_open));
					vipPayButton.setText(getString(R.string.to_have_vip));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != awardDialog && awardDialog.isShowing()) {
			awardDialog.dismiss();
		}
	}

	@Override
	protected void onRequestResult(String resultJson, int requestType) {
		super.onRequestResult(resultJson, requestType);
		// A null result means the request produced no body, so the user gets a server-error toast
		// instead of a parse attempt.
		if (resultJson == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		} else {
			onAccountResponse(resultJson);
		}
	}

	/**
	 * The account is replaced only when code equals "200" and info is non-empty; any other reply
	 * leaves the current bean and views untouched.
	 */
	public void onAccountResponse(String resultJson) {

		if (!TextUtils.isEmpty(resultJson)) {
			try {
				if ("200".equals(JsonUtils.getJsonValue(
						resultJson, "code"))) {
					String info = JsonUtils.getJsonValue(resultJson, "info");
					if (!TextUtils.isEmpty(info)) {
						userAccount = JsonUtils.parseObject(info,
							UserAccountBean.class);
						updateAccountInfo(userAccount);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Guarded against a missing user or uid, unlike the unconditional call in onCreate.
		if (null != AppConfig.userInfo && null != AppConfig.userInfo.uid) {
			requestUserAccount(AppConfig.userInfo.uid);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.exchange_layout:
			startActivity(new Intent(UserAssetsActivity.this,
					ExchangeQuanActivity.class));
			break;
		case R.id.btnRight_tv:
			startActivity(new Intent(UserAssetsActivity.this,
					WebViewActivity.class).putExtra("contenturl", "").putExtra("title", ""));
			break;
		case R.id.manhuaquan_tv:
			MobclickAgent.onEvent(this, "",
					getString(R.string.umeng_vip_mhq));
			startActivity(new Intent(UserAssetsActivity.this,
					QuanRecordActivity.class));
			break;
		case R.id.btn_pay:
			MobclickAgent.onEvent(this, "",
					getString(R.string.umeng_vip_zc_cz));
			Intent intent = new Intent(UserAssetsActivity.this,
					RechargeActivity.class);
			intent.putExtra("rechargeFlag", "1");
			// Request code 4 is matched in onActivityResult so a finished recharge triggers an
			// account refresh.
			startActivityForResult(intent, 4);
			break;
		case R.id.btn_vip_pay:
			// Any value other than "0", and a null account, take the renew branch, passing true to
			// OrderVipActivity.start.
			if (userAccount != null && userAccount.ismonthly.equals("0")) {
				OrderVipActivity.start(UserAssetsActivity.this, "1", false);
				MobclickAgent.onEvent(this, "",
						getString(R.string.umeng_vip_zc_kt));
			} else {
				OrderVipActivity.start(UserAssetsActivity.this, "1", true);
				MobclickAgent.onEvent(this, "",
						getString(R.string.umeng_vip_zc_xf));
			}

			break;
		case R.id.voucher_layout:
			startActivity(new Intent(UserAssetsActivity.this,
					VoucherMainActivity.class));
			break;
		case R.id.record_layout:
			MobclickAgent.onEvent(this, "",
					getString(R.string.umeng_vip_zc_pay_record));
			EventReporter.onEvent(this, "");
			startActivity(new Intent(UserAssetsActivity.this,
					PayRecordActivity.class));
			break;
		case R.id.btn_getaward:
			claimActivityGift();
			break;

		}

	}

	/**
	 * Does nothing when offline, and a failed request is only printed, so the activity panel
	 * simply stays as the layout defines it.
	 */
	public void requestChannelActivities() {
		if (CommonUtils.isNetworkAvailable(UserAssetsActivity.this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.clear();
			map.put("appid", "6");
			HttpRequest.requestWithParams(this,
					AppConfig.channelActivitiesUrl, map,
					new ResponseCallback() {
						@Override
						public void onResponseSuc(String json) {
							parseChannelActivities(json);
						}

						@Override
						public void onResponseFail(Throwable e, String errorMsg) {
							e.printStackTrace();

						}

					});
		}

	}

	private void parseChannelActivities(final String json) {

		if (!TextUtils.isEmpty(json)) {
			try {
				// Unlike account replies, this response is passed through ResponseDecoder before
				// its info field is read.
				String result = ResponseDecoder.decode(json, UserAssetsActivity.this);
				if (!TextUtils.isEmpty(result)) {
					String info = JsonUtils.getJsonValue(
							result, "info");
					if (!TextUtils.isEmpty(info)) {
						channelActivities = JsonUtils.parseList(info,
								new TypeToken<ArrayList<ChannelActivitiesBean>>() {
								}.getType());
						if (channelActivities != null
								&& channelActivities.size() > 0) {
							codeId = channelActivities.get(0).codeid;
							// newusertime is parsed as an int below, so a missing or non-numeric
							// value throws and is caught, leaving the panel hidden.
							String newUserDays = AppConfig.userInfo.newusertime;
							// The default "-1" means no claim has been recorded on this device;
							// handleClaimSuccess overwrites it with the device id, which keeps the
							// panel hidden on later visits.
							String channelActivityDevice = SpUtils.getString(
									UserAssetsActivity.this, "CHANNEL_ACTIVITY_GIFT",
									"DEVICE_ID", "-1");
							// The panel is shown only when all three hold: now lies inside the
							// first activity's start and end times, the new-user day count is
							// positive, and no earlier claim is stored.
							if (CommonUtils.isInTimeRange(
									channelActivities.get(0).starttime.replace(
											"", " "),
									channelActivities.get(0).endtime.replace(
											"", " "))
									&& Integer.parseInt(newUserDays) > 0
									&& TextUtils.equals(channelActivityDevice,
											"-1")) {
								activityLayout.setVisibility(View.VISIBLE);
								activityNameText
										.setText(channelActivities.get(0).activityname);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends the user id and the cached codeId as a JSON body; offline taps do nothing, and an
	 * exception while building the body is only printed.
	 */
	private void claimActivityGift() {
		if (CommonUtils.isNetworkAvailable(UserAssetsActivity.this)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", AppConfig.userInfo.uid);
				jsonObject.put("code", codeId);
				HttpRequest.postJson(
						getApplicationContext(), AppConfig.exchangeCodeUrl, jsonObject,
						new ResponseCallback() {
							@Override
							public void onResponseSuc(String json) {
								handleClaimSuccess(json);

							}

							@Override
							public void onResponseFail(Throwable e,
													   String errorMsg) {
								showClaimError(errorMsg);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The server message for an already-redeemed code is swapped for a friendlier toast; any other
	 * message is shown as returned.
	 */
	private void showClaimError(String errorMsg) {
		if (TextUtils.equals(CommonUtils.getJsonField(errorMsg, "code_msg"),
				"兑换码已经被领用")) {
			ToastUtils.showToast(UserAssetsActivity.this, "你已经领过奖品啦");
		} else {
			ToastUtils.showToast(UserAssetsActivity.this,
					CommonUtils.getJsonField(errorMsg, "code_msg"));
		}
	}

	private void handleClaimSuccess(String json) {
		try {
			// The success path runs only for code "200"; other bodies are ignored without
			// feedback.
			if ("200".equals(CommonUtils.getJsonField(json, "code"))) {
				String info = CommonUtils.getJsonField(json, "info");
				List<SKUBean> skuBeans = JsonUtils.parseList(info,
						new TypeToken<ArrayList<SKUBean>>() {
						}.getType());

				if (null != skuBeans && skuBeans.size() > 0) {
					String quantityUnit = "";
					// Only the first SKU is shown, its quantity joined to a unit chosen from Type
					// values "1", "2" or "3".
					if (skuBeans.get(0).Type.equals("1")) {
						quantityUnit = "";
					} else if (skuBeans.get(0).Type.equals("2")
							|| skuBeans.get(0).Type.equals("3")) {
						quantityUnit = "";
					}

					showAwardDialog(skuBeans.get(0).Quantity + quantityUnit);

				}
				// The device id is stored after any "200" reply, even one whose SKU list is empty,
				// so the gift panel will not be offered again on this device.
				SpUtils.putString(UserAssetsActivity.this, "CHANNEL_ACTIVITY_GIFT",
						"DEVICE_ID", DeviceUtils.getDeviceId(UserAssetsActivity.this));
				// Setting the listener after show() still works, because the dismiss listener is
				// consulted when the dialog closes, so the balances refresh as soon as the user
				// leaves the dialog.
				awardDialog
						.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if (AppConfig.userInfo != null
										&& AppConfig.userInfo.uid != null) {
									requestUserAccount(AppConfig.userInfo.uid);
								}
							}
						});
				// Greying the button and turning off clicks blocks a second claim during this
				// visit.
				getAwardButton.setBackgroundResource(R.drawable.shape_vip_grey_bg);
				getAwardButton.setClickable(false);
				getAwardButton.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showAwardDialog(String gift) {
		// A fresh dialog replaces the field on each call, so onDestroy only ever dismisses the
		// latest one.
		awardDialog = new TaskAwardDialog(this);
		awardDialog.setTitle(getResources().getString(
				R.string.activity_finish_title));
		awardDialog.setGift(gift);
		awardDialog.setCancelable(true);
		awardDialog.setCanceledOnTouchOutside(true);
		awardDialog.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awardDialog.dismiss();
			}
		});
		awardDialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 充值成功后，重新刷新
		if (resultCode == RESULT_OK && requestCode == 4) {
			// Assumes AppConfig.userInfo is set, since it is dereferenced here without the null
			// check used in onResume.
			requestUserAccount(AppConfig.userInfo.uid);
		}
	}

	// 在充值按钮上显示提示文字
	@Override
	public void onPayHint(String info, boolean isShowCommitBadge) {
		// An empty or null hint also resets the button caption, so a stale hint never stays
		// visible.
		if (!TextUtils.isEmpty(info)) {
			payButton.setText(info);
		} else {
			payButton.setText("");
		}

	}

}

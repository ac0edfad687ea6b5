/*
 * Shows the more screen and redraws it on every resume. The logged-in row with the screen name or
 * the log-in row appears depending on whether AppConfig.userInfo has a uid. Rows open other
 * screens. The bottom button opens login or, when logged in, asks for confirmation through
 * LogoutConfirmListener. submitUserLogin posts the logout with REQUEST_LOGOUT as its index, and
 * onRequestError reads the answer: on code "200" it clears the user, posts "logout_success" on
 * EventBus and redraws the rows.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.User;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "more" screen: who is logged in (or a way to log in), downloads, settings, feedback, help,
 * sharing the app, the disclaimer and about, and logging out.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request index that separates the logout answer from any other request passing through
	 * onRequestError.
	 */
	private static final int REQUEST_LOGOUT = 1;

	private View loginedLayout;
	private TextView nameView;
	private View toLoginView;
	private Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		loginedLayout = findViewById(R.id.logined);
		nameView = (TextView) findViewById(R.id.log_name);
		toLoginView = findViewById(R.id.to_login);
		loginButton = (Button) findViewById(R.id.btn_login);
		int[] rows = { R.id.more_back, R.id.logined, R.id.to_login, R.id.download_management, R.id.soft_setting,
				R.id.feedback, R.id.app_help, R.id.soft_share, R.id.the_disclaimer, R.id.about, R.id.btn_login };
		// Every row shares this one listener, and onClick dispatches by view id, so a new row
		// needs its id here and a branch there.
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on each resume so a login or logout made on another screen shows when the user
		// comes back.
		showLoginState();
	}

	private void showLoginState() {
		boolean loggedIn = isLoggedIn();
		loginedLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		toLoginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		nameView.setText(loggedIn ? AppConfig.userInfo.screenname : "");
		// One button has two roles. Its label follows isLoggedIn, and onClick checks isLoggedIn
		// again instead of reading the label.
		loginButton.setText(loggedIn ? R.string.more_logout : R.string.more_to_login);
	}

	private boolean isLoggedIn() {
		// Counts as logged in only when the user object exists and its uid is non-empty; a null
		// uid and an empty uid both count as logged out.
		return AppConfig.userInfo != null && !TextUtils.isEmpty(AppConfig.userInfo.uid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.more_back) {
			finish();
		} else if (id == R.id.logined) {
			startActivity(new Intent(this, LogoutActivity.class));
		} else if (id == R.id.to_login) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (id == R.id.download_management) {
			startActivity(new Intent(this, DownloadManagementActivity.class));
		} else if (id == R.id.soft_setting) {
			startActivity(new Intent(this, SoftSettingActivity.class));
		} else if (id == R.id.feedback) {
			startActivity(new Intent(this, FeedBackActivity.class));
		} else if (id == R.id.app_help) {
			startActivity(new Intent(this, AppHelpActivity.class));
		} else if (id == R.id.soft_share) {
			Intent intent = new Intent(this, UmengShareActivity.class);
			intent.putExtra("from", "MoreActivity");
			intent.putExtra("index", 0); // the platform the share screen posts to: 0 Sina Weibo
			startActivity(intent);
		} else if (id == R.id.the_disclaimer) {
			startActivity(new Intent(this, DisclaimerActivity.class));
		} else if (id == R.id.about) {
			startActivity(new Intent(this, AboutGroupActivity.class));
		} else if (id == R.id.btn_login) {
			if (isLoggedIn()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.discuss_login_out_ok)
						.setPositiveButton(R.string.more_logout, new LogoutConfirmListener(this))
						.setNegativeButton(R.string.cancel, new CancelDialogListener2(this))
						.show();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
	}

	/** Logs the user out on the server: a third-party login by its platform account, else by mail. */
	public void submitUserLogin(User user) {
		// A null user and a missing network both end in the same network-error toast, and no
		// request is sent.
		if (user == null || !CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject body = new JSONObject();
		String url;
		try {
			// islogintype "1" takes the third-party logout, which sends the platform uid, union id
			// and platform. Any other value, null included, takes the account logout with type 3
			// and the postbox as email.
			if (TextUtils.equals("1", user.islogintype)) {
				body.put("islogout", "1");
				body.put("uid", user.otherUid);
				body.put("platformunionid", user.otherUnionid);
				body.put("platform", user.platform);
				url = AppConfig.baseUrl + AppConfig.thirdPartyLogoutPath;
			} else {
				body.put("type", 3);
				body.put("email", user.postbox);
				url = AppConfig.baseUrl + AppConfig.accountLogoutPath;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Clears the inherited params so nothing from an earlier request is sent along; the body
		// goes as a raw JSON string.
		params.clear();
		doPostString(url, body.toString(), true, REQUEST_LOGOUT);
	}

	@Override
	protected void onRequestError(String result, int index) {
		super.onRequestError(result, index);
		// The base handling runs for every request index; only the logout answer goes further.
		if (index != REQUEST_LOGOUT) {
			return;
		}
		// Success means a "code" of "200" in the answer. A null answer or any other code shows the
		// failure toast and keeps the user as it was.
		if (result != null && "200".equals(CommonUtils.getJsonString(result, "code"))) {
			AppConfig.userInfo.cleanUser();
			putPreferenceString("rotateArgs", null);
			EventBus.getDefault().post("logout_success");
			Toast.makeText(this, R.string.exit_success, Toast.LENGTH_SHORT).show();
			// Redraws the rows from the cleared user at once, without waiting for the next resume.
			showLoginState();
		} else {
			Toast.makeText(this, R.string.exit_fail, Toast.LENGTH_SHORT).show();
		}
	}
}

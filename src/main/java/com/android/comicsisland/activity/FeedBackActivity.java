/*
 * Reads the source screen and book fields from the intent, binds the three inputs, and gives the
 * submit button a FeedbackSubmitListener holding this activity. submitFeedback builds a JSON body,
 * URL-encodes it as UTF-8 and posts it. The answer arrives in onRequestError: code "200" shows a
 * thank-you and closes the screen, and anything else shows a network error.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The feedback screen: the user writes what is wrong and a QQ number or phone to answer on. Opened
 * from a book's page ("detail") or the reader ("read"), the feedback names that book too.
 */
public class FeedBackActivity extends BaseActivity {
	private static final String FEEDBACK_URL = "http://api.example/comic/addfeedback";

	public EditText feedbackContent;
	public EditText qqInput;
	public EditText telInput;
	public String from;
	public String bookId;
	public String bookName;
	public String bigBookId;
	public String bigBookName;

	/** Opens the feedback screen about a book: from is "read" or "detail". */
	public static void start(Context context, String from, String bookName, String bigBookName, String partNum) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("bookname", bookName);
		intent.putExtra("bigbookname", bigBookName);
		intent.putExtra("partnum", partNum);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		bookId = intent.getStringExtra("bookid");
		bookName = intent.getStringExtra("bookname");
		bigBookId = intent.getStringExtra("bigbookid");
		bigBookName = intent.getStringExtra("bigbookname");
		feedbackContent = (EditText) findViewById(R.id.feedback_content);
		qqInput = (EditText) findViewById(R.id.qq);
		telInput = (EditText) findViewById(R.id.tel);
		findViewById(R.id.back).setOnClickListener(new FeedBackBackListener(this));
		findViewById(R.id.submit).setOnClickListener(new FeedbackSubmitListener(this));
	}

	/** Sends the feedback text with the contact numbers. */
	public void submitFeedback(String content, String qq, String phone) {
		// feedtype is always "1" and version comes from getVersionName. If filling fails, the
		// exception is printed and the fields put so far are still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("feedtype", "1");
			jsonObject.put("content", content);
			jsonObject.put("qq", qq);
			jsonObject.put("mobile", phone);
			jsonObject.put("version", getVersionName());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.clear();
		try {
			// The whole JSON text is URL-encoded as UTF-8. The -1 is the request index handed back
			// to onRequestError, which here does not check it.
			doPostString(FEEDBACK_URL, URLEncoder.encode(jsonObject.toString(), "utf-8"), true, -1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestError(String result, int index) {
		super.onRequestError(result, index);
		// A null result, or any code other than "200", counts as failure: the screen stays open
		// with the typed text kept.
		if (result != null && "200".equals(CommonUtils.getJsonString(result, "code"))) {
			Toast.makeText(this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Lets the signed-in user write a titled topic about one book with a star score, posts it to the
 * server, and hands the new entry back to the calling screen. onCreate opens the local database,
 * drops star rows not created today, and loads any star this user already gave the book, which
 * locks the rating bar through ratingAllowed. onClick validates title, content and score, then
 * submitDiscuss posts the JSON and prepares resultIntent and discussListBean. The server reply
 * arrives in onRequestError, which on code "200" stores the star locally, raises the user's
 * discuss count and finishes with the prepared result.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussStarBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishtopicActivity extends BaseActivity implements View.OnClickListener{

	/** 请求类型 **/
	private int requestType;
	/** 来源页面 **/
	private int source = 0;
	/** 返回 **/
	private Intent resultIntent = null;
	private DiscussBookListBean discussListBean;
	/** 当前评分 **/
	private float currentRating = 0f;
	/**
	 * False once a star exists for this book and user, or after a successful post; while false the
	 * listener snaps the bar back to currentRating and publishing skips the zero-star check.
	 */
	public boolean ratingAllowed = true;
	/**
	 * Counts listener calls so the first one, such as the call caused by initViews restoring a
	 * stored rating, shows no warning toast.
	 */
	private int ratingChangeCount = 0;
	private String bookId;
	private Button publishButton = null;
	private Button cancelButton = null;
	private EditText titleEdit = null;
	private EditText contentEdit = null;
	private RatingBar ratingBar = null;
	public DatabaseOperator database;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishtopic);
		database = DatabaseOperator.getInstance(this);
		database.open();
		// Must run before loadExistingRating so a star from an earlier day no longer locks the
		// bar.
		deleteExpiredStars();
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bigbookid");
		source = intent.getIntExtra("from", 0);
		loadExistingRating(bookId);
		initViews();
	}

	// 清除每天的评分记录
	private void deleteExpiredStars() {
		// Compares only the calendar date of CREATETIME with today's local date, so a row from
		// yesterday at 23:59 is removed on the next start.
		String sql = "DELETE FROM DISCUSS_STAR WHERE date(CREATETIME) <> date('now','localtime');";
		database.execSql(sql);
	}

	/**
	 * Leaves currentRating at 0 and ratingAllowed true when bigbookId is empty or no row matches;
	 * with several matches the first row's GRADESCORE is used.
	 */
	public void loadExistingRating(String bigbookId) {
		if (!CommonUtils.isEmpty(bigbookId)) {
			String sql = "select * from DISCUSS_STAR where bigbookid = ? and UID = ?";
			Cursor data = database.rawQuery(sql, new String[] { bigbookId,
					String.valueOf(AppState.userInfo.uid) });
			if (data.getCount() > 0) {
				data.moveToFirst();
				currentRating = data.getFloat(data
						.getColumnIndex("GRADESCORE"));
				ratingAllowed = false;
			}
			data.close();
		}
	}
	
	private void initViews() {
		publishButton = (Button) findViewById(R.id.btn_publishtopic);
		cancelButton = (Button) findViewById(R.id.btn_canclepub);
		titleEdit = (EditText) findViewById(R.id.editText_publishtopic_title);
		contentEdit = (EditText) findViewById(R.id.editText_publishtopic_content);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_publishtopic);
		// Touches snap to whole stars, so the stored score is always a whole number such as 3.0.
		ratingBar.setStepSize(1);
		ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());
		ratingBar.setOnClickListener(this);
		// Runs after the listener is attached, so a non-zero stored rating passes through
		// RatingChangeListener once.
		ratingBar.setRating(currentRating);
		publishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onRequestError(String result, int requestTag) {
		super.onRequestError(result, requestTag);
		// A null result is treated as a server failure and leaves all state unchanged.
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", 0);
			return;
		}
		String code = CommonUtils.getJsonValue(result, "code");
		// Successful replies also arrive here: only code "200" with requestType 1 goes on; any
		// other code shows the server's code_msg.
		if ("200".equals(code)) {
			if (requestType == 1) {
				//增加圈子话题
				String info = CommonUtils.getJsonValue(result, "info");
				if(!CommonUtils.isEmpty(info)){
					String id=CommonUtils.getJsonValue(info, "id");
					String subjectName=CommonUtils.getJsonValue(info, "subjectName");
					System.out.println(id);
					if(!CommonUtils.isEmpty(id)){
						// The star row is written only when none was loaded, keeping at most one
						// star per book and user per day.
						if (ratingAllowed) {
							ContentValues values = new ContentValues();
							values.put("uid",
									AppState.userInfo.uid);
							values.put("bigbookid",
									bookId);
							values.put("gradescore",
									currentRating);
							values.put("discusstime",
									System.currentTimeMillis());
							database.insert(
									"DISCUSS_STAR",
									values);
						}
						//增加评论数
						AppState.userInfo.discusscount=String.valueOf(Integer.parseInt(AppState.userInfo.discusscount)+1);
						// discusscount is held as a string and was just raised by one, for example
						// "4" to "5"; the same value is saved to this UID's USER row.
						ContentValues values=new ContentValues();
						values.put("DISCUSSCOUNT", AppState.userInfo.discusscount);
						database.update("USER", values, "UID = "+AppState.userInfo.uid, null);
						showTopToast(getString(R.string.discuss_success),
								2);
						contentEdit.setText("");
						// Stops further star changes for the rest of this screen's life.
						ratingAllowed=false;
						// resultIntent and discussListBean were filled by submitDiscuss before the
						// request; here they only receive the server's new id and subject name.
						resultIntent.putExtra("id", id);
						discussListBean.id=id;
						discussListBean.sujectname=subjectName;
						if(source==1){
							resultIntent.putExtra("listBean", discussListBean);
							setResult(111, resultIntent);
						}else{
							setResult(21, resultIntent);
						}
						finish();
					}else{
						showTopToast(getString(R.string.discuss_fail),2);
					}	
				}
			} 
		} else {
			showTopToast(CommonUtils.getJsonValue(result, "code_msg"),
					2);
		}
	}

	/**
	 * 每次RatingBar的状态发生变化是调用此方法
	 */
	public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {

			// Once locked, any change is undone by restoring currentRating, which itself triggers
			// this listener again.
			if (!ratingAllowed) {
				if (ratingChangeCount > 0)
					showTopToast(
							getString(R.string.discuss_star_2),
							2);
				ratingBar.setRating(currentRating);
			} else {
				currentRating = rating;
			}

			ratingChangeCount++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publishtopic:
			// A zero score blocks publishing only while the user may still rate; a locked bar
			// keeps the earlier score.
			if(ratingAllowed)  {
				if  (ratingBar.getRating()==0) {
					showTopToast(getString(R.string.discuss_star_no), 2);
					break;
				}	
			}
			String title = titleEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			if (CommonUtils.isEmpty(title)) {
				showTopToast(getString(R.string.discuss_title_no), 2);
				break;
			}
			if (CommonUtils.isEmpty(content)) {
				showTopToast(getString(R.string.discuss_content_no), 2);
				break;
			}

			// Limits after trimming are title 3 to 30 characters and content 10 to 500; for
			// example a 2-character title stops here before content length is checked.
			if (title.length()<3) {
				showTopToast(getString(R.string.discuss_title_limit1), 2);
				break;
			}
			if (content.length()<10) {
				showTopToast(getString(R.string.duscuss_content_10), 2);
				break;
			}
			if (content.length()>500) {
				showTopToast(getString(R.string.duscuss_content_500), 2);
				break;
			}
			if (title.length()>30) {
				showTopToast(getString(R.string.discuss_title_limit2), 2);
				break;
			}
			if (content.length()>500) {
				showTopToast(getString(R.string.duscuss_content_500), 2);
				break;
			}
			DiscussStarBean discussStarBean = new DiscussStarBean();
			discussStarBean.uid = AppState.userInfo.uid;
			discussStarBean.bigbookid = bookId;
			// The float score becomes text such as "4.0", which is what the server and the
			// returned result receive.
			discussStarBean.gradescore = String.valueOf(this.ratingBar.getRating());
			discussStarBean.title = title;
			discussStarBean.content = content;
			submitDiscuss(discussStarBean);
			break;
		case R.id.btn_canclepub:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}
	
	

	/**
	 * 提交话题，并准备返回给上一页面的数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void submitDiscuss(DiscussStarBean discussStarBean) {
		// Without a network nothing is posted and resultIntent stays unprepared.
		if (CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("userid", discussStarBean.uid); /* 用户ID */
				postJson.put("type", "0");
				postJson.put("bigbookid", discussStarBean.bigbookid);/** 书id **/
				postJson.put("gradescore", discussStarBean.gradescore);/** 评分 **/
				postJson.put("title", discussStarBean.title);
				postJson.put("content", discussStarBean.content);
				postJson.put("communityid", "2");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			requestType = 1;
			try {
				// The whole JSON text is URL-encoded as UTF-8 and sent as one string body.
				doPostString("http://api.comics.example/comic/adddiscuss",URLEncoder.encode(postJson.toString(), "utf-8"), true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 返回值
			String createTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			resultIntent= new Intent();
			resultIntent.putExtra("profileimageurl", AppState.userInfo.profileimageurl);
			resultIntent.putExtra("content", discussStarBean.content);
			resultIntent.putExtra("title", discussStarBean.title);
			resultIntent.putExtra("screenname", AppState.userInfo.screenname);
			// A new topic has no replies yet, so both the intent and the list bean carry "0".
			resultIntent.putExtra("replycount", "0");
			resultIntent.putExtra("gradescore", discussStarBean.gradescore+"");
			resultIntent.putExtra("userid",AppState.userInfo.uid);
			resultIntent.putExtra("createtime",createTime);
			discussListBean=new DiscussBookListBean();
			discussListBean.profileimageurl = AppState.userInfo.profileimageurl;
			discussListBean.content = discussStarBean.content;
			discussListBean.title = discussStarBean.title;
			discussListBean.screenname = AppState.userInfo.screenname;
			discussListBean.replycount = "0";
			discussListBean.gradescore = discussStarBean.gradescore+"";
			discussListBean.userid = AppState.userInfo.uid;
			discussListBean.createtime = createTime;
			
		} else {
			showTopToast(getString(R.string.detail_net_error), 2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns the same result as the cancel button.
			setResult(RESULT_CANCELED);
			finish();
			// Returning true stops the default back handling from running as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
}

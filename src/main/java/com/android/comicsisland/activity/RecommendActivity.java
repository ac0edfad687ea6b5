/*
 * Shows three rows of up to three recommended comics (same subject, same author, top list) for the
 * book whose id, name, authors and subject arrive as intent extras. onCreate reads those extras
 * and the device identifiers, builds the views, then either posts one JSON request or shows the
 * offline panel. The JSON reply arrives in onRequestError, which parses the three lists into the
 * shared list fields and fills the matching cover and title slots. Taps on a cover index into
 * those same lists and open the detail screen. Back, by key or button, writes this book's id and
 * name into static TabSelectActivity fields and decrements AppState.activityCount before
 * finishing.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back and retry buttons and all nine cover images, so
 * onClick dispatches on view id.
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One option set shared by all nine covers; it is built in onCreate before any response can
	 * call displayImage with it.
	 */
	private DisplayImageOptions imageOptions;

	private LinearLayout contentLayout = null;
	
	/**
	 * Shown in place of contentLayout when there is no network; its disconnect button retries the
	 * load.
	 */
	private RelativeLayout emptyLayout = null;
	private Button disconnectButton = null;
	private Button backButton = null;
	private TextView subjectText = null;
	private TextView authorText = null;
	private TextView hotBookText = null;
	
	/**
	 * Slot n of each row shows element n-1 of the matching list, both when filling and when
	 * handling taps.
	 */
	private ImageView subImage1 = null;
	private ImageView subImage2 = null;
	private ImageView subImage3 = null;
	private TextView subNameText1 = null;
	private TextView subNameText2 = null;
	private TextView subNameText3 = null;
	
	private ImageView autImage1 = null;
	private ImageView autImage2 = null;
	private ImageView autImage3 = null;
	private TextView autNameText1 = null;
	private TextView autNameText2 = null;
	private TextView autNameText3 = null;
	
	private ImageView topImage1 = null;
	private ImageView topImage2 = null;
	private ImageView topImage3 = null;
	private TextView topNameText1 = null;
	private TextView topNameText2 = null;
	private TextView topNameText3 = null;
	
	/**
	 * Read from the intent; bigBookId and bookName are also written back to TabSelectActivity when
	 * this screen is left.
	 */
	private String bigBookId = null;
	private String bookName = null;
	/**
	 * Stays null when the author extra is missing or empty, so the author header is blank and the
	 * request sends an empty author array.
	 */
	private String[] authorNames = null;
	private String subjectName = null;
	
	/**
	 * Sent with every recommendation request alongside the book data.
	 */
	private String channelId = null;
	private String deviceId = null;
	private String macAddress = null;
	
	/**
	 * Reassigned from each parsed response; while a list is empty or short, taps on its unfilled
	 * slots are ignored by the size checks in onClick.
	 */
	private ArrayList<RecommendBean> subBooks = new ArrayList<RecommendBean>();
	private ArrayList<RecommendBean> authorBooks = new ArrayList<RecommendBean>();
	private ArrayList<RecommendBean> topBooks = new ArrayList<RecommendBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		
		// Loading, empty-URI and failure all show the same placeholder; covers are cached only in
		// memory and decoded as RGB_565, which uses two bytes per pixel.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack)
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		Intent intent = getIntent();
		bigBookId = intent.getStringExtra("bigBookId");
		bookName = intent.getStringExtra("bigbook_name");
		// The author extra holds several names joined by "@@"; for example "A@@B" splits into
		// {"A", "B"}.
		if (intent.getStringExtra("bigbook_author") != null && !"".equals(intent.getStringExtra("bigbook_author")))
		{
			authorNames = intent.getStringExtra("bigbook_author").split("@@");
		}
		subjectName = intent.getStringExtra("subject_name");
		
		// getDeviceInfoJson returns a JSON string, from which only device_id and mac are kept for
		// the request body.
		channelId = getChannelId();
		String deviceJson = getDeviceInfoJson(this);
		deviceId = CommonUtils.getJsonString(deviceJson, "device_id");
		macAddress = CommonUtils.getJsonString(deviceJson, "mac");
		
		// Must run after the extras are read, because the subject and author headers are built
		// from subjectName and authorNames.
		initViews();
		
		// Without a network no request is sent; the empty panel stays until the disconnect button
		// finds a connection.
		if (CommonUtils.isNetworkAvailable(this))
		{
			loadRecommendations();
		}
		else
		{
			contentLayout.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with MobclickAgent.onPause in onPause so the analytics session covers only the
		// time this screen is in front.
		MobclickAgent.onResume(this);
		
		BookDetailActivity detail = new BookDetailActivity();
		detail.closeActivity();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Looks up every view, sets the three row headers and registers this activity as the listener
	 * for the buttons and cover images; the title TextViews are not clickable.
	 */
	public void initViews()
	{
		contentLayout = (LinearLayout) findViewById(R.id.layout1);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.layout2);
		disconnectButton = (Button) findViewById(R.id.disconnect);
		disconnectButton.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		subjectText = (TextView) findViewById(R.id.subject);
		subjectText.setText(subjectName + getResources().getString(R.string.recomm_sub));
		authorText = (TextView) findViewById(R.id.author);
		String authorName = "";
		if (authorNames != null && !"".equals(authorNames))
		{
			// At most the first two names are joined, with no separator: {"A", "B", "C"} gives
			// "AB", while {"A"} gives "A".
			if (authorNames.length >= 2)
			{
				authorName = authorNames[0] + authorNames[1];
			}
			else
			{
				authorName = authorNames[0];
			}
		}
		authorText.setText(authorName + getResources().getString(R.string.recomm_aut));
		hotBookText = (TextView) findViewById(R.id.hotbook);
		hotBookText.setText(getResources().getString(R.string.recomm_top));
		
		subNameText1 = (TextView) findViewById(R.id.sub_name_1);
		subNameText2 = (TextView) findViewById(R.id.sub_name_2);
		subNameText3 = (TextView) findViewById(R.id.sub_name_3);
		autNameText1 = (TextView) findViewById(R.id.aut_name_1);
		autNameText2 = (TextView) findViewById(R.id.aut_name_2);
		autNameText3 = (TextView) findViewById(R.id.aut_name_3);
		topNameText1 = (TextView) findViewById(R.id.top_name_1);
		topNameText2 = (TextView) findViewById(R.id.top_name_2);
		topNameText3 = (TextView) findViewById(R.id.top_name_3);
		
		subImage1 = (ImageView) findViewById(R.id.sub_image_1);
		subImage1.setOnClickListener(this);
		subImage2 = (ImageView) findViewById(R.id.sub_image_2);
		subImage2.setOnClickListener(this);
		subImage3 = (ImageView) findViewById(R.id.sub_image_3);
		subImage3.setOnClickListener(this);
		
		autImage1 = (ImageView) findViewById(R.id.aut_image_1);
		autImage1.setOnClickListener(this);
		autImage2 = (ImageView) findViewById(R.id.aut_image_2);
		autImage2.setOnClickListener(this);
		autImage3 = (ImageView) findViewById(R.id.aut_image_3);
		autImage3.setOnClickListener(this);
		
		topImage1 = (ImageView) findViewById(R.id.top_image_1);
		topImage1.setOnClickListener(this);
		topImage2 = (ImageView) findViewById(R.id.top_image_2);
		topImage2.setOnClickListener(this);
		topImage3 = (ImageView) findViewById(R.id.top_image_3);
		topImage3.setOnClickListener(this);
	}

	/**
	 * Back stores this book's id and name in TabSelectActivity and decrements
	 * AppState.activityCount before finishing, and is consumed; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	TabSelectActivity.currentTab = bigBookId;
			TabSelectActivity.lastTab = bookName;
        	
        	AppState.activityCount--;
			this.finish();
			return true;
        }  
       return super.onKeyDown(keyCode, event);
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		// Same side effects as the back key in onKeyDown, with the counter decremented before the
		// static fields are set.
		case R.id.back:
			AppState.activityCount--;
			
			TabSelectActivity.currentTab = bigBookId;
			TabSelectActivity.lastTab = bookName;

			this.finish();
			
			break;
		// Each cover case follows one pattern: check that the list reaches that index, open the
		// book, then log a "relevant_recommend" event with the book name when one exists.
		case R.id.sub_image_1:
			if (subBooks.size() >= 1)
			{
				openBookDetail(subBooks.get(0).getBigbook_id(), subBooks.get(0).getBigbook_name());
				
				String bookName = subBooks.get(0).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				// When the name is null or empty the map stays empty, but the event is still sent.
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.sub_image_2:
			if (subBooks.size() >= 2)
			{
				openBookDetail(subBooks.get(1).getBigbook_id(), subBooks.get(1).getBigbook_name());
				
				String bookName = subBooks.get(1).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.sub_image_3:
			if (subBooks.size() >= 3)
			{
				openBookDetail(subBooks.get(2).getBigbook_id(), subBooks.get(2).getBigbook_name());
				
				String bookName = subBooks.get(2).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.aut_image_1:
			if (authorBooks.size() >= 1)
			{
				openBookDetail(authorBooks.get(0).getBigbook_id(), authorBooks.get(0).getBigbook_name());
				
				String bookName = authorBooks.get(0).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.aut_image_2:
			if (authorBooks.size() >= 2)
			{
				openBookDetail(authorBooks.get(1).getBigbook_id(), authorBooks.get(1).getBigbook_name());
				
				String bookName = authorBooks.get(1).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.aut_image_3:
			if (authorBooks.size() >= 3)
			{
				openBookDetail(authorBooks.get(2).getBigbook_id(), authorBooks.get(2).getBigbook_name());
				
				String bookName = authorBooks.get(2).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.top_image_1:
			if (topBooks.size() >= 1)
			{
				openBookDetail(topBooks.get(0).getBigbook_id(), topBooks.get(0).getBigbook_name());
				
				String bookName = topBooks.get(0).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.top_image_2:
			if (topBooks.size() >= 2)
			{
				openBookDetail(topBooks.get(1).getBigbook_id(), topBooks.get(1).getBigbook_name());
				
				String bookName = topBooks.get(1).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		case R.id.top_image_3:
			if (topBooks.size() >= 3)
			{
				openBookDetail(topBooks.get(2).getBigbook_id(), topBooks.get(2).getBigbook_name());
				
				String bookName = topBooks.get(2).getBigbook_name();
				HashMap<String, String> map = new HashMap<String, String>();
				if (bookName != null && !"".equals(bookName)) {
					map.put("bookname", bookName);
				}
				MobclickAgent.onEvent(RecommendActivity.this, "relevant_recommend", map);
			}
			
			break;
		// Retry does nothing while still offline; once online it reloads and swaps the panels
		// back.
		case R.id.disconnect:
			if (CommonUtils.isNetworkAvailable(RecommendActivity.this))
			{	
				loadRecommendations();
				contentLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.INVISIBLE);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request body with the book id, every author name and the subject wrapped in
	 * single-element or multi-element JSON arrays, plus channel, device and MAC values, then posts
	 * it.
	 */
	public void loadRecommendations() {
    	JSONArray bookIdArray = new JSONArray();
        bookIdArray.put(bigBookId);
        JSONArray authorNameArray = new JSONArray();
        // Unlike the author header, which uses at most two names, every split author name is sent.
        if (authorNames != null && !"".equals(authorNames))
        {
        	for (int j = 0; j < authorNames.length; j++)
	        {
	        	authorNameArray.put(authorNames[j]);
	        }
        }
        JSONArray subjectNameArray = new JSONArray();
        subjectNameArray.put(subjectName);
        
        JSONObject obj = new JSONObject();
        // A JSONException stops the remaining puts, so the body may lack later keys; it is still
        // posted.
        try {
			obj.put("bookid", bookIdArray);
			obj.put("authorname", authorNameArray);
			obj.put("subjectname", subjectNameArray);
			obj.put("channelid", channelId);
			obj.put("deviceid", deviceId);
			obj.put("mac", macAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Offline here only shows a toast; the panels are not switched to the empty state.
        if (CommonUtils.isNetworkAvailable(this))
        {
        	// params is cleared before posting, so values left in it from earlier requests are not
        	// carried over.
        	params.clear();
	        try {
	        	// The whole JSON text is URL-encoded as UTF-8 and sent as the post body.
	        	doPostString("http://api.example/comic/gltj_v2", URLEncoder.encode(obj.toString(), "utf-8"), true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        else
        {
        	Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Receives the raw reply text: null shows the server-error toast, a "code" of "200" fills the
	 * three rows from the "info" object, and any other code shows the same toast.
	 */
	@Override
	protected void onRequestError(String result, int RequestCode) {
		super.onRequestError(result, RequestCode);
		
		if (result == null)
		{
			this.showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
		else
		{
			// A reply such as
			// {"code":"200","info":{"subjectBigBooks":[...],"authorBigBooks":[...],"topBigBooks":[...]}}
			// feeds the three branches below; each row is skipped independently when its array is
			// missing or empty.
			if ("200".equals(CommonUtils.getJsonString(result, "code")))
			{
				String info = CommonUtils.getJsonString(result, "info");
				String subBooksJson = CommonUtils.getJsonString(info, "subjectBigBooks");
				String autBooksJson = CommonUtils.getJsonString(info, "authorBigBooks");
				String topBooksJson = CommonUtils.getJsonString(info, "topBigBooks");
				
				// lists shorter than "[]" carry no books
				if (subBooksJson != null && !"".equals(subBooksJson) && subBooksJson.length() > 2)
				{
					// Each row uses its own type-token class to give Gson the generic list type of
					// RecommendBean.
					Type type = new RecommendBeanListType(this).getType();
					Gson gson = new Gson();
					subBooks.clear();
					subBooks = gson.fromJson(subBooksJson, type);
					
					// Only indices 0 to 2 have slots, so a fourth book or later is parsed but not
					// shown; with fewer than three books the unused slots keep whatever they
					// showed before.
					for (int i = 0; i < subBooks.size(); i++)
					{
						RecommendBean subBook = subBooks.get(i);
						switch (i)
						{
						case 0:
							imageLoader.displayImage(subBook.getCoverurl(), subImage1, imageOptions, null);
							subNameText1.setText(subBook.getBigbook_name());
							break;
						case 1:
							imageLoader.displayImage(subBook.getCoverurl(), subImage2, imageOptions, null);
							subNameText2.setText(subBook.getBigbook_name());
							break;
						case 2:
							imageLoader.displayImage(subBook.getCoverurl(), subImage3, imageOptions, null);
							subNameText3.setText(subBook.getBigbook_name());
							break;
						}
					}
				}
				
				if (autBooksJson != null && !"".equals(autBooksJson) && autBooksJson.length() > 2)
				{
					// Same parse-and-fill steps as the subject row, writing to the author slots
					// and authorBooks.
					Type type = new RecommendBeanListTypeAlt(this).getType();
					Gson gson = new Gson();
					authorBooks.clear();
					authorBooks = gson.fromJson(autBooksJson, type);
					
					for (int i = 0; i < authorBooks.size(); i++)
					{
						RecommendBean authorBook = authorBooks.get(i);
						switch (i)
						{
						case 0:
							imageLoader.displayImage(authorBook.getCoverurl(), autImage1, imageOptions, null);
							autNameText1.setText(authorBook.getBigbook_name());
							break;
						case 1:
							imageLoader.displayImage(authorBook.getCoverurl(), autImage2, imageOptions, null);
							autNameText2.setText(authorBook.getBigbook_name());
							break;
						case 2:
							imageLoader.displayImage(authorBook.getCoverurl(), autImage3, imageOptions, null);
							autNameText3.setText(authorBook.getBigbook_name());
							break;
						}
					}
				}
				
				if (topBooksJson != null && !"".equals(topBooksJson) && topBooksJson.length() > 2)
				{
					// Same parse-and-fill steps again for the top row and topBooks.
					Type type = new RecommendBeanListTypeSecond(this).getType();
					Gson gson = new Gson();
					topBooks.clear();
					topBooks = gson.fromJson(topBooksJson, type);
					
					for (int i = 0; i < topBooks.size(); i++)
					{
						RecommendBean topBook = topBooks.get(i);
						switch (i)
						{
						case 0:
							imageLoader.displayImage(topBook.getCoverurl(), topImage1, imageOptions, null);
							topNameText1.setText(topBook.getBigbook_name());
							break;
						case 1:
							imageLoader.displayImage(topBook.getCoverurl(), topImage2, imageOptions, null);
							topNameText2.setText(topBook.getBigbook_name());
							break;
						case 2:
							imageLoader.displayImage(topBook.getCoverurl(), topImage3, imageOptions, null);
							topNameText3.setText(topBook.getBigbook_name());
							break;
						}
					}
				}
			}
			else
			{
				// Reached when the reply parses but its "code" is not "200".
				this.showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * @Description open BookDetailActivity
	 */
	public void openBookDetail(String bookId, String bookName) 
	{
		if (bookId != null && !"".equals(bookId) && bookName != null && !"".equals(bookName)) 
		{
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("bigBookId", bookId);
			startActivity(intent);
		}
	}
}

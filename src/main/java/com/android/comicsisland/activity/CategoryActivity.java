/*
 * Shows a category screen with three tabs: a grid of selections, a grid of subjects and a list of
 * authors. A radio group switches between them, so only one of the three views is visible at a
 * time. Each tab fetches its data only the first time it is shown while its list is empty and the
 * network is up, and tags the request with code 4, 2 or 3. The reply comes back through
 * onRequestError, which uses that code to pick a parse method; the method appends to the tab's
 * list and hands the list to the tab's adapter. All three tabs share the request parameters held
 * by the base class, so each fetch clears them first.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.AuthorListAdapter;
import com.android.comicsisland.adapter.CgySelectAdapter;
import com.android.comicsisland.adapter.CgySubjectAdapter;
import com.android.comicsisland.bean.CgyAuthorModel;
import com.android.comicsisland.bean.CgySelectModel;
import com.android.comicsisland.bean.CgySubjectModel;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 分类
 */
public class CategoryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	Intent intent;
	private WindowManager wm = null;
	/**
	 * Read together with the model field in initViews to give one specific tablet extra padding
	 * and spacing.
	 */
	private String manufacturer;// 硬件制造商
	private String model;// 型号
	private DisplayImageOptions imageOptions;
	// UI
	private int screenWidth2 = 0;// 屏幕宽度（像素）
	private int screenHeight2 = 0;// 屏幕高度（像素）
	private Button btnFiltrate = null;
	private RadioGroup categoryGroup = null;
	private Button btnMore = null;

	private GridView selectGrid; // 精选
	private CgySelectAdapter selectAdapter; // 精选
	private GridView subjectGrid = null; // 专题
	private CgySubjectAdapter subjectAdapter; // 专题
	private ListView authorListView = null; // 作者
	private AuthorListAdapter authorAdapter; // 作者

	private ArrayList<CgySelectModel> cgySelectList = new ArrayList<CgySelectModel>();
	private ArrayList<CgySubjectModel> cgySubjectList = new ArrayList<CgySubjectModel>();
	private ArrayList<CgyAuthorModel> cgyAuthorList = new ArrayList<CgyAuthorModel>();
	Intent launchIntent;

	// ListView底部
	private View loadMoreView;
	private TextView tvMoreCategory;
	private ProgressBar prog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, which is why it comes ahead of super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		manufacturer = android.os.Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		// Every image in the three tabs uses these options. The default category background shows
		// while loading, for an empty address and on failure, and RGB_565 stores two bytes per
		// pixel instead of the four of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cgy_bg_default).showImageForEmptyUri(R.drawable.cgy_bg_default)
				.showImageOnFail(R.drawable.cgy_bg_default).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// bindViews must run before initViews, because initViews pads categoryGroup on one device.
		bindViews();
		
		wm = this.getWindowManager();
		// The size has to be known before initViews, because both grid adapters are built with the
		// screen height and width.
		screenWidth2 = wm.getDefaultDisplay().getWidth();
		screenHeight2 = wm.getDefaultDisplay().getHeight();
		
		initViews();
	}

	private void bindViews() {
		categoryGroup = (RadioGroup) this.findViewById(R.id.category_radiogroup);
		categoryGroup.setOnCheckedChangeListener(this);

		btnMore = (Button) this.findViewById(R.id.btn_title_categoty_more);
		btnMore.setOnClickListener(new CategorySettingsClickListener(this));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each known button logs an analytics click event with a localized label and then shows
		// its tab; any other id is ignored.
		switch (checkedId) {
		case R.id.cgy_subject_btn: // 主题
			MobclickAgent.onEvent(this, "category_click", getString(R.string.umeng_category_subject));
			showSubjectTab();
			break;
		case R.id.cgy_select_btn: // 漫画精选
			MobclickAgent.onEvent(this, "category_click", getString(R.string.umeng_category_select));
			showSelectTab();
			break;
		case R.id.cgy_author_btn: // 漫画家
			MobclickAgent.onEvent(this, "category_click", getString(R.string.umeng_category_author));
			showAuthorTab();
			break;
		default:
			break;
		}
	}

	/**
	 * Places the name as the stem of a .jpg file on a fixed host, so "cover" yields a path ending
	 * in /cover.jpg.
	 */
	public String getPictureUrl(String pictureName) {
		return String.format("http://203.0.113.10/picture/jx2/%s.jpg", pictureName);
	}

	public void initViews() {
		btnFiltrate = (Button) findViewById(R.id.btn_filtrate);
		btnFiltrate.setOnClickListener(new CategorySearchClickListener(this));

		selectGrid = (GridView) findViewById(R.id.gv_select);
		selectAdapter = new CgySelectAdapter(this, imageOptions,imageLoader,screenHeight2,screenWidth2);
		selectAdapter.setLoadingMore(true);
		selectGrid.setAdapter(selectAdapter);
		selectGrid.setOnItemClickListener(new CategoryTagItemClickListener(this));

		subjectGrid = (GridView) findViewById(R.id.gv_subject);
		subjectAdapter = new CgySubjectAdapter(this, imageOptions,imageLoader,screenHeight2,screenWidth2);
		subjectAdapter.setLoadingMore(true);
		subjectGrid.setAdapter(subjectAdapter);
		subjectGrid.setOnItemClickListener(new CategorySubjectItemClickListener(this));
		// Only when both the manufacturer and the model match does the radio group get 70px side
		// padding. The same match gives both grids 80px sides, a 40px top and 90px between cells,
		// all raw pixels not scaled for density.
		if (CommonUtils.matches(manufacturer, "Xiaomi") && CommonUtils.matches(model, "MI PAD")) {
			categoryGroup.setPadding(70, 0, 70, 0);

			selectGrid.setPadding(80, 40, 80, 0);
			selectGrid.setHorizontalSpacing(90);
			selectGrid.setVerticalSpacing(90);
			subjectGrid.setPadding(80, 40, 80, 0);
			subjectGrid.setHorizontalSpacing(90);
			subjectGrid.setVerticalSpacing(90);
		}
		authorListView = (ListView) findViewById(R.id.lv_author);
		// The footer is inflated with no parent, and parseAuthors removes it once the author list
		// has loaded.
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
		tvMoreCategory = (TextView) loadMoreView.findViewById(R.id.tvMoreCategory);
		prog = (ProgressBar) loadMoreView.findViewById(R.id.progBar);
		// Added before setAdapter, since older Android releases reject a footer added after the
		// adapter is set.
		authorListView.addFooterView(loadMoreView);
		authorAdapter = new AuthorListAdapter(this, imageOptions, imageLoader);
		authorListView.setAdapter(authorAdapter);
		authorListView.setOnItemClickListener(new CategoryAuthorItemClickListener(this));

		// The selection tab is the one shown on entry, so its request is the first one sent.
		showSelectTab();
	}

	private void showSelectTab() {
		selectGrid.setVisibility(View.VISIBLE);
		subjectGrid.setVisibility(View.GONE);
		authorListView.setVisibility(View.GONE);

		// Without network the tab stays empty and nothing is queued. Showing the tab again later
		// tries again, since the list is still empty.
		if (cgySelectList.size() == 0 && CommonUtils.isNetworkAvailable(this)) {
			// Clearing drops the platformtype parameter that the subject tab may have left in the
			// shared map.
			params.clear();
			// Code 4 is the key onRequestError switches on to call parseSpecials; the subject and
			// author tabs pair codes 2 and 3 with their parsers the same way.
			getRequest("http://api.comicserver.example/comic/recommendspecial", false, 4);
		}
	}

	private void showSubjectTab() {
		selectGrid.setVisibility(View.GONE);
		subjectGrid.setVisibility(View.VISIBLE);
		authorListView.setVisibility(View.GONE);

		if (cgySubjectList.size() == 0 && CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			// The platform type is sent as a decimal string.
			params.put("platformtype", String.valueOf(getPlatformType()));
			getRequest("http://api.comicserver.example/comic/recommendsubject", false, 2);
		}
	}

	private void showAuthorTab() {
		selectGrid.setVisibility(View.GONE);
		subjectGrid.setVisibility(View.GONE);
		authorListView.setVisibility(View.VISIBLE);

		if (cgyAuthorList.size() == 0 && CommonUtils.isNetworkAvailable(this)) {
			params.clear();
			getRequest("http://api.comicserver.example/comic/recommendauthor_v2", false, 3);
		}
	}

	/**
	 * Handles the replies to all three tab requests. A null body or any code other than "200"
	 * shows the same server error toast. A "200" reply goes to the parser for its request code,
	 * and a request code with no case is dropped.
	 */
	@Override
	protected void onRequestError(String json, int method) {
		super.onRequestError(json, method);

		if (json == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			return;
		}

		if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
			switch (method) {
			case 2: {
				parseSubjects(json);
				break;
			}
			case 3: {
				parseAuthors(json);
				break;
			}
			case 4: {
				parseSpecials(json);
				break;
			}
			}
		} else {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	private void parseSubjects(String json) {
		try {
			// Reads the subjects array inside the info object and turns it into models with Gson
			// and the token's list type. Any exception, from a missing key to a null list reaching
			// addAll, is only printed, and the tab keeps what it had.
			String info = CommonUtils.getJsonValue(json, "info");
			String subjects = CommonUtils.getJsonValue(info, "subjects");
			Type listType = new CgySubjectListToken(this).getType();
			Gson gson = new Gson();
			ArrayList<CgySubjectModel> subjects2 =  gson.fromJson(subjects, listType);
			// Appends rather than replaces, so the list holds every batch parsed so far. The
			// adapter is then given the whole list with footer status 0.
			cgySubjectList.addAll(subjects2);
			subjectAdapter.replaceItems(cgySubjectList);
			subjectAdapter.setFooterStatus(0);
			subjectAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseAuthors(String json) {
		try {
			String info = CommonUtils.getJsonValue(json, "info");
			String authors = CommonUtils.getJsonValue(info, "authors");
			Type listType = new CgyAuthorListToken(this).getType();
			Gson gson = new Gson();
			ArrayList<CgyAuthorModel> authors2 = gson.fromJson(authors, listType);
			cgyAuthorList.addAll(authors2);
			authorAdapter.setAuthors(cgyAuthorList);
			// The loading footer comes off once authors are in, so it shows only until the first
			// successful load.
			authorListView.removeFooterView(loadMoreView);
			authorAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as parseSubjects, applied to the specials array and feeding the selection grid's
	 * adapter.
	 */
	private void parseSpecials(String json) {
		try {
			String info = CommonUtils.getJsonValue(json, "info");
			String specials = CommonUtils.getJsonValue(info, "specials");
			Type listType = new CgySelectListToken(this).getType();
			Gson gson = new Gson();
			ArrayList<CgySelectModel> specials2 = gson.fromJson(specials, listType);
			cgySelectList.addAll(specials2);
			selectAdapter.replaceItems(cgySelectList);
			selectAdapter.setFooterStatus(0);
			selectAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts and ends the analytics session with the activity's visible lifetime.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

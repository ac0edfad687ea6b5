/*
 * Shows the recommended-author list. onCreate builds the image options and wires the list, whose
 * footer holds a loading bar, and then requests the authors once. The reply arrives in onResponse,
 * which checks the code field and hands the body to showAuthors. showAuthors parses the body and
 * either fills the adapter or shows the empty layout. The authors list is shared with the adapter
 * as its backing data and only grows by appending.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.AuthorListAdapter;
import com.android.comicsisland.bean.CgyAuthorModel;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 作者列表
 */
public class AuthorActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton backButton;
	private LinearLayout noAuthorLayout;
	private ListView authorList;
	private View footerView;
	private TextView moreCategoryText;
	private ProgressBar progressBar;
	private AuthorListAdapter authorAdapter;
	private DisplayImageOptions imageOptions;
	/**
	 * Backing list shared with the adapter; loadAuthors sends its request only while this list is
	 * still empty.
	 */
	ArrayList<CgyAuthorModel> authors = new ArrayList<CgyAuthorModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_activity);
		// The options must exist before initViews, because the adapter receives them when it is
		// built. The placeholder covers loading, an empty URI and failure, and RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_land)
		.showImageForEmptyUri(R.drawable.loading_land)
		.showImageOnFail(R.drawable.loading_land).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initViews();
	}

	private void initViews() {
		authorList = (ListView) findViewById(R.id.lv_author);
		noAuthorLayout = (LinearLayout) findViewById(R.id.llyt_no_author);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.sort_list_footer_view, null);
		moreCategoryText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);
		// The footer with the progress bar stays attached until showAuthors parses a response.
		authorList.addFooterView(footerView);
		authorAdapter = new AuthorListAdapter(this,imageOptions,imageLoader);
		authorList.setAdapter(authorAdapter);
		authorList.setOnItemClickListener(new AuthorItemClickListener(this));
		loadAuthors();
		backButton = (ImageButton) findViewById(R.id.author_back_btn);
		backButton.setOnClickListener(this);
	}

	private void loadAuthors() {
		// With no network, or with authors already loaded, nothing is requested and the footer
		// spinner stays visible.
		if (authors.size() == 0 && CommonUtils.isNetworkAvailable(this)) {
			requestParams.clear();
			startRequest("http://comics-api.example/comic_v2/recommendauthor_v2","", false, 3);
		}
	}

	/**
	 * Expects a body shaped like {code, info:{authors:[...]}}. It extracts info, then the authors
	 * array inside it, and lets Gson build CgyAuthorModel objects from that array. A null or empty
	 * result swaps the list for the no-author layout; otherwise the entries are appended and the
	 * adapter is refreshed. Any exception is printed and swallowed, which leaves the footer in
	 * place.
	 */
	private void showAuthors(String authorString) {
		try {
			String infoString = CommonUtils.getJsonValue(authorString,"info");
			String authorList = CommonUtils.getJsonValue(infoString, "authors");
			Type authorType = new AuthorTypeToken(this).getType();
			ArrayList<CgyAuthorModel> tempAuthors = new Gson().fromJson(authorList, authorType);
			if (tempAuthors == null || tempAuthors.isEmpty()){
				this.authorList.setVisibility(View.GONE);
				noAuthorLayout.setVisibility(View.VISIBLE);
			}else {
				this.authorList.setVisibility(View.VISIBLE);
				noAuthorLayout.setVisibility(View.GONE);
				authors.addAll(tempAuthors);
				authorAdapter.setAuthors(authors);
				authorAdapter.notifyDataSetChanged();
			}
			// Runs after both branches, so the loading footer disappears once a response has been
			// parsed.
			this.authorList.removeFooterView(footerView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResponse(String info, int interfaceId) {
		super.onResponse(info, interfaceId);
		if (info == null) {
			showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
		} else {
			if ("200".equals(CommonUtils.getJsonValue(info, "code"))) {
				showAuthors(info);
			} else {
				showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.author_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}

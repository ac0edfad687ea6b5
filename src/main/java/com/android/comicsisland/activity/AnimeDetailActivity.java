/*
 * Shows the detail page for one video, identified by the "videoid" intent extra. On creation it
 * requests the video's info; the reply fills the header and builds the episode picker, which is
 * either one 25-item grid or paged tabs of 25-episode ranges. On each resume it re-reads the local
 * collection and history tables to refresh the heart icon and the play button. Playing an episode
 * writes a history row first and then opens either the built-in player or an external viewer,
 * depending on the video's level. Three asynchronous server calls all return through
 * onRequestResult, which routes them by request id.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.VideoEpisodeBean;
import com.android.comicsisland.bean.VideoInfoBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.fragment.EpisodeListFragment;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.InnerViewPager;
import com.android.comicsisland.widget.ObservableScrollView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动漫详情页
 */
@NBSInstrumented
public class AnimeDetailActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
	private InnerViewPager viewPager;// 选集分页
	private ImageView collectButton;// 收藏按钮
	private Button backButton;// 返回按钮
	private RelativeLayout titleLayout;// 导航栏布局
	private TextView titleText;// 导航文本
	private ImageView coverImage;// 封面图片
	private TextView nameText;// 名称文本
	private TextView type1Text, type2Text, type3Text;// 主题文本
	private TextView updateText;// 更新信息文本
	private TextView playCountText;// 播放次数文本
	private TextView briefText;// 简介文本
	private Button unfoldButton;// 展开按钮
	private RelativeLayout comicLayout;// 对应漫画布局
	private TextView comicUpdateText;// 漫画更新文本
	private RelativeLayout playLayout;// 播放布局
	private TextView playText;// 播放文本
	private ObservableScrollView scrollView;// 滚动视图
	private GridView gridView;// 网格视图
	private HorizontalScrollView tabScrollView;// 标题滚动条
	private LinearLayout tabLayout;// 标题布局
	private LinearLayout viewPagerLayout;// 选项卡布局
	private EpisodeGridAdapter episodeAdapter;
	private DatabaseHelper dbManager;// 数据库工具类
	public VideoInfoBean videoInfo;// 影片信息
	public DisplayImageOptions imageOptions;// 图片载入信息
	public String videoId;// 影片Id
	/**
	 * Starts true, which means collapsed: the brief shows two ellipsized lines. toggleDescription
	 * flips it and restyles briefText and the arrow.
	 */
	private boolean descExpanded = true;// 简介是否处于收起状态
	/**
	 * Vertical scroll offset in pixels (62dp, set in onCreate) at which the title bar switches
	 * between transparent and opaque.
	 */
	private int scrollThreshold = 0;// 滚动阈值
	/**
	 * Kept in step by onScrollChanged; updateCollectIcon also reads it to choose which uncollected
	 * heart fits the current bar background.
	 */
	private boolean atTop = true;// 是否在顶部
	/**
	 * Fixed width in pixels (65dp) given to each range tab in buildTabViews.
	 */
	private int tabWidth = 0;// 选项卡宽度
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();// fragement列表
	/**
	 * Range labels such as "1-25", built by setupEpisodeList; their count decides how many tabs
	 * and fragments are created.
	 */
	private ArrayList<String> partRanges = new ArrayList<String>();// 集数标签
	private int selectedTab = 0;// 当前选项卡
	private boolean collected = false;// 是否收藏
	/**
	 * Level string copied from the video info; isBuiltInLevel and playFromList read it to choose
	 * the player, and each page fragment receives it.
	 */
	private String videoLevel = "";
	private String lastPlayedPart = "0";// 上次播放集标识，"0" 表示没有播放记录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anime_detail);
		// The helper is opened here, before onResume queries it, because onResume runs right after
		// onCreate.
		dbManager = DatabaseHelper.getInstance(this);
		dbManager.open();
		// Disc caching without memory caching, decoded as RGB_565, which uses two bytes per pixel.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack)
				.cacheOnDisc(true).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		tabWidth = DensityUtils.dip2px(this, 65.0F);
		scrollThreshold = DensityUtils.dip2px(this, 62.0F);

		videoId = getIntent().getStringExtra("videoid");
		fromPush = getIntent().getBooleanExtra("from_push", false);

		// 绑定视图
		bindViews();
		loadVideoDetail();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		collectButton = (ImageView) findViewById(R.id.collet_btn);
		collectButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back_detail);
		backButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_text);
		coverImage = (ImageView) findViewById(R.id.cover);
		nameText = (TextView) findViewById(R.id.name);
		type1Text = (TextView) findViewById(R.id.type1);
		type2Text = (TextView) findViewById(R.id.type2);
		type3Text = (TextView) findViewById(R.id.type3);
		updateText = (TextView) findViewById(R.id.update_text);
		playCountText = (TextView) findViewById(R.id.play_count);
		briefText = (TextView) findViewById(R.id.briefup);
		unfoldButton = (Button) findViewById(R.id.unfoldbtn);
		unfoldButton.setOnClickListener(this);
		comicLayout = (RelativeLayout) findViewById(R.id.comic_layout);
		comicUpdateText = (TextView) findViewById(R.id.comic_update);
		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		playText = (TextView) findViewById(R.id.play_text);
		playLayout.setOnClickListener(this);
		scrollView = (ObservableScrollView) findViewById(R.id.mScrollView);
		scrollView.setScrollViewListener(this);
		gridView = (GridView) findViewById(R.id.mGridView);
		episodeAdapter = new EpisodeGridAdapter();
		gridView.setAdapter(episodeAdapter);
		viewPagerLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
		viewPager = (InnerViewPager) findViewById(R.id.mViewPager);
		tabLayout = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
	}

	/**
	 * Collected always shows the filled heart. Otherwise the outline heart is chosen to match the
	 * title bar: the light variant at the top, the second variant once scrolled.
	 */
	private void updateCollectIcon() {
		if (collectButton != null) {
			if (collected) {
				collectButton.setImageResource(R.drawable.heart_collected);
			} else {
				if (atTop) {
					collectButton.setImageResource(R.drawable.heart_uncollected);
				} else {
					collectButton.setImageResource(R.drawable.heart_uncollected2);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so that changes made elsewhere, such as in the player or another
		// screen, show up when the user returns.
		if (dbManager.exists(videoId, "VIDEO_COLLECTION")) {
			collected = true;
		} else {
			collected = false;
		}
		updateCollectIcon();

		// "0" is the sentinel for no history; updatePlayButtonText and the play_layout click both
		// test for it.
		if (dbManager.exists(videoId, "VIDEO_HISTORY")) {
			lastPlayedPart = queryHistoryPart(videoId);
		} else {
			// 不存在，赋为 0
			lastPlayedPart = "0";
		}
		updatePlayButtonText();
	}

	/**
	 * 从本地历史查找当前videoId播放记录
	 * 
	 * @param videoId
	 * @return 播放集标识，没有记录时为 "0"
	 */
	private String queryHistoryPart(String videoId) {
		Cursor cursor = null;
		try {
			// Returns the PARTID of the first matching row, or "0" when there is no row or the
			// query throws. The id is escaped before it is put into the SQL text.
			cursor = dbManager.rawQuery("SELECT PARTID FROM VIDEO_HISTORY WHERE VID = " + DatabaseUtils.sqlEscapeString(videoId), null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					return cursor.getString(cursor.getColumnIndex("PARTID"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "0";
	}

	/**
	 * With lastPlayedPart "12", the text is the continue-play label followed by " | 12". indexOf
	 * finds the first bar, and only that one character is colored.
	 */
	private void updatePlayButtonText() {
		if (lastPlayedPart.equals("0")) {
			playText.setText(getString(R.string.anime_play));
		} else {
			SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.anime_continue_play) + " | " + lastPlayedPart);
			String temp = getString(R.string.anime_continue_play) + " | " + lastPlayedPart;
			int index = temp.indexOf("|");
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#c99638")), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			playText.setText(style);
		}
	}

	/**
	 * 设置视频列表
	 * 
	 * @param episodeCount
	 *            已更新集数
	 */
	private void setupEpisodeList(int episodeCount) {
		// More than 25 episodes switch to tabs. For 60 episodes: loops = 2 and rest = 10, giving
		// "1-25", "26-50" and "51-60". For exactly 50, rest is 0, so only two ranges are added.
		int part = 25;
		if (episodeCount > 25) {
			viewPagerLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			int loops = episodeCount / part;
			int rest = episodeCount % part;
			for (int i = 0; i < loops; i++) {
				partRanges.add((i * part + 1) + "-" + (i + 1) * part);
			}
			if (rest != 0) {
				partRanges.add(loops * part + 1 + "-" + episodeCount);
			}
		} else {
			// 25 or fewer episodes go into the single grid. Its items come from one page-1 request
			// of size 25, so one page covers all of them.
			viewPagerLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(view, position, this);
					MobclickAgent.onEvent(AnimeDetailActivity.this, "video_click", getString(R.string.umeng_anime_part_click));
					// Plays at once on Wi-Fi, and also when no network is reported; only on a
					// metered connection does it ask the user before playing.
					if (CommonUtils.isWifi(AnimeDetailActivity.this) || !CommonUtils.isNetworkAvailable(AnimeDetailActivity.this)) {
						playEpisode(position);
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(AnimeDetailActivity.this);
						dialog.setMessage(getResources().getString(R.string.videonet));
						dialog.setTitle(getResources().getString(R.string.app_name));
						dialog.setPositiveButton(getResources().getString(R.string.continue_go), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								playEpisode(position);
							}
						});
						dialog.setNegativeButton(getResources().getString(R.string.continue_not), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
						dialog.create().show();

					}
					NBSEventTraceEngine.onItemClickExit();
				}
			});
			// 加载选集列表
			loadEpisodeList();
		}

	}

	/**
	 * 播放选集
	 * 
	 * @param position
	 */
	private void playEpisode(int position) {
		// The history row is written before the player starts. Posting "videohistory" lets
		// subscribers refresh their lists.
		VideoEpisodeBean episode = (VideoEpisodeBean) episodeAdapter.getItem(position);
		// 保存播放记录
		saveHistory(episode.number);
		EventBus.getDefault().post("videohistory");
		try {
			// Levels below 50 play in AnimeViewActivity, which prefers playurl and falls back to
			// playurlh5. Other levels open playurlh5 in an external viewer. An empty or
			// non-numeric level also opens the external viewer.
			if (isBuiltInLevel()) {// 使用内置播放页播放
				Intent toIntent = new Intent(AnimeDetailActivity.this, AnimeViewActivity.class);
				toIntent.putExtra("playUrl", CommonUtils.isEmpty(episode.playurl) ? episode.playurlh5 : episode.playurl);
				startActivity(toIntent);
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(episode.playurlh5));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Levels below 50 use the built-in player. An empty or non-numeric level makes parseInt throw,
	 * which falls back to false and so to the external viewer.
	 */
	private boolean isBuiltInLevel() {
		try {
			return Integer.parseInt(videoLevel) < 50;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 加载选集列表
	 */
	private void loadEpisodeList() {
		// Page 1 with page size 25 matches the 25-episode limit that setupEpisodeList set for the
		// grid; the reply comes back under id 117.
		if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(videoId)) {
			pendingList.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("vedioid", videoId);
				json.put("pageno", 1);
				json.put("pagesize", String.valueOf("25"));
				requestServer(AppConfig.baseUrl + AppConfig.videoPlayListUrl, !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json), false,
						117);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 加载影片信息
	 */
	private void loadVideoDetail() {
		// Requests the video's info; the reply arrives under id 116 and drives initData. Without a
		// network or an id, only a toast is shown.
		if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(videoId)) {
			pendingList.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("vedioid", videoId);
				requestServer(AppConfig.baseUrl + AppConfig.videoDetailUrl, !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json), true, 116);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载指定集的播放信息
	 * 
	 * @param pageno
	 */
	private void loadEpisodeAt(String pageno) {
		// Asks for one item per page, so pageno works as the episode's position: page "12" returns
		// the 12th episode. The reply arrives under id 118.
		if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(videoId)) {
			pendingList.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("vedioid", videoId);
				json.put("pageno", pageno);
				json.put("pagesize", String.valueOf("1"));
				requestServer(AppConfig.baseUrl + AppConfig.videoPlayListUrl, !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json), false,
						118);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求参数回调
	 */
	@Override
	protected void onRequestResult(String result, int id) {
		super.onRequestResult(result, id);
		// A null result only shows a message; the switch still dispatches it, and each handler
		// skips empty input.
		if (result == null) {
			showMessage("亲！服务器出问题了，请稍后再试！", 0);
		}
		switch (id) {
		case 116:
			// 处理影片信息
			initData(result);
			break;
		case 117:
			// 选集信息
			initEpisodes(result);
			break;
		case 118:
			// 播放按钮获取播放信息
			initPlayList(result);
			break;
		}
	}

	/**
	 * The steps run in order: videoLevel is stored before the fragments that copy it are built,
	 * and setupEpisodeList fills partRanges before the tab and fragment builders read it. Any
	 * exception, such as a non-numeric updateepisode, stops the rest of the setup without a
	 * message.
	 */
	private void initData(String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				String code = JsonUtils.getString(result, "code");
				if ("200".equals(code)) {
					videoInfo = JsonUtils.fromJson(CommonUtils.getJsonString(result, "info"), VideoInfoBean.class);
					videoLevel = videoInfo.level;
					bindVideoInfo(videoInfo);
					setupEpisodeList(Integer.parseInt(videoInfo.updateepisode));
					buildTabViews();
					buildPageFragments();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 处理选集列表
	 * 
	 * @param result
	 */
	private void initEpisodes(String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				String code = JsonUtils.getString(result, "code");
				if ("200".equals(code)) {
					String jsonObject = CommonUtils.getJsonString(result, "info");
					// Info strings of five characters or fewer are treated as having no episodes
					// and are skipped.
					if (!CommonUtils.isEmpty(jsonObject) && jsonObject.length() > 5) {
						List<VideoEpisodeBean> lists = JsonUtils.fromJson(jsonObject, new TypeToken<ArrayList<VideoEpisodeBean>>() {
						}.getType());
						if (lists != null && !lists.isEmpty()) {
							// Episodes are appended rather than replaced, so the grid grows with
							// each 117 reply.
							episodeAdapter.addEpisodes(lists);
							episodeAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 处理播放信息并开始播放
	 * 
	 * @param result
	 */
	private void initPlayList(String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				String code = JsonUtils.getString(result, "code");
				if ("200".equals(code)) {
					String jsonObject = CommonUtils.getJsonString(result, "info");
					if (!CommonUtils.isEmpty(jsonObject) && jsonObject.length() > 5) {
						final List<VideoEpisodeBean> lists = JsonUtils.fromJson(jsonObject, new TypeToken<ArrayList<VideoEpisodeBean>>() {
						}.getType());
						if (lists != null && !lists.isEmpty()) {
							if (CommonUtils.isWifi(this) || !CommonUtils.isNetworkAvailable(this)) {
								playFromList(lists);
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(AnimeDetailActivity.this);
								dialog.setMessage(getResources().getString(R.string.videonet));
								dialog.setTitle(getResources().getString(R.string.app_name));
								dialog.setPositiveButton(getResources().getString(R.string.continue_go), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										playFromList(lists);
									}
								});
								dialog.setNegativeButton(getResources().getString(R.string.continue_not), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								});
								dialog.create().show();

							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 根据列表，直接跳转到第一个播放页面，开始播放
	 * 
	 * @param episode
	 */
	private void playFromList(List<VideoEpisodeBean> episode) {
		EventBus.getDefault().post("videohistory");
		// Uses the same below-50 rule as isBuiltInLevel, but checks only for emptiness before
		// parsing. The built-in player prefers playurl and falls back to playurlh5.
		if (!TextUtils.isEmpty(videoLevel) && Integer.parseInt(videoLevel) < 50) {
			// 使用内置播放页播放
			Intent toIntent = new Intent(AnimeDetailActivity.this, AnimeViewActivity.class);
			toIntent.putExtra("playUrl", CommonUtils.isEmpty(episode.get(0).playurl) ? episode.get(0).playurlh5 : episode.get(0).playurl);
			startActivity(toIntent);
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(episode.get(0).playurlh5));
			startActivity(intent);
		}
	}

	/**
	 * Serves the range fragments to the pager. The one-argument constructor leaves the list unset
	 * until replaceFragments assigns one.
	 */
	public class EpisodePagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public EpisodePagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public EpisodePagerAdapter(FragmentManager fm, ArrayList<Fragment> l) {
			super(fm);
			this.fm = fm;
			fragments = l;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		// 这里要定义并返回一个常量POSITION_NONE，它表示界面已经改动并且要刷新视图
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
			// rather than reuse the current ones.
			return POSITION_NONE;
		}

		/**
		 * The old fragments are removed in a single transaction, and executePendingTransactions
		 * applies it at once, before the new list is installed and the pager is notified.
		 */
		public void replaceFragments(ArrayList<Fragment> l) {
			if (fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			fragments = l;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			return super.instantiateItem(container, position);
		}
	}

	private void bindVideoInfo(final VideoInfoBean item) {
		titleText.setText(item.name);
		nameText.setText(item.name);
		imageLoader.displayImage(item.coverurl, coverImage, imageOptions, null);
		// Up to three comma-separated subjects are shown. Each label is the text before its first
		// "/", so "A/x,B/y" shows "A" and "B". Any entry after the third is ignored.
		if (!CommonUtils.isEmpty(item.subjects)) {
			String[] category = item.subjects.split(",");
			if (category.length > 0 && !CommonUtils.isEmpty(category[0])) {
				type1Text.setVisibility(View.VISIBLE);
				type1Text.setText(category[0].substring(0, category[0].indexOf("/")));
			}
			if (category.length > 1 && !CommonUtils.isEmpty(category[1])) {
				type2Text.setVisibility(View.VISIBLE);
				type2Text.setText(category[1].substring(0, category[1].indexOf("/")));
			}
			if (category.length > 2 && !CommonUtils.isEmpty(category[2])) {
				type3Text.setVisibility(View.VISIBLE);
				type3Text.setText(category[2].substring(0, category[2].indexOf("/")));
			}
		}
		playCountText.setText(NumberUtils.format(item.playcount));
		briefText.setText(item.brief);
		briefText.setOnClickListener(this);
		// progresstype "0" means finished and selects the completed wording; any other value uses
		// the updating wording.
		if (item.progresstype.equals("0")) {// 已完结
			updateText.setText(String.format(getString(R.string.video_over_to, item.updateinfo)));
		} else {
			updateText.setText(String.format(getString(R.string.video_update_to, item.updateinfo)));
		}
		// The linked-comic row, with its click through to the comic's detail page, appears only
		// when the video carries a bigbookid.
		if (!CommonUtils.isEmpty(item.bigbookid)) {
			comicLayout.setVisibility(View.VISIBLE);
			comicUpdateText.setText(String.format(getString(R.string.comic_update_to, item.booklastpartname)));
			comicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					MobclickAgent.onEvent(AnimeDetailActivity.this, "video_click", getString(R.string.umeng_animedetail_to_bookdetail));
					Intent intent = new Intent(AnimeDetailActivity.this, BookDetailActivity.class);
					intent.putExtra("bigBookId", item.bigbookid);
					startActivity(intent);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	/**
	 * Centers the chosen tab in the strip. With a left edge of 390, a measured width of 130 and
	 * screenWidth 720: 390 + 65 − 360 = 95. The local tabWidth hides the field and uses the
	 * measured width instead.
	 */
	private void selectTab(int position) {
		selectedTab = position;
		View view = tabLayout.getChildAt(position);
		int tabWidth = view.getMeasuredWidth();
		int l = view.getLeft();
		int smoothX = l + tabWidth / 2 - screenWidth / 2;
		tabScrollView.smoothScrollTo(smoothX, 0);

		// 选中TAB
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Keeps the tab strip in step when the user swipes the pager.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			viewPager.setCurrentItem(position);
			selectTab(position);
			NBSEventTraceEngine.onPageSelectedExit();
		}

	};

	/**
	 * Builds one fragment per range. The page number i + 1 is passed as "pageno", so the second
	 * tab ("26-50") asks for page 2.
	 */
	private void buildPageFragments() {
		// 添加页面
		fragments.clear();
		int c = partRanges.size();
		for (int i = 0; i < c; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("vedioid", videoId);
			bundle.putString("pageno", "" + (i + 1));
			bundle.putString("level", videoLevel);
			EpisodeListFragment vFragment = new EpisodeListFragment();
			vFragment.setArguments(bundle);
			fragments.add(vFragment);
		}
		// 设置Viewpager
		EpisodePagerAdapter mAdapter = new EpisodePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Builds one tab per range label and marks the tab at selectedTab as selected.
	 */
	private void buildTabViews() {
		tabLayout.removeAllViews();
		int c = partRanges.size();
		for (int i = 0; i < c; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.video_part_tab_item, null);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(partRanges.get(i));
			if (selectedTab == i) {
				view.setSelected(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					int count = tabLayout.getChildCount();
					for (int i = 0; i < count; i++) {
						View view = tabLayout.getChildAt(i);
						if (view != v) {
							view.setSelected(false);
						} else {
							view.setSelected(true);
							viewPager.setCurrentItem(i);
						}
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			tabLayout.addView(view, i, lp);
		}
	}

	/**
	 * 滚动监听
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The title style is repainted only when the offset crosses the threshold, not on every
		// scroll event.
		if (y < scrollThreshold) {
			// 在顶部
			if (!atTop) {
				updateTitleStyle(0);
			}
			atTop = true;
		} else {
			// 不在顶部
			if (atTop) {
				updateTitleStyle(1);
			}
			atTop = false;
		}
	}

	/**
	 * Style 0 is the transparent bar for the top of the page; any other value gives the opaque
	 * bar. The heart is changed only when the video is not collected, because the collected heart
	 * looks the same on both bars.
	 */
	private void updateTitleStyle(int style) {
		if (style == 0) {
			titleLayout.setBackgroundColor(Color.TRANSPARENT);
			backButton.setBackgroundResource(R.drawable.back_invert_color);
			titleText.setTextColor(Color.TRANSPARENT);
			if (!collected) {
				collectButton.setImageResource(R.drawable.heart_uncollected);
			}
		} else {
			titleLayout.setBackgroundResource(R.drawable.search_bg);
			backButton.setBackgroundResource(R.drawable.back_normal);
			titleText.setTextColor(Color.parseColor("#353535"));
			if (!collected) {
				collectButton.setImageResource(R.drawable.heart_uncollected2);
			}
		}
	}

	/**
	 * When collapsed, it clears the ellipsis and the single-line limit so the full brief shows.
	 * Otherwise it goes back to two lines with an end ellipsis.
	 */
	private void toggleDescription() {
		if (descExpanded) {
			descExpanded = false;
			briefText.setEllipsize(null);
			briefText.setSingleLine(descExpanded);
			unfoldButton.setBackgroundResource(R.drawable.desc_up);
		} else {
			descExpanded = true;
			briefText.setMaxLines(2);
			briefText.setEllipsize(TextUtils.TruncateAt.END);
			unfoldButton.setBackgroundResource(R.drawable.desc_down);
		}
	}

	/**
	 * 选集网格数据源
	 */
	class EpisodeGridAdapter extends BaseAdapter {
		private List<VideoEpisodeBean> episodes;

		EpisodeGridAdapter() {
			episodes = new ArrayList<VideoEpisodeBean>();
		}

		public void addEpisodes(List<VideoEpisodeBean> lists) {
			episodes.addAll(lists);
			notifyDataSetChanged();
		}

		public void clearEpisodes() {
			episodes.clear();
		}

		public void removeEpisode(int position) {
			episodes.remove(position);
		}

		public void prependEpisode(VideoEpisodeBean item) {
			episodes.add(0, item);
		}

		@Override
		public int getCount() {
			return episodes.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position < 0 || position >= episodes.size()) return null;
			return episodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoEpisodeBean episode = episodes.get(position);
			PartViewHolder holder = null;
			if (convertView == null) {
				holder = new PartViewHolder();
				convertView = View.inflate(AnimeDetailActivity.this, R.layout.video_part_grid_item, null);
				holder.numberText = (TextView) convertView.findViewById(R.id.ivAppIcon);
				convertView.setTag(holder);
			} else {
				holder = (PartViewHolder) convertView.getTag();
			}
			try {
				holder.numberText.setText(episode.number);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class PartViewHolder {
			public TextView numberText;
		}

	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.briefup:// 简介处
			toggleDescription();
			break;
		case R.id.unfoldbtn:// 展开按钮
			toggleDescription();
			break;
		case R.id.back_detail:// 返回按钮
			finish();
			break;
		case R.id.collet_btn:// 收藏按钮
			// Nothing is written until the info has loaded. The icon is still refreshed
			// afterwards, whether or not anything changed.
			if (!TextUtils.isEmpty(videoId) && videoInfo != null) {
				if (collected) {// 已经收藏
					ToastUtils.show(this, getString(R.string.anime_remove_collect));
					MobclickAgent.onEvent(this, "video_click", getString(R.string.umeng_anime_uncollect));
					dbManager.delete("VIDEO_COLLECTION", "VID = ?", new String[] { videoId });
					// The VIDEO_INFO row is kept while a history row still exists, so it is
					// deleted only when neither table refers to this video.
					if (!dbManager.exists(videoId, "VIDEO_HISTORY")) {// 没有视频历史记录信息，直接在本地删除信息
						dbManager.delete("VIDEO_INFO", "VID = ?", new String[] { videoId });
					}
					collected = false;
				} else {// 添加收藏
					ToastUtils.show(this, getString(R.string.anime_add_collect));
					MobclickAgent.onEvent(this, "video_click", getString(R.string.umeng_anime_collect));
					// Saves the info row first, so the collection row has details to point to.
					// collected becomes true only if the insert returns a positive row id.
					saveVideoInfo(videoInfo);
					ContentValues cv = new ContentValues();
					cv.put("vid", videoId);
					long rowId = dbManager.insert("VIDEO_COLLECTION", cv);
					if (rowId > 0) {
						collected = true;
					}
				}
				// 发出收藏变化消息
				EventBus.getDefault().post("videocollection");
			}
			updateCollectIcon();
			break;
		case R.id.play_layout:
			// 播放或继续播放,根据之前播放位置读取内容
			MobclickAgent.onEvent(this, "video_click", getString(R.string.umeng_anime_play));
			// The request is asynchronous; playback starts in initPlayList. With no history, page
			// 1 is requested.
			loadEpisodeAt(lastPlayedPart.equals("0") ? "1" : lastPlayedPart);
			// On a first play, history is set to "1" right away, so the next resume shows the
			// continue label.
			if (lastPlayedPart.equals("0")) {
				// 第一次播放，只保存第一集播放记录
				saveHistory("1");
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 保存播放历史记录
	 * 
	 * @param number
	 *            集数
	 */
	public void saveHistory(String number) {
		// Also saves the video info, so the history row has details to point to. REPLACE INTO
		// writes over a row that clashes on a unique key instead of failing.
		if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(number)) {
			saveVideoInfo(videoInfo);
			String sql = "replace into VIDEO_HISTORY (VID, PARTID) values (" + DatabaseUtils.sqlEscapeString(videoId)
					+ "," + DatabaseUtils.sqlEscapeString(number) + ");";
			dbManager.execSql(sql);
			LogUtils.d("anime_dev", "success==================" + dbManager.exists(videoId, "VIDEO_HISTORY"));
		}
	}

	/**
	 * 保存影片信息到本地
	 * 
	 * @param info
	 */
	public void saveVideoInfo(VideoInfoBean info) {
		// Copies every info field, plus this page's videoId, into one VIDEO_INFO row; a null info
		// writes nothing.
		if (info != null) {
			ContentValues cv = new ContentValues();

			cv.put("vid", videoId);
			cv.put("name", info.name);
			cv.put("sourceurl", info.sourceurl);
			cv.put("totalepisode", info.totalepisode);
			cv.put("level", info.level);
			cv.put("updatedetail", info.updatedetail);
			cv.put("updateepisode", info.updateepisode);
			cv.put("updateinfo", info.updateinfo);
			cv.put("updatetime", info.updatetime);
			cv.put("coververtical", info.coververtical);
			cv.put("coverhorizontal", info.coverhorizontal);
			cv.put("coverurl", info.coverurl);
			cv.put("playcount", info.playcount);
			cv.put("areatype", info.areatype);
			cv.put("videotype", info.videotype);
			cv.put("languagetype", info.languagetype);
			cv.put("progresstype", info.progresstype);
			cv.put("brief", info.brief);
			cv.put("age", info.age);
			cv.put("booklastpartname", info.booklastpartname);
			cv.put("bigbookid", info.bigbookid);
			cv.put("subjects", info.subjects);

			dbManager.insert("VIDEO_INFO", cv);
		}
	}
	

	/**
	 * 打开首页，tab选择
	 */
	public  void  openTabSelect (){
		// Starts the tab screen only when it is not already on the activity stack.
		if (!ActivityStackUtils.hasActivity(TabSelectActivity.class)){
			Intent toTabIntent = new Intent(this, TabSelectActivity.class);
			startActivity(toTabIntent);
		}
	}
	
	@Override
	public void finish() {
		// When the page was opened from a push, finishing it also opens the tab screen, so the
		// user lands in the app instead of leaving it.
		if(fromPush){
			openTabSelect ();
		}
		super.finish();
	}

}

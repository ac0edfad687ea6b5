/*
 * Holds the story module's endpoint URLs and one process-wide instance that lazily builds the
 * shared database helper, remote API service and local service. Callers get the instance through
 * instance(), call init with a Context, and then use the getters. getDbo depends on the context
 * stored by init. The setters let another service implementation replace the default before or
 * after first use.
 */
package com.android.comicsisland.story;

import android.content.Context;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.service.StoryApiService;
import com.android.comicsisland.story.service.StoryApiServiceImpl;
import com.android.comicsisland.story.service.StoryApiServiceProxy;
import com.android.comicsisland.story.service.StoryLocalService;
import com.android.comicsisland.story.service.StoryLocalServiceImpl;
import com.android.comicsisland.utils.AppConfig;

public class GlobalStoryApi {

	/**
	 * Read into the URL constants below once, when the class loads, so changing this field later
	 * does not alter them.
	 */
	private static String BASE_URL = "http://novel-api.example";

	// 推荐小说
	public static final String URL_GET_RECOMMEND_BOOK = BASE_URL + "/api/book/GetRecommendBook";
	// 获取小说信息
	public static final String URL_GET_BOOK = BASE_URL + "/api/book/GetBookById";
	// 获取小说分类
	public static final String URL_GET_CATEGORY = BASE_URL + "/api/book/GetCategory";
	// 获取分组小说分类
	public static final String URL_GET_GROUP_CATEGORY = BASE_URL
			+ "/api/book/GetGroupCategorys";
	// 根据栏目获取小说
	public static final String URL_GET_BOOKS_BY_CATEGORY = BASE_URL
			+ "/api/book/GetBooksByCategory";
	// 添加书架
	public static final String URL_ADD_BOOK_SHELF = BASE_URL + "/api/user/AddUserBookShelf";
	// 获取小说卷
	public static final String URL_GET_BOOK_VOLUMES = BASE_URL
			+ "/api/book/GetVolumesNoFileName";
	/**
	 * Unlike its neighbours, this endpoint is built on AppConfig.BASE_URL rather than this class's
	 * BASE_URL.
	 */
	public static final String URL_GET_PAY_BOOK_VOLUMES = AppConfig.BASE_URL+"/UserNovelOrder/GetUserNovelChapters";
	// 获取章节连接
	public static final String URL_GET_VOLUME_FILE_NAME = BASE_URL
			+ "/api/Book/GetVolumeFileName";
	// 搜索小说
	public static final String URL_SEARCH_STORY = BASE_URL + "/api/book/searchbook";
	// 搜索联想
	public static final String URL_SEARCH_BOOK_THINK = BASE_URL + "/api/book/SearchBookThink";
	
	public static final String WEEKLY_UPDATE_LIST = BASE_URL + "/comic_v2/comicsweeklyupdatelist";

	/**
	 * Created eagerly when the class loads, so instance() never returns null.
	 */
	private static GlobalStoryApi instance = new GlobalStoryApi();

	private StoryApiService service;

	private StoryLocalService localService;

	private Context context;

	private DatabaseHelper dbo;

	public static GlobalStoryApi instance() {
		return instance;
	}

	/**
	 * Only the first call stores a context, and it keeps the application context rather than the
	 * one passed in; later calls change nothing and return the same instance for chaining.
	 */
	public GlobalStoryApi init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
		return this;
	}

	public Context getAppContext() {
		return context;
	}

	/**
	 * The first call opens the database through the context stored by init and creates the story
	 * collection tables; later calls return the same opened helper.
	 */
	public DatabaseHelper getDbo() {
		if (dbo == null) {
			dbo = DatabaseHelper.getInstance(context);
			dbo.open();
			StoryCollectDbOperator.createTables(dbo);
		}
		return dbo;
	}

	public StoryApiService getService() {
		if (service == null) {
			// The default is the real implementation wrapped in StoryApiServiceProxy, so every
			// call goes through the proxy first.
			service = new StoryApiServiceProxy(new StoryApiServiceImpl());
		}
		return service;
	}

	public void setService(StoryApiService service) {
		this.service = service;
	}

	public StoryLocalService getLocalService() {
		if (localService == null) {
			localService = new StoryLocalServiceImpl();
		}
		return localService;
	}

	public void setLocalService(StoryLocalService localService) {
		this.localService = localService;
	}
}

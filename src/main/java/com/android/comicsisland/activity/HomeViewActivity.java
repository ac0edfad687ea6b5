/*
 * Builds the home screen from locally stored recommendations and keeps the user's collected comics
 * in step with the server. getDBhomelist reads HOME_ADD into a map of display rows keyed 1, 2, 3
 * and so on, each holding one to three items, and prepareView inflates one layout per row under a
 * header that holds a focus-picture ViewPager and its dot indicator. onCreate sends a version
 * check (status 1) and posts the collection's book ids and update times (status 0); finishQuery
 * handles both replies and writes new chapter counts into MY_COLLECTION. onResume rebuilds the
 * data and views and starts a Timer whose task posts to mHandler every five seconds to advance the
 * pager; onPause cancels it. Clicks hand their targets to other screens through static fields on
 * TabSelectActivity and Constant.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.HomeBean;
import com.android.comicsisland.bean.HomeCategoryBean;
import com.android.comicsisland.bean.HomeComicsBean;
import com.android.comicsisland.bean.HomeFocusBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.AsyncImageLoader;
import com.android.comicsisland.unit.AsyncHttpClient;
import com.android.comicsisland.unit.AsyncHttpResponseHandler;
import com.android.comicsisland.unit.RequestParams;
import com.android.comicsisland.utils.Common;
import com.android.comicsisland.utils.Constant;
import com.android.comicsisland.utils.Utils;
import com.android.comicsisland.widget.FlowIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeViewActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = HomeViewActivity.class.getName();
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Static and reassigned by getDBCollections and getDBhomelist; finishQuery reads it when the
     * update reply arrives, so one of those must have run first.
     */
    public static DatabaseOperator dbo; // 数据库操作对象
    // 图片显示配置构造器
    DisplayImageOptions options,options1,options210,options280;
    private HomeFocusBean hfb = new HomeFocusBean();
    private VersionInfoBean versioninfo;
    /**
     * Rows for the recommendation list, keyed from 1 with no gaps; prepareView walks keys
     * 1..size() and picks a layout from each list's size.
     */
    Map<Integer, List<HomeBean>> myReData; // 首页推荐内容
    Map<Integer, List<String>> myCxData;
    private  LinearLayout titleLayout;
    private final int TYPE_120 = 0;
    private final int TYPE_210 = 1;
    private final int TYPE_280 = 2;
    private ScrollView scrollView;
    private LinearLayout mainLayout;
    private AsyncImageLoader asyncImageLoader;
    private String pathToOurFile;
    /**
     * Message code the timer task sends to mHandler to move the focus pager.
     */
    private static final int SCROLL_ACTION = 0x0;
    /**
     * Maps a recommendation's targetmethod code to the query kind clicktovisit passes on, for
     * example "2" to "special"; filled by CreateData in onCreate.
     */
    private Map<String, String> mapLine1Str = new HashMap<String, String>();
    /**
     * Filled once in onCreate from Constant.homeFocusPicList, so index n here matches entry n of
     * that list, which the page click handler relies on.
     */
    public ArrayList<String> focuspicUrls = new ArrayList<String>();
    public ImagePagerAdapter pageAdapter;
    private ViewPager mPager;
    private FlowIndicator mMyView;
    /**
     * Index of the page mHandler shows next; onPageSelected also sets it, so after a manual swipe
     * the timer carries on from that page.
     */
    private int currentPage = 0;
    private Timer mTimer;
    private int count = 0;
    /**
     * JSON array of {updatetime, bookid} objects built from MY_COLLECTION and posted to the
     * server.
     */
    public JSONArray params;
    /**
     * This flag and focuslastnum let the page listener jump back to page 0 after the pager settles
     * on page 5 twice.
     */
    private boolean focuslastpic = false;
    /**
     * Row key that prepareView draws with the mixed category-plus-book layout; 10000 is far above
     * any row key, so no row matches until getDBhomelist sets it.
     */
    private static int spelinnum = 10000; // 跨行广告
    private int focuslastnum = 0;
    /**
     * Top padding for the trailing "+" image; set to 40 on displays 854 pixels tall, otherwise 0.
     */
    private int hei = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        // Reads the real display size only to choose the padding kept in hei.
        DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		Log.d(TAG, "Run1 first get resolution:" + dm.widthPixels + " * " + dm.heightPixels);
		if (dm.heightPixels == 854) {
			hei = 40;
		}
        // Loaded here and loaded again in onResume, which runs after onCreate, so the rows
        // onResume builds are the ones drawn.
        myReData = getDBhomelist();
        mapLine1Str = CreateData();
        // Options for the focus pager pictures: no stub while loading, fallbacks for empty and
        // failed URIs, disk cache, exact scaling and RGB_565 to halve bitmap memory.
        options = new DisplayImageOptions.Builder()
    			.showImageForEmptyUri(R.drawable.ic_empty)
    			.showImageOnFail(R.drawable.icon)
    			.cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.build();
        // Options for 120-size tiles, using one placeholder for loading, empty and failed images
        // alike.
        options1 = new DisplayImageOptions.Builder()
    			.showStubImage(R.drawable.recommend120)
    			.showImageForEmptyUri(R.drawable.recommend120)
    			.showImageOnFail(R.drawable.recommend120)
    			.cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.build();
        // Options for the 210-size book tiles in two-book rows.
        options210 = new DisplayImageOptions.Builder()
    			.showStubImage(R.drawable.recommend210)
    			.showImageForEmptyUri(R.drawable.recommend210)
    			.showImageOnFail(R.drawable.recommend210)
    			.cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.build();
        // Options for the 280-size wide tiles in mixed and single-book rows and for the pager's
        // book picture.
        options280 = new DisplayImageOptions.Builder()
    			.showStubImage(R.drawable.recommend280)
    			.showImageForEmptyUri(R.drawable.recommend280)
    			.showImageOnFail(R.drawable.recommend280)
    			.cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 轮播的图片
        if (Constant.homeFocusPicList.size() > 0) {
            // Copies only the picture URLs; the click handler reads target method and argument
            // straight from Constant.homeFocusPicList by the same index.
            for (int i = 0; i < Constant.homeFocusPicList.size(); i++) {
                focuspicUrls.add(Constant.homeFocusPicList.get(i).pictureurl);
            }
        }
        // Kept in the field, but prepareView gives the pager an adapter of its own each time it
        // runs.
        pageAdapter = new ImagePagerAdapter(focuspicUrls);
        // 检查版本更新
        startSearch();

        // Runs after the version request, so both replies arrive through finishQuery and are told
        // apart by their status codes 1 and 0.
        getDBCollections();
    }

    /**
     * Reads every collected comic's id and last update time, packs them into params and posts the
     * array, so the server can return only the books that changed; the reply comes back in
     * finishQuery with status 0.
     */
    public void getDBCollections() {
        // Stored in the static field because finishQuery later uses dbo to read and update
        // MY_COLLECTION.
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();

        String sql = "select mid,lastuptime from MY_COLLECTION";
        Cursor cs = dbo.queryBySql(sql, null);
        params = new JSONArray();
        Log.d("iii", "cs.size = "+cs.getCount());
        while (cs.moveToNext()) {
            JSONObject param = new JSONObject();
            try {
                // Column 1 is lastuptime and column 0 is mid, following the order of the select.
                param.put("updatetime", cs.getString(1));
                param.put("bookid", cs.getString(0));
                params.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("rrr", "json = "+param.toString());
        }
        cs.close();
        // With an empty collection nothing is sent, so finishQuery never sees status 0 and no
        // update dialog appears.
        if (params.length()>0) {
            exePostQuery("http://203.0.113.10/comic/comicsupdateinfo", params.toString(), true, 0);
         }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer takes no further tasks, which is why onResume builds a new
        // Timer each time.
        mTimer.cancel();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the focus pager's current page under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        // Reset before getDBhomelist so a mixed-row key left from earlier data cannot mark a row
        // that, with the current category count, holds two books.
        spelinnum = 10000;
        Constant.homeReturn = false;
        myReData = getDBhomelist();
        // Rebuilds every row from the freshly read data; prepareView clears the old content first,
        // so repeated resumes do not stack layouts.
        prepareView();
        mTimer = new Timer();
        // Fixed-rate schedule: first run at once, then every 5000 ms on the Timer's own thread,
        // which is why the task only posts a message.
        mTimer.scheduleAtFixedRate(new MyTask(), 0, 5 * 1000);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * 检查版本更新
     */
    public void startSearch() {
        // The version check is sent only when a connection is present; otherwise no update prompt
        // appears this session.
        if (Utils.isConnect(this)) {
            reqParam.clear();
            exeGetQuery("http://203.0.113.10/comic/appversion", true, 1);
        }
    }

    @Override
    protected void finishQuery(String result, int status) {
        super.finishQuery(result, status);
        if (status == 1) {
            if (result == null) {
                showMsg("亲！服务器出问题了，请稍后再试！", 0);
            } else {
                String code = Utils.getJsonStr(result, "code");
                if ("200".equals(code)) {
                    String info = Utils.getJsonStr(result, "info");
                    String version = Utils.getJsonStr(info, "versionInfo");
                    Log.d("rrr", "version = "+version);
                    versioninfo = (VersionInfoBean) Utils.json2Object(version, VersionInfoBean.class);
                    try{
                        // 获取当前版本号
                        String newVersion = getVersionName();//当前版本号
                        // Versions are compared as integers after removing the dots, for example
                        // local "2.1.3" becomes 213 and server "2.2.0" becomes 220, and 213 < 220
                        // shows the update dialog.
                        int localVersion = Integer.parseInt(newVersion.replace(".", ""));
                        // 获取服务端版本号
                        String findVersion=versioninfo.versionnumber;//服务端版本号
                        int serviceVersion= Integer.parseInt(findVersion.replace(".", ""));
                        if(localVersion < serviceVersion){//如果服务端版本高于本地版本，则可以更新
                            showUpdateDialog(this);//提示更新
                        }
                    }catch(Exception e){//版本解析异常
                        e.printStackTrace();
                    }
                } else {
                    Common.alert(this, "提交失败！");
                }
            }
        } else if (status == 0){
            if(result == null){
                Log.i(TAG, "请求漫画更新数据失败!");
            } else {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String code = resultJson.getString("code");
                    if("200".equals(code)){
                        JSONObject info = resultJson.getJSONObject("info");
                        JSONArray books = info.getJSONArray("books");
                        if (books.length()>0) {
                            String comicName = "";
                            int comicNum = 0;
                            // For each changed book: new chapters = server totalpart − stored
                            // LASTUPCID, added to UPDATEPARTNUM. Example: LASTUPCID 10,
                            // UPDATEPARTNUM 2, totalpart 13 gives 3 new chapters, UPDATEPARTNUM 5
                            // and LASTUPCID "13".
                            for (int i=0;i<books.length();i++) {
                                JSONObject tempBook = books.getJSONObject(i);
                                String sql = "select LASTUPCID,UPDATEPARTNUM,PROCESSTYPE from MY_COLLECTION where MID = ?";
                                Cursor cs = dbo.queryBySql(sql, new String[] {tempBook.getString("bookid")});
                                // Reads the single collection row for this book id; the column
                                // indexes are looked up by name.
                                cs.moveToFirst();
                                int oldTotalPart = cs.getInt(cs.getColumnIndex("LASTUPCID"));
                                int newTotalPart = Integer.parseInt(tempBook.getString("totalpart")) - oldTotalPart;
                                int updatePartNum = cs.getInt(cs.getColumnIndex("UPDATEPARTNUM")) + newTotalPart;
                                ContentValues cl = new ContentValues();
                                cl.put("UPDATEPARTNUM", updatePartNum);
                                cl.put("PROCESSTYPE", tempBook.getString("progresstype"));
                                cl.put("LASTUPTIME", tempBook.getString("updatetime"));
                                // Storing the server total as the new baseline makes the next
                                // reply count only chapters added after this one.
                                cl.put("LASTUPCID", tempBook.getString("totalpart"));
                                // Builds a numbered list for the dialog, such as "1.A\n2.B\n";
                                // comicNum ends equal to the number of books.
                                comicName = comicName + (i+1) + "." +tempBook.getString("bookname")+"\n";
                                comicNum = i+1;
                                dbo.updateData("MY_COLLECTION", cl, "MID = ?", new String[] {tempBook.getString("bookid")});
                                Log.d("rrr", "================> newTotalPart = "+ newTotalPart);
                                Log.d("rrr", "updatetime = "+tempBook.getString("updatetime"));
                                Log.d("rrr", "totalpart = "+tempBook.getString("totalpart"));
                                Log.d("rrr", "bookid = "+tempBook.getString("bookid"));
                                Log.d("rrr", "bookname = "+tempBook.getString("bookname"));
                                Log.d("rrr", "progresstype = "+tempBook.getString("progresstype"));
                            }
                            // One dialog after the loop covers every updated book, and is shown
                            // only when the books array is not empty.
                            showBookUpdateDialog(this, comicNum, comicName);
                        }
                    }else {
                        Log.i(TAG, "服务器处理异常，异常错误为："+resultJson.getString("code_msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "json解析错误,jsonstr = "+result);
                    // On a malformed reply it queries the total of UPDATEPARTNUM over the whole
                    // collection and parses it as an integer.
                    String sql = "select sum(UPDATEPARTNUM) as updatepart from MY_COLLECTION ";
                    Cursor cs = dbo.queryBySql(sql, null);
                    cs.moveToNext();
                    Log.d("iii","count =========== " + cs.getCount());
                    Integer.parseInt(cs.getString(cs.getColumnIndex("updatepart")));
                }
            }
        }
    }

    /**
     * 获取本地首页推荐数据
     */

    public Map<Integer, List<HomeBean>>  getDBhomelist(){
        // Builds the row map. Categories (addtype 1) in position order fill rows of three; one or
        // two left over share a row with the first book, and the remaining books are paired. Also
        // appends each entry to Constant.homeAddCategoryList and homeAddComicsList.
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();
        // Example: 8 categories give categoryres 2 and categoryremainder 2, so keys 1 and 2 hold
        // six categories and two wait in arrlist for the first book.
        int categorys = dbo.getCount("HOME_ADD", "ADDTYPE=? order by position", new String[] {"1"});
        int categoryremainder = categorys%3;
        int categoryres = categorys/3;
        String sql = "select addid,addname,categorypicurl,position,targetmethod,targetid from HOME_ADD where addtype=1 order by position";
        Cursor cs = dbo.queryBySql(sql, null);
        Map<Integer,List<HomeBean>> listmap = new HashMap<Integer,List<HomeBean>>();
        // Pending items carried from the category loop into the book loop, so a partial category
        // row can be finished with a book.
        ArrayList<HomeBean> arrlist = new ArrayList<HomeBean>();
        int i = 0;
        while (cs.moveToNext()) {
            HomeBean hb = new HomeBean();
            hb.addid = cs.getString(0);
            hb.addname = cs.getString(1);
            hb.picurl = cs.getString(2);
            hb.addtype = "1";
            hb.targetmethod = cs.getString(4);
            hb.targetid = cs.getString(5);
            arrlist.add(hb);
            i++;
            HomeCategoryBean hcb = new HomeCategoryBean();
            hcb.category_id = cs.getString(0);
            hcb.category_name = cs.getString(1);
            hcb.coverurl = cs.getString(2);
            hcb.position = cs.getString(3);
            hcb.targetmethod = cs.getString(4);
            hcb.targetid = cs.getString(5);
            Constant.homeAddCategoryList.add(hcb);
            // Every third category closes a row keyed i/3, so categories 1–3 go to key 1 and 4–6
            // to key 2.
            if (i%3 == 0) {
                ArrayList<HomeBean> arrlisttest = new ArrayList<HomeBean>();
                arrlisttest.add(arrlist.get(0));
                arrlisttest.add(arrlist.get(1));
                arrlisttest.add(arrlist.get(2));
                listmap.put(i/3, arrlisttest);
                arrlist.clear();
            }
        }
        cs.close();
        // Logging only; it assumes keys run from 1 to size() with no gaps.
        for (int m = 0;m < listmap.size();m++) {
            for (int n = 0;n < listmap.get(m+1).size();n++) {
                Log.i(TAG, "addid====" + listmap.get(m+1).get(n).addid+"  addname=="+listmap.get(m+1).get(n).addname+"  picurl==="+listmap.get(m+1).get(n).picurl);
            }
        }
        int bookCount = dbo.getCount("HOME_ADD", " addtype=2 ", null);
        String sqlb = "select addid,addname,picurl120,picurl210,picurl280,position from HOME_ADD where addtype=2 order by position";
        // With more than four books, offset 4 with count bookCount−4 returns the fifth and later
        // books first, and the first four are appended after them by union all.
        if (bookCount>4) {
            sqlb = "select * from ( select addid,addname,picurl120,picurl210,picurl280,position from HOME_ADD where addtype=2 order by position limit 4,"+(bookCount-4)
                    + " )  union all select * from( select addid,addname,picurl120,picurl210,picurl280,position from HOME_ADD where addtype=2 order by position limit 0,4 ) ";
        }
        Cursor csb = dbo.queryBySql(sqlb, null);
        int j = 0,t=0;
        while (csb.moveToNext()) {
            j++;
            HomeComicsBean hcb = new HomeComicsBean();
            hcb.book_id = csb.getString(0);
            hcb.book_name = csb.getString(1);
            hcb.cover1url = csb.getString(2);
            hcb.cover2url = csb.getString(3);
            hcb.cover3url = csb.getString(4);
            hcb.position = csb.getString(5);
            Constant.homeAddComicsList.add(hcb);
            ArrayList<HomeBean> arrlisttest;
            // Remainder 1: the first book joins the single waiting category to make a two-item row
            // at key categoryres+1, taking its 280 picture (column 4); spelinnum marks that key so
            // prepareView uses the mixed layout.
            if (categoryremainder ==1 && j<=1) {
                spelinnum = categoryres+1;
                HomeBean hb = new HomeBean();
                hb.addid = csb.getString(0);
                hb.addname = csb.getString(1);
                hb.picurl = csb.getString(4);
                hb.addtype = "2";
                arrlist.add(hb);
                i++;
                // t counts the book already used in a mixed row, so later books pair from the next
                // one.
                t= 1;
                arrlisttest = new ArrayList<HomeBean>();
                arrlisttest.add(arrlist.get(0));
                arrlisttest.add(arrlist.get(1));
                listmap.put(categoryres + 1, arrlisttest);
                arrlist.clear();
            } else if (categoryremainder ==2 && j<=1) {
                HomeBean hb = new HomeBean();
                hb.addid = csb.getString(0);
                hb.addname = csb.getString(1);
                hb.picurl = csb.getString(2);
                hb.addtype = "2";
                arrlist.add(hb);
                i++;
                t= 1;
                arrlisttest = new ArrayList<HomeBean>();
                arrlisttest.add(arrlist.get(0));
                arrlisttest.add(arrlist.get(1));
                arrlisttest.add(arrlist.get(2));
                listmap.put(categoryres + 1,arrlisttest);
                arrlist.clear();
            } else {
                HomeBean hb = new HomeBean();
                hb.addid = csb.getString(0);
                hb.addname = csb.getString(1);
                hb.picurl = csb.getString(3);
                hb.picurl280 = csb.getString(4);
                hb.addtype = "2";
                arrlist.add(hb);
                // Example with t = 1 and categoryres 2: books 2 and 3 close at j = 3, key
                // (3−1)/2+3 = 4; books 4 and 5 close at j = 5, key 5. With t = 0, j = 2 gives key
                // 3.
                if ((j-t)%2 == 0) {
                    arrlisttest = new ArrayList<HomeBean>();
                    arrlisttest.add(arrlist.get(0));
                    arrlisttest.add(arrlist.get(1));
                    listmap.put((j-1)/2 + categoryres + 1,arrlisttest);
                    arrlist.clear();
                }
            }
        }
        csb.close();
        // Next free key; an odd leftover book gets a row of its own there, for example the fifth
        // of five books at key 5 after two category rows and two pairs.
        int remain = listmap.size()+1;
        if (arrlist.size()==1) {
            ArrayList<HomeBean> arrlisttest = new ArrayList<HomeBean>();
            arrlisttest.add(arrlist.get(0));
            listmap.put(remain, arrlisttest);
            arrlist.clear();
        }
        for (int m = 0;m < listmap.size();m++) {
            for (int n = 0;n < listmap.get(m+1).size();n++) {
                Log.i(TAG, "addid====" + listmap.get(m+1).get(n).addid + "  addname==" + listmap.get(m+1).get(n).addname + "  picurl===" + listmap.get(m + 1).get(n).picurl);
            }
        }
        return listmap;
    }

    public void prepareView() {
        // Brought in front of the scroll view so the title stays on top of it.
        titleLayout = (LinearLayout) findViewById(R.id.title);
        titleLayout.bringToFront();
        scrollView = (ScrollView) findViewById(R.id.mainlist);
        // Removes the previous content so that repeated calls from onResume start from an empty
        // scroll view.
        scrollView.removeAllViewsInLayout();
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Header id is 100 and rows use key+100, so the first row's view id is 101.
        mainLayout.setId(10);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); 
        mainLayout.setLayoutParams(params); 
        count = focuspicUrls.size();
        boolean viewLastAdd = false;
        View header = LayoutInflater.from(this).inflate(R.layout.main_header_view, null);
        header.setId(100);

        asyncImageLoader = new AsyncImageLoader();
        // 每个页面的Pager
        mPager = (ViewPager) header.findViewById(R.id.viewPager);
        // A fresh adapter each time; mPager and mMyView are reassigned here, so the timer and
        // handler act on the current header.
        mPager.setAdapter(new ImagePagerAdapter(focuspicUrls));
        mPager.setOnPageChangeListener(new ImagePageChangeListener());
        // 底部小白点
        mMyView = (FlowIndicator) header.findViewById(R.id.myView);
        // One indicator dot per focus picture.
        mMyView.setCount(focuspicUrls.size());
        mainLayout.addView(header);
        // 首页推荐列表
        int nums = 0;
       	// Walks keys 1..size() in order; nums counts rows drawn so far and decides where the "+"
       	// image appears.
       	for(int i=1;i<=myReData.size();i++){
       		nums++;
            // Three items: a category row, whose third item may be a book placed there by
            // getDBhomelist.
            if(myReData.get(i).size() == 3){//类别
                View list1 = LayoutInflater.from(this).inflate(R.layout.homelist_item1, null);
                final int p = i;
                ImageView img1 = (ImageView) list1.findViewById(R.id.image11);
                ImageLoader.getInstance().displayImage(myReData.get(i).get(0).picurl, img1, options1);
                img1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        clicktovisit(myReData.get(p).get(0));
                    }
                });
                ImageView img2 = (ImageView) list1.findViewById(R.id.image12);
                // On the row with key 2 the middle tile always shows a fixed icon, and clicking it
                // fetches the recommendation list instead of opening that category.
                if (i == 2) {
                    img2.setImageResource(R.drawable.icon);
                } else {
                    ImageLoader.getInstance().displayImage(myReData.get(i).get(1).picurl, img2, options1);
                }
                img2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(p == 2){
                            //向服务端请求推荐列表，然后跳转页面
                            getAddCategoryList();
                        }else{
                            clicktovisit(myReData.get(p).get(1));
                        }
                    }
                });
                ImageView img3 = (ImageView) list1.findViewById(R.id.image13);
                ImageLoader.getInstance().displayImage(myReData.get(i).get(2).picurl, img3, options1);
                // A third item with addtype "2" is the book added for a remainder of two: it gets
                // a darkened caption and opens book detail through TabSelectActivity's static
                // BookId and BookName.
                if(myReData.get(i).get(2).addtype == "2" || "2".equals(myReData.get(i).get(2).addtype)){
                    RelativeLayout textbg = (RelativeLayout) list1.findViewById(R.id.textbg11);
                    textbg.setBackgroundColor(Color.argb(125, 0, 0, 0));
                    TextView tv1 = (TextView) list1.findViewById(R.id.bookname11);
                    tv1.setText(myReData.get(i).get(2).addname);
                    final String bid = myReData.get(i).get(2).addid;
                    final String bname = myReData.get(i).get(2).addname;
                    img3.setOnClickListener( new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            TabSelectActivity.BookId = bid;
                            TabSelectActivity.BookName = bname;
                            TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                        }
                    });
                }else{
                    img3.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            clicktovisit(myReData.get(p).get(2));
                        }
                    });
                }
                list1.setId(i + 100);
                mainLayout.addView(list1);
            }
            if(myReData.get(i).size() == 2){//漫画
                // Two items at the key marked by spelinnum: a 120 category tile next to a wide 280
                // book tile.
                if (spelinnum == i) {
                    View list3 = LayoutInflater.from(this).inflate(R.layout.homelist_item3, null);
                    final int p = i;
                    ImageView img1 = (ImageView) list3.findViewById(R.id.image31);
                    ImageLoader.getInstance().displayImage(myReData.get(i).get(0).picurl, img1, options1);
                    img1.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            clicktovisit(myReData.get(p).get(0));
                        }
                    });
                    RelativeLayout textbg = (RelativeLayout) list3.findViewById(R.id.textbg32);
                    textbg.setBackgroundColor(Color.argb(125, 0, 0, 0));
                    TextView tv1 = (TextView) list3.findViewById(R.id.bookname32);
                    tv1.setText(myReData.get(i).get(1).addname);
                    ImageView img21 = (ImageView) list3.findViewById(R.id.image32);
                    ImageLoader.getInstance().displayImage(myReData.get(i).get(1).picurl, img21, options280);
                    final String bid = myReData.get(i).get(1).addid;
                    final String bname = myReData.get(i).get(1).addname;
                    img21.setOnClickListener( new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            TabSelectActivity.BookId = bid;
                            TabSelectActivity.BookName = bname;
                            TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                        }
                    });
                    list3.setId(i + 100);
                    mainLayout.addView(list3);
                } else {
                    // Any other two-item row holds two books, each with a darkened caption and a
                    // 210 picture.
                    View list2 = LayoutInflater.from(this).inflate(R.layout.homelist_item2, null);
                    RelativeLayout textbg21 = (RelativeLayout) list2.findViewById(R.id.textbg21);
                    textbg21.setBackgroundColor(Color.argb(125, 0, 0, 0));
                    TextView tv21 = (TextView) list2.findViewById(R.id.bookname21);
                    tv21.setText(myReData.get(i).get(0).addname);
                    ImageView img1 = (ImageView) list2.findViewById(R.id.image21);
                    ImageLoader.getInstance().displayImage(myReData.get(i).get(0).picurl, img1, options210);
                    final String bid1 = myReData.get(i).get(0).addid;
                    final String bname1 = myReData.get(i).get(0).addname;
                    img1.setOnClickListener( new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            TabSelectActivity.BookId = bid1;
                            TabSelectActivity.BookName = bname1;
                            TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                        }
                    });

                    RelativeLayout textbg22 = (RelativeLayout) list2.findViewById(R.id.textbg22);
                    textbg22.setBackgroundColor(Color.argb(125, 0, 0, 0));
                    TextView tv22 = (TextView) list2.findViewById(R.id.bookname22);
                    tv22.setText(myReData.get(i).get(1).addname);
                    ImageView img2 = (ImageView) list2.findViewById(R.id.image22);
                    imageLoader.displayImage(myReData.get(i).get(1).picurl, img2, options210);
                    final String bid2 = myReData.get(i).get(1).addid;
                    final String bname2 = myReData.get(i).get(1).addname;
                    img2.setOnClickListener( new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            TabSelectActivity.BookId = bid2;
                            TabSelectActivity.BookName = bname2;
                            TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                        }
                    });
                    list2.setId(i + 100);
                    mainLayout.addView(list2);
                }
            }
            // A single leftover book, shown with its 280 picture.
            if(myReData.get(i).size() == 1){//漫画
                View list4 = LayoutInflater.from(this).inflate(R.layout.homelist_item4, null);
                RelativeLayout textbg41 = (RelativeLayout) list4.findViewById(R.id.textbg41);
                textbg41.setBackgroundColor(Color.argb(125, 0, 0, 0));
                TextView tv41 = (TextView) list4.findViewById(R.id.bookname41);
                tv41.setText(myReData.get(i).get(0).addname);
                ImageView img1 = (ImageView) list4.findViewById(R.id.image41);
                imageLoader.displayImage(myReData.get(i).get(0).picurl280, img1, options280);
                final String bid2 = myReData.get(i).get(0).addid;
                final String bname2 = myReData.get(i).get(0).addname;
                img1.setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        TabSelectActivity.BookId = bid2;
                        TabSelectActivity.BookName = bname2;
                        TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                    }
                });
                ImageView img2 = (ImageView) list4.findViewById(R.id.image42);
                // The "+" tile beside the book shows only once at least seven rows have been
                // drawn; viewLastAdd keeps a second "+" from being added below.
                if (nums>=7) {
                    img2.setVisibility(View.VISIBLE);
                    viewLastAdd = true;// 底部推荐+号
                } else {
                    img2.setVisibility(View.INVISIBLE);
                }
                img2.setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        getAddCategoryList();
                    }
                });
                list4.setId(i + 100);
                mainLayout.addView(list4);
            }
        }
        // When seven or more rows exist and no single-book row showed the "+", a standalone icon
        // is appended, padded by hei at the top.
        if (nums>=7 && !viewLastAdd) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setPadding(20, hei, 0, 0);
            img.setImageResource(R.drawable.icon);
            img.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getAddCategoryList();
                }
            });
            mainLayout.addView(img);
        }
        // The scroll view gets the finished layout only after every row is built.
        scrollView.addView(mainLayout);
    }

    public void clicktovisit(HomeBean hb){
        // Cleared so the visit screen uses the hometovisit fields below rather than a
        // focus-picture target set by the pager.
        Constant.focusBean = null;
        final String targetmethod = hb.targetmethod;
        final String targetid = hb.targetid;
        final String categoryname = hb.addname;
        // A code missing from mapLine1Str gives a null method.
        Constant.hometovisitmethod = mapLine1Str.get(targetmethod);
        // Keyword targets ("1") pass the item's name as the id; others pass targetid. Example:
        // targetmethod "1" with addname "X" sends method "keyword" and id "X".
        if(targetmethod == "1" || "1".equals(targetmethod)){
            Constant.hometovisitid = categoryname;//类别
        }else{
            Constant.hometovisitid = targetid;//排行、专题等
        }
        Constant.hometovisittitle = categoryname;//标题
        // The visit tab reads these static Constant fields, so they must be set before switching
        // tabs.
        TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_HOME_VISIT);
    }

    public Map<String, String> CreateData(){
        // Codes "0" to "3" map to sort, keyword, special and subjectid; clicktovisit looks them
        // up.
        Map<String, String> map = new HashMap<String, String>();
        map.put("0", "sort");
        map.put("1", "keyword");
        map.put("2", "special");
        map.put("3", "subjectid");
        return map;
    }

    /**
     * 下载图片
     */
    public void downLoadPic(String picurl, ImageView img, final int bg) {
        // Uses asyncImageLoader, which prepareView creates, so this must not run before
        // prepareView. A cached drawable is returned at once; otherwise the placeholder bg shows
        // until the callback sets the downloaded image.
        Drawable cachedImage = asyncImageLoader.loadDrawable(picurl, img, new AsyncImageLoader.ImageCallback() {

            public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                                    String imageUrl) {
                imageView.setImageDrawable(imageDrawable);
            }
        });
        if (cachedImage == null) {
            img.setImageResource(bg);
        } else {
            img.setImageDrawable(cachedImage);
        }
    }

    /**
     * 获取推荐分类和漫画列表
     */

    public void getAddCategoryList(){
        // Sends the request with no parameters; the response handler runs when the reply arrives.
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://203.0.113.10/comic/addlistview", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(String result) {
                        Log.i(TAG, "GET HOME LIST result===========" + result);
                        String code = Utils.getJsonStr(result, "code");
                        // Only code "200" moves on; any other code and onFailure just leave the
                        // current screen as it is.
                        if ("200".equals(code)) {
                            String info = Utils.getJsonStr(result, "info");
                            Utils.getJsonStr(info, "recommendCategoryListTotal");
                            String cjson = Utils.getJsonStr(info, "recommendCategoryList");
                            String bjson = Utils.getJsonStr(info, "recommendBookList");
                            Type listTypeC = new TypeToken<ArrayList<HomeCategoryBean>>() {}.getType();
                            Type listTypeB = new TypeToken<ArrayList<HomeComicsBean>>() {}.getType();
                            Gson gson = new Gson();
                            // The old lists are cleared and then replaced by the lists Gson builds
                            // from recommendCategoryList and recommendBookList.
                            Constant.addCategoryList.clear();
                            Constant.addComicsList.clear();
                            Constant.addCategoryList = (ArrayList) gson.fromJson(cjson, listTypeC);
                            Constant.addComicsList = (ArrayList) gson.fromJson(bjson, listTypeB);
                            Log.e(getClass().getSimpleName(), "获取分类等列表 @" + Thread.currentThread());
                            // Switched only after both lists are filled, because the add screen
                            // reads them from Constant.
                            TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_HOME_ADD);
                            //友盟统计
                            MobclickAgent.onEvent(HomeViewActivity.this, "homeAdd");
                        }
                    }
                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.i(TAG, "onFailure");
                    }
                    @Override
                    public void onFinish() {
                        Log.i(TAG, "onFinish");
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener and adapter so the pager no longer calls into this activity.
        if (mPager != null) {
            mPager.setOnPageChangeListener(null);
            mPager.setAdapter(null);
        }
        if (mMyView != null) {
            mMyView = null;
        }
    }

    /**
     * Serves one gallery_item per focus picture, reading straight from Constant.homeFocusPicList.
     */
    class GalleryAdapter extends BaseAdapter {
        com.android.comicsisland.widget.ImageLoader imageLoader;

        public GalleryAdapter(Context mContext) {
            imageLoader = new com.android.comicsisland.widget.ImageLoader(mContext);
        }

        public int getCount() {
            // Returns 0 when the list is null.
            return Constant.homeFocusPicList == null ? 0 : Constant.homeFocusPicList.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View converView, ViewGroup arg2) {
            Holder holder;
            // Reuses a recycled row and its Holder when one is given, inflating and tagging a new
            // one only when converView is null.
            if (converView == null) {
                holder = new Holder();
                converView = LayoutInflater.from(HomeViewActivity.this).inflate(R.layout.gallery_item, null);

                // 显示图片
                holder.imageView = (ImageView) converView.findViewById(R.id.home_img);
                // 加载进度条
                holder.pBar = (ProgressBar) converView.findViewById(R.id.pgb_bar);
                converView.setTag(holder);
            } else {
                holder = (Holder) converView.getTag();
            }

            // Loads the picture at screen width into the holder's image view, passing the progress
            // bar along.
            loadImage(holder.imageView, holder.pBar,
                    Constant.homeFocusPicList.get(position).pictureurl,
                    0, screenWidth, true);
            Log.i(TAG, Constant.homeFocusPicList.get(position).targetargument+"  "+Constant.homeFocusPicList.get(position).targetmethod);
            return converView;
        }
    }

    /**
     * Caches a gallery row's image and progress bar so findViewById runs only when the row is
     * first inflated.
     */
    public final class Holder {
        public ImageView imageView;
        public ProgressBar pBar;
    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {}
        /**
         * When a scroll settles fully on page 5 (offset 0) the counter rises; on the second such
         * settle the pager jumps back to page 0.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 5 && positionOffsetPixels == 0) {
                focuslastnum++;
                focuslastpic = true;
            }
            if (focuslastpic && focuslastnum >1) {
                focuslastpic = false;
                focuslastnum = 0;
                mPager.setCurrentItem(0);
            }
        }
        public void onPageSelected(int index) {
            // Keeps the timer's next page and the indicator dot in step with the page actually
            // shown.
            currentPage = index;
            mMyView.setSeletion(currentPage);
        }
    }

    private class MyTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts SCROLL_ACTION and the pager changes on the
         * main thread in mHandler.
         */
        public void run() {
            mHandler.sendEmptyMessage(SCROLL_ACTION);
        }
    }

    Handler mHandler = new Handler() {
        // Shows currentPage, then moves to the next. With 5 pictures it shows 0–4, then 5, which
        // ViewPager clamps to the last page; at 6, which is greater than 5, it wraps to 0.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_ACTION:
                    mPager.setCurrentItem(currentPage);// 切换当前显示的图片
                    currentPage++;
                    if (currentPage > Constant.homeFocusPicList.size()) {
                        currentPage = 0;
                    }
                    break;
            }
        }
    };

    /**
     * viewpager持有类
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * The URL list given by prepareView; getCount and the image loads read it by position.
         */
        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated into the pager's layout params but not attached here; the view is added at
            // index 0 and returned as this page's key object.
            View imageLayout = inflater.inflate(R.layout.home_item_pager_view, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The tap reads target method and argument from Constant.homeFocusPicList at the
            // page's position, the list the URLs were copied from.
            imageLayout.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, Constant.homeFocusPicList.get(position).targetargument+"  "+Constant.homeFocusPicList.get(position).targetmethod);
                    String targetargument = Constant.homeFocusPicList.get(position).targetargument;
                    String methord = Constant.homeFocusPicList.get(position).targetmethod;
                    // "book" opens book detail with bookid from the argument JSON; "web" opens the
                    // url in a browser, or shows a toast when it is absent; "category" parses the
                    // argument into Constant.focusBean for the visit tab.
                    if ("book".equals(methord) || methord == "book") {
                        String id = Utils.getJsonStr(targetargument, "bookid");
                        TabSelectActivity.BookId = id;
                        TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
                    }else if("web".equals(methord) || methord == "web"){
                        String url = Utils.getJsonStr(targetargument, "url");
                        if (url != null) {
                            Intent viewIntent =new Intent("android.intent.action.VIEW",Uri.parse(url));
                            startActivity(viewIntent);
                        }else{
                            Toast.makeText(HomeViewActivity.this, "url 没有", Toast.LENGTH_SHORT).show();
                        }
                    }else if("category".equals(methord) || methord == "category"){
                        Constant.focusBean =  (HomeFocusBean) Utils.json2Object(targetargument, HomeFocusBean.class);
                        TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_HOME_VISIT);
                    }
                }
            });

            // The spinner is shown when loading starts and hidden when loading ends, on success or
            // failure; the failure reason is only logged.
            imageLoader.displayImage(images.get(position), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Log.i(TAG, message);
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

            });
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the very view instantiateItem returned, so a plain equality test
            // matches them.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, so the pager restores nothing from the adapter.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}

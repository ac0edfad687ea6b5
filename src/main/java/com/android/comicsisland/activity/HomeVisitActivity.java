/*
 * Shows a paged list or grid of comics fetched from the server, narrowed by how the screen was
 * entered (the shared Constant entry method, id and focusBean) and by filters picked in a popup.
 * startSearch builds a JSON POST from hashmapc, the sort code and the page fields, and finishQuery
 * appends each returned page to bookModels and hands it to both adapters. The same callback also
 * receives the sort-type list, which fills Constant.myCxData and opens the popup built by
 * popAwindow. hashmapc is the shared filter state: request field names map to option ids, and type
 * numbers "1" to "8" map to selected option positions. Any filter change resets pageNo to 1 and
 * clears bookModels before querying again.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookGridItemAdapter;
import com.android.comicsisland.adapter.BookListItemAdapter;
import com.android.comicsisland.bean.ScoreBean;
import com.android.comicsisland.bean.SortPublicBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.Constant;
import com.android.comicsisland.utils.Utils;
import com.android.comicsisland.widget.LoadStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, the view toggle and the first four order tabs,
 * and as the scroll listener that pages the list view.
 */
public class HomeVisitActivity extends BaseActivity implements OnClickListener,OnScrollListener{
	private static final String TAG = HomeVisitActivity.class.getName();
	/**
	 * Loaded by prepareAnim during onCreate.
	 */
	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
	/**
	 * Message codes handled in handleCustomMessage.
	 */
	private final static int REFRESH_LIST = 0x10001;
	private final static int SHOW_LOAD_STATE_VIEW = 0x10003;
	private final static int HIDE_LOAD_STATE_VIEW = 0x10004;
	public static final String KEY = "key";
	private DisplayImageOptions options;
	private ListView listView;			//列表
	private GridView gridView;
	/**
	 * False while the list view is visible and true while the grid is; flipped by the view-toggle
	 * button.
	 */
	private boolean gridFlag = false;			//列表显示标记
	private TextView emptynum;
	private TextView titletext;				//标题内容
	private TextView tvMoreCategory;		//更多类别
	private ProgressBar progBar;			//进度条
	private LoadStateView loadStateView;	//加载状态
	
	private ImageView hotline;
	private ImageView newline;
	private ImageView scoreline;
	private ImageView letterline;
	private ImageView sortline;
	
	private ImageView arrow;
    /**
     * All pages received so far for the current order and filters; both adapters and both item
     * click handlers index into it, and every order or filter change clears it before the new
     * first page is requested.
     */
    private ArrayList<VisitBookModel> bookModels = new ArrayList<VisitBookModel>();//所需数据映射
	private BookListItemAdapter listAdapter;	//列表适配器
	private BookGridItemAdapter gridAdapter;
	/**
	 * Index of the last visible list row, kept by onScroll and compared in onScrollStateChanged.
	 */
	private int lastItem=0;   //最后一项下标
	/**
	 * One-based page number sent as "pageno"; the scroll listeners increment it and every new
	 * search resets it to 1.
	 */
	public int pageNo = 1;
	/**
	 * Page size sent as "pagesize"; finishQuery also uses it to tell a first page from a later
	 * one.
	 */
	private int pageSize = 21;
	/**
	 * Order code sent as "sort"; the tabs set "0" to "3", and an empty value leaves the key out of
	 * the request.
	 */
	private String sort = "0";
	public static DatabaseOperator dbo;

	/**
	 * Inflated once in initView; it is removed from and re-added to the list around each response
	 * so the list keeps a single footer.
	 */
	private View footer;    //列表底部view
	Context mContext;
	/**
	 * Tracks whether the filter popup is showing; changPopState flips it and the dismiss listener
	 * clears it.
	 */
	private boolean isOpenPop = false;
	
	private Button back;
	private Button viewFlag;
	private Button viewFlagOld;
	
	/**
	 * The first four order tabs go to onClick; the fifth fetches the sort-type list that opens the
	 * filter popup.
	 */
	private RelativeLayout titleLayout;
	private RelativeLayout visitsorts1;
	private RelativeLayout visitsorts2;
	private RelativeLayout visitsorts3;
	private RelativeLayout visitsorts4;
	private RelativeLayout visitsorts5;
	//快速筛选部分
	private RelativeLayout visitbg;
	
    /**
     * Option list inside the popup; its adapter is replaced each time a category row is tapped.
     */
    private ListView listViewSort2;
    private ScrollView listViewSort3;
    private SortAdapter sortAdapter;
    
    /**
     * Created on the first popAwindow call and reused afterwards; finishQuery also checks it
     * before resetting the arrow.
     */
    private PopupWindow window;
    /**
     * Category rows of the popup, one for each filter type "1" to "8".
     */
    private RelativeLayout line1Subject;
    private RelativeLayout line1Area;
    private RelativeLayout line1Score;
    private RelativeLayout line1progresstype;
    private RelativeLayout line1sizetype;
    private RelativeLayout line1letterbn;
    private RelativeLayout line1letterau;
    private RelativeLayout line1update;
    
    /**
     * Row of chips for chosen filters; hidden when no filter is set.
     */
    private RelativeLayout line3;
    
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView61;
    private TextView textView62;
    private TextView textView71;
    private TextView textView72;
    private TextView textView8;
    
    
    /**
     * Two indicator images per category: line1Click shows the first and hides the second for the
     * category it activates, and does the reverse for the category it leaves.
     */
    private ImageView line1subjt;
    private ImageView line1subx;
    private ImageView line1areajt;
    private ImageView line1areax;
    private ImageView line1scorejt;
    private ImageView line1scorex;
    private ImageView line1progresstypejt;
    private ImageView line1progresstypex;
    private ImageView line1sizetypejt;
    private ImageView line1sizetypex;
    private ImageView line1letterbnjt;
    private ImageView line1letterbnx;
    private ImageView line1letteraujt;
    private ImageView line1letteraux;
    private ImageView line1updatejt;
    private ImageView line1updatex;
    
    /**
     * al holds the active category's label and il its two indicator images; line1Click and the
     * subject row restore them to the inactive look before replacing them, so both lists must be
     * seeded before the first category tap.
     */
    public final ArrayList<TextView> al = new ArrayList<TextView>();
    public final ArrayList<ImageView> il = new ArrayList<ImageView>();
    
    /**
     * Chips for filter types "1" to "8"; each shows the name of the option chosen for its type.
     */
    private RelativeLayout sortchoice1;
    private RelativeLayout sortchoice2;
    private RelativeLayout sortchoice3;
    private RelativeLayout sortchoice4;
    private RelativeLayout sortchoice5;
    private RelativeLayout sortchoice6;
    private RelativeLayout sortchoice7;
    private RelativeLayout sortchoice8;
    
    private TextView sortchoice1name;
    private TextView sortchoice2name;
    private TextView sortchoice3name;
    private TextView sortchoice4name;
    private TextView sortchoice5name;
    private TextView sortchoice6name;
    private TextView sortchoice7name;
    private TextView sortchoice8name;
    
    /**
     * Filled in popAwindow in type order, so index i - 1 holds the chip for type i, as
     * delSortChoice and the chip restore loop expect.
     */
    public final ArrayList<TextView> sortchoicedTV = new ArrayList<TextView>();
    public final ArrayList<RelativeLayout> sortchoicedLayout = new ArrayList<RelativeLayout>();
    
    /**
     * Delete buttons on the chips; each calls delSortChoice with its type and chip index.
     */
    private ImageView cselected1;
    private ImageView cselected2;
    private ImageView cselected3;
    private ImageView cselected4;
    private ImageView cselected5;
    private ImageView cselected6;
    private ImageView cselected7;
    private ImageView cselected8;
    
   
    private ArrayList<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

    /**
     * Set only by searchSortType so that finishQuery parses the next answer as the sort-type list;
     * cleared again when that list is parsed and whenever a filter search is sent.
     */
    private boolean ifSearchSort = false;
    
    
    /**
     * Local option names for types 2, 4, 5, 6 and 7, and 8; an option's id is its index, or the
     * letter itself for types 6 and 7.
     */
    private String[] areaString = {"日本","韩国","美国","欧洲","其他"};
    private String[] progressString = {"已完结","连载中"};
    private String[] sizeString = {"长篇","短篇","四格","单幅"};
    private String[] letterString = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    private String[] updateString = {"今日","本周","本月","本季度","本年"};
    
    private int subCount = 0;
    private int scCount = 0;
    
    private ArrayList<SortPublicBean> sortChoiceData = new ArrayList<SortPublicBean>();
    
    /**
     * Maps type numbers "1" to "11" to request field names; filled by CreateData in onCreate.
     */
    private Map<String,String> mapLine1Str = new HashMap<String, String>();
    
    private View popupView = null;
    
    /**
     * Type number of the category whose options are currently listed; delSortChoice reloads that
     * list.
     */
    private String sorttypeflag="1";
    
    /**
     * False until the first comics-list response; while false, startSearch applies the sort or
     * subject implied by the entry method, and afterwards the user's own choices are kept.
     */
    public boolean searchflag = false;
    
    /**
     * Holds both field-name keys with option ids, which go into requests, and type-number keys
     * with option positions, which drive the chips and row highlighting.
     */
    public HashMap<String,String> hashmapc = new HashMap<String,String>();;
    
    /**
     * Raw focusBean values under type numbers "1" to "8", stored by setS even when empty;
     * finishQuery matches options against them by id.
     */
    public HashMap<String,String> sortMap = new HashMap<String, String>();;
    /** Called when the activity is first created. */
    @Override
	public void onCreate (Bundle savedInstanceState) {
    	// The order below matters: initView needs options for the adapters, setS writes to views
    	// made by initView, and startSearch reads mapLine1Str and hashmapc set by CreateData and
    	// setS.
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.home_visit);
		options = new DisplayImageOptions.Builder()
    		.showStubImage(R.drawable.rc_item_bg)			// 设置图片下载期间显示的图片
    		.showImageForEmptyUri(R.drawable.rc_item_bg1)	// 设置图片Uri为空或是错误的时候显示的图片
    		.showImageOnFail(R.drawable.rc_item_bg1)		// 设置图片加载或解码过程中发生错误显示的图片
    		.cacheInMemory()								// 设置下载的图片是否缓存在内存中
    		.cacheOnDisc()									// 设置下载的图片是否缓存在SD卡中
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.build();										// 创建配置过得DisplayImageOption对象
		mContext = this;
		// Takes the shared database operator and opens it; the field is static, so it is visible
		// from other classes.
		dbo = DatabaseOperator.getInstance(this);
		dbo.openDatabase();
		prepareAnim();
		mapLine1Str=CreateData();
		initView();
		setS();
		// Cleared so the first request carries no sort key unless the entry method supplies one in
		// startSearch.
		sort = "";
		searchflag = false;
		if ("special".equals(Constant.hometovisitmethod)) {
			hotline.setVisibility(View.VISIBLE);
		}
		startSearch(sort,false);
    }
    
    /**
     * Seeds the filter state from Constant.focusBean when one is set. Each non-empty field goes
     * into hashmapc under its request field name, and every value, empty or not, goes into sortMap
     * under its type number. For example, area "2" with an empty sort gives hashmapc {area: "2"},
     * sortMap "2" -> "2", and the hot-order indicator shown. A non-empty sort instead switches the
     * entry method to "sort" with that value as the entry id.
     */
    public void setS(){

		if(Constant.focusBean != null){
			// Any focusBean replaces the incoming title with the fixed title text.
			titletext.setText("逛逛");
			if(Constant.focusBean.sort != "" && !"".equals(Constant.focusBean.sort)){
				Constant.hometovisitmethod = "sort";
				Constant.hometovisitid = Constant.focusBean.sort;
			}else{
				hotline.setVisibility(View.VISIBLE);
			}
			if(Constant.focusBean.subject != "" && !"".equals(Constant.focusBean.subject)){
				hashmapc.put("subjectid",Constant.focusBean.subject);
			}
			// Stored even when empty, so sortMap always has all eight keys after a focusBean
			// entry.
			sortMap.put("1", Constant.focusBean.subject);
			
			if(Constant.focusBean.area != "" && !"".equals(Constant.focusBean.area)){
				hashmapc.put("area",Constant.focusBean.area);
			}
			sortMap.put("2", Constant.focusBean.area);
			if(Constant.focusBean.score != "" && !"".equals(Constant.focusBean.score)){
				hashmapc.put("score",Constant.focusBean.score);
			}
			sortMap.put("3", Constant.focusBean.score);
			if(Constant.focusBean.progresstype != "" && !"".equals(Constant.focusBean.progresstype)){
				hashmapc.put("progresstype",Constant.focusBean.progresstype);
			}
			sortMap.put("4", Constant.focusBean.progresstype);
			if(Constant.focusBean.sizetype != "" && !"".equals(Constant.focusBean.sizetype)){
				hashmapc.put("sizetype",Constant.focusBean.sizetype);
			}
			sortMap.put("5", Constant.focusBean.sizetype);
			if(Constant.focusBean.book != "" && !"".equals(Constant.focusBean.book)){
				hashmapc.put("book",Constant.focusBean.book);
			}
			sortMap.put("6", Constant.focusBean.book);
			if(Constant.focusBean.author != "" && !"".equals(Constant.focusBean.author)){
				hashmapc.put("author",Constant.focusBean.author);
			}
			sortMap.put("7", Constant.focusBean.author);
			if(Constant.focusBean.update != "" && !"".equals(Constant.focusBean.update)){
				hashmapc.put("update",Constant.focusBean.update);
			}
			sortMap.put("8", Constant.focusBean.update);
		}
    }
	
	/*onResume*/
	@Override
	protected void onResume() {
		//友盟渠道
    	MobclickAgent.onResume(this);
		// The analytics agent's onResume here and its onPause below record the session around the
		// visible period.
		super.onResume();
	}
    
    /* onPause */
	@Override
	public void onPause() {
		super.onPause();
		//友盟渠道
		MobclickAgent.onPause(this);
	}

	/* 加载动画 */
	private void prepareAnim(){
		left_in = AnimationUtils.loadAnimation(this,R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this,R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this,R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this,R.anim.right_out);
	}
	
    /* 请求网络 */
	public void startSearch(String sortss,boolean showdialog) {
		if (Utils.isConnect(this)) {
			reqParam.clear();
			JSONObject param = new JSONObject();

			try {
				// Looks up the field names for types 1 to 10 and sends each one present in
				// hashmapc; the type-number position keys are never sent because lookups go by
				// field name.
				for(int i=1;i<11;i++){
					String sortType = mapLine1Str.get(i+"");
					String sortId = hashmapc.get(sortType);
					if(sortId != null){
						param.put(sortType, sortId);
					}
				}
				// Entry-method rules apply when there is no focusBean, or when its sort was
				// non-empty and setS therefore switched the method to "sort".
				if(Constant.focusBean == null || !"".equals(Constant.focusBean.sort)){
					// Keyword and special entries send the entry id under the method name itself.
					if(Constant.hometovisitmethod == "keyword" || "keyword".equals(Constant.hometovisitmethod) || Constant.hometovisitmethod == "special" || "special".equals(Constant.hometovisitmethod)){
						param.put(Constant.hometovisitmethod, Constant.hometovisitid);
					}
					// A sort entry uses the entry id as the order only on the first search and
					// lights the matching tab; for example, id "2" sets sort to "2" and shows
					// scoreline.
					if(Constant.hometovisitmethod == "sort" || "sort".equals(Constant.hometovisitmethod)){
						if(!searchflag){
							sortss = Constant.hometovisitid;
							sort = sortss;
							
							if(sortss != "0" && !"0".equals(sortss)){
								if(sortss == "1" || "1".equals(sortss)){
									newline.setVisibility(View.VISIBLE);
								}
								else if(sortss == "2" || "2".equals(sortss)){
									scoreline.setVisibility(View.VISIBLE);
								}
								else if(sortss == "3" || "3".equals(sortss)){
									letterline.setVisibility(View.VISIBLE);
								}
							}
							else{
								hotline.setVisibility(View.VISIBLE);
							}
						}
						if(sortss != Constant.hometovisitid){
							titletext.setText("逛逛");
						}
					}
					// A subject entry forces hot order on the first search and stores the subject
					// in hashmapc, so later filter searches keep it.
					if(Constant.hometovisitmethod == "subjectid" || "subjectid".equals(Constant.hometovisitmethod)){
						if(!searchflag){
							sort = "0";
							sortss = "0";
							hotline.setVisibility(View.VISIBLE);
							param.put("subjectid", Constant.hometovisitid);
							hashmapc.put("subjectid", Constant.hometovisitid);
						}
					}
				}
				
				// The sort key is sent only when non-empty.
				if(sortss != "" && !"".equals(sortss)){
					param.put("sort", sortss);
				}
				
				
				// Page number and size are sent as strings.
				param.put("pageno", pageNo + "");
				param.put("pagesize", pageSize+"");			
				Log.i(TAG, "jsonstr======" + param.toString());
			} catch (JSONException e) {
				// A JSON error is only logged; the request still goes out with whatever keys were
				// added before it.
				e.printStackTrace();
			}
			exePostQuery("http://203.0.113.10/comic/comicslist", param, showdialog,-1);
		}
	}

    @Override
    protected void finishQuery(String result,int flag) {
    	super.finishQuery(result, flag);
    	if(result == null){
			showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}else{
			Log.i(TAG, result+"");
			loadStateView.stopLoad();
			String code = Utils.getJsonStr(result, "code");// 获取code，返回是200 成功
	        if ("200".equals(code)) {// 是200,成功
	        	// Both the sort type list and the comics list arrive through this callback.
	        	// ifSearchSort, set only by searchSortType, together with a subjectList in the
	        	// answer tells them apart. It is cleared before parsing the sort type list, so later
	        	// responses are treated as comics lists.
	        	if(ifSearchSort && hasSortLists(result)){
	        		ifSearchSort = false;
	        		// The subject and score lists come from the server and are converted into
	        		// SortPublicBean lists with type "1" and "3".
	        		String info = Utils.getJsonStr(result, "info");
	    			String subjectList = Utils.getJsonStr(info, "subjectList");
	    			String scoreList = Utils.getJsonStr(info, "scoreList");
	    			Type listTypesub = new TypeToken<ArrayList<SubjectBean>>(){}.getType();
	    			Type listTypescore = new TypeToken<ArrayList<ScoreBean>>(){}.getType();
	    			Gson gson = new Gson();
	    			
	    			ArrayList<SubjectBean> sublist = gson.fromJson(subjectList, listTypesub);
	    			ArrayList<SortPublicBean> sortPulicList = new ArrayList<SortPublicBean>();
	    			for(SubjectBean sub:sublist){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "1";
	    				spb.sortid = sub.subject_id;
	    				spb.sortname = sub.subject_name;
	    				sortPulicList.add(spb);
	    			}
	    			// Constant.myCxData is the shared table of options by type "1" to "8" that the
	    			// popup, SortAdapter and the chip restore loop all read.
	    			Constant.myCxData.put("1", sortPulicList);
	    			
	    			ArrayList<ScoreBean> sclist = gson.fromJson(scoreList, listTypescore);
	    			scCount = sclist.size();
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			for(ScoreBean sub:sclist){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "3";
	    				spb.sortid = sub.score_id;
	    				spb.sortname = sub.score_name;
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("3", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			// Area options use their index as id; for example, index 1 becomes id "1" with
	    			// the second name in areaString.
	    			for(int i=0;i<5;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "2";
	    				spb.sortid = i+"";
	    				spb.sortname = areaString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("2", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			for(int i=0;i<2;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "4";
	    				spb.sortid = i+"";
	    				spb.sortname = progressString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("4", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			for(int i=0;i<4;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "5";
	    				spb.sortid = i+"";
	    				spb.sortname = sizeString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("5", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			// Types 6 and 7 share the alphabet, with id and name both the letter.
	    			for(int i=0;i<26;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "6";
	    				spb.sortid = letterString[i];
	    				spb.sortname = letterString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("6", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			for(int i=0;i<26;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "7";
	    				spb.sortid = letterString[i];
	    				spb.sortname = letterString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("7", sortPulicList);
	    			
	    			
	    			sortPulicList = new ArrayList<SortPublicBean>();
	    			for(int i=0;i<5;i++){
	    				SortPublicBean spb = new SortPublicBean();
	    				spb.type = "8";
	    				spb.sortid = i+"";
	    				spb.sortname = updateString[i];
	    				sortPulicList.add(spb);
	    			}
	    			Constant.myCxData.put("8", sortPulicList);
	    			SortPublicBean spb = new SortPublicBean();
	    			// Walks keys "1" to "8", which are all present in Constant.myCxData by this
	    			// point. For each type whose field name is set in hashmapc, and each option
	    			// whose name equals the incoming title, or whose id equals the value stored
	    			// by setS, it records that option's position in
	    			// hashmapc. If several options match, the last position wins. These positions
	    			// let the popup show chips for filters that were chosen before this screen
	    			// opened.
	    			for(int j=1;j<=Constant.myCxData.size();j++){
	    				String index = j+"";
	    				for(int i=0;i<Constant.myCxData.get(index).size();i++){
	    					spb = Constant.myCxData.get(index).get(i);
	    					if(hashmapc.get(mapLine1Str.get(index)) != null && (spb.sortname == Constant.hometovisittitle || spb.sortname.equals(Constant.hometovisittitle) || spb.sortid == sortMap.get(index) || spb.sortid.equals(sortMap.get(index)))){
	    						hashmapc.put(index, i+"");
	    					}
	    				}
	    			}
	    			// The popup opens only after all eight option lists exist, because popAwindow
	    			// and the chip restore read them; changPopState toggles it, so a popup already
	    			// marked open is closed instead.
	    			changPopState(visitbg);
					
	    			// Returns so the sort-type answer never reaches the comics-list branch.
	    			return;
	        	}
	        	else{
	        		// Marks the first comics answer as received, which stops startSearch from
	        		// reapplying entry-method defaults.
	        		searchflag = true;
	        		// Removed here and added back below, so repeated pages do not stack footers.
	        		listView.removeFooterView(footer);
	    			String info = Utils.getJsonStr(result, "info");
	    			String comicsList = Utils.getJsonStr(info, "comicsList");
	    			Log.i(TAG, "comicsList====" + comicsList.length());
	    			if(comicsList.length() > 5){//防止[]返回引起异常
	    				emptynum.setVisibility(View.GONE);
	    				Type listType = new TypeToken<ArrayList<VisitBookModel>>(){}.getType();
	    				Gson gson = new Gson();
	    				ArrayList<VisitBookModel> bookModel = gson.fromJson(comicsList, listType);
	    				// Appends this page; bookModels holds every page since the last reset.
	    				bookModels.addAll(bookModel);
	    				// 添加“更多”
	    				listView.addFooterView(footer);
	    				// 设置没有更多的状态
	    				if (bookModels.size() > 10) {
	    					progBar.setVisibility(View.VISIBLE);
	    					tvMoreCategory.setText("加载中...");
	    					gridAdapter.setFooterViewStatus(2);
	    					if(bookModel.size() ==0 || bookModel == null){
	    						progBar.setVisibility(View.GONE);
	    						tvMoreCategory.setText("已经加载全部漫画");
	    						gridAdapter.setFooterViewStatus(3);
	    					}
	    				}else {
	    					progBar.setVisibility(View.GONE);
	    					tvMoreCategory.setText("已经加载全部漫画");
	    					gridAdapter.setFooterViewStatus(3);
	    				}
	    				// Both adapters receive the whole accumulated list each time, not just the
	    				// new page.
	    				listAdapter.addBookList(bookModels);
	    				gridAdapter.addBookList(bookModels);
	    				gridAdapter.setFootreViewEnable(true);
	    				// Up to pageSize items means a first page after a reset, so the adapters
	    				// are set again; later pages, such as 42 items after two pages, only
	    				// notify.
	    				if(bookModels.size() <= pageSize){
	    					listView.setAdapter(listAdapter);
	    					gridView.setAdapter(gridAdapter);
	    				}else{
	    					listAdapter.notifyDataSetChanged();
	    					gridAdapter.notifyDataSetChanged();
	    				}
	    			}else{
	    				// An empty answer shows the empty text only if nothing is loaded yet;
	    				// otherwise it marks the end of paging.
	    				if(bookModels.size() == 0){//如果初次返回就是null，显示空页面
	    					emptynum.setVisibility(View.VISIBLE);//为空，显示页面
	    				}else{
	    					emptynum.setVisibility(View.GONE);
	    					progBar.setVisibility(View.GONE);
	    					tvMoreCategory.setText("已经加载全部漫画");
	    					listView.addFooterView(footer);
	    					gridAdapter.setFooterViewStatus(3);
	    				}
	    			}
	    			// Once a comics list arrives while a popup exists, the arrow is drawn in its
	    			// closed state.
	    			if(window != null){
	    				arrow.setBackgroundResource(R.drawable.sort_down);
	    			}
	        	}
	        	
	        }
		}

    }

	/**
	 * 初始化视图
	 */
	public void initView() {
		// visitbg is the anchor view passed to changPopState when the popup opens.
		visitbg = (RelativeLayout) findViewById(R.id.mainbg);
		titleLayout = (RelativeLayout) findViewById(R.id.visittitle);
		titleLayout.bringToFront();
		
		titletext = (TextView) findViewById(R.id.titletext);
		// Initial title from the entry; setS may replace it right after.
		titletext.setText(Constant.hometovisittitle);
		// Inflated without a parent; the list's footer row, holding the progress bar and the
		// loading or all-loaded text.
		footer = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
		tvMoreCategory = (TextView) footer.findViewById(R.id.tvMoreCategory);
		progBar = (ProgressBar) footer.findViewById(R.id.progBar);
		listView = (ListView) findViewById(R.id.listView1);
		gridView = (GridView) findViewById(R.id.girdView1);
		emptynum = (TextView) findViewById(R.id.emptynum);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		viewFlag = (Button) findViewById(R.id.viewflag);
		viewFlagOld = (Button) findViewById(R.id.viewflag_old);
		viewFlag.setOnClickListener(this);
		
		visitsorts1 = (RelativeLayout) findViewById(R.id.visitsorts1);
		visitsorts1.setOnClickListener(this);
		visitsorts2 = (RelativeLayout) findViewById(R.id.visitsorts2);
		visitsorts2.setOnClickListener(this);
		visitsorts3 = (RelativeLayout) findViewById(R.id.visitsorts3);
		visitsorts3.setOnClickListener(this);
		visitsorts4 = (RelativeLayout) findViewById(R.id.visitsorts4);
		visitsorts4.setOnClickListener(this);
		visitsorts5 = (RelativeLayout) findViewById(R.id.visitsorts5);
		// The fifth tab lights its indicator, clears the order for keyword and special entries,
		// and requests the sort-type list; the popup opens later from finishQuery.
		visitsorts5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hotline.setVisibility(View.GONE);
				newline.setVisibility(View.GONE);
				scoreline.setVisibility(View.GONE);
				letterline.setVisibility(View.GONE);
				sortline.setVisibility(View.VISIBLE);
				if(Constant.hometovisitmethod == "keyword" || "keyword".equals(Constant.hometovisitmethod) || Constant.hometovisitmethod == "special" || "special".equals(Constant.hometovisitmethod)){
					sort = "";
				}
				searchSortType();
			}
		});
		hotline = (ImageView)findViewById(R.id.hotline);
		newline = (ImageView)findViewById(R.id.newline);
		scoreline = (ImageView)findViewById(R.id.scoreline);
		letterline = (ImageView)findViewById(R.id.letterline);
		sortline = (ImageView)findViewById(R.id.sortline);
		arrow = (ImageView) findViewById(R.id.sortjt);
		listAdapter = new BookListItemAdapter(this, options, imageLoader);
		gridAdapter = new BookGridItemAdapter(this, options, imageLoader);
		gridAdapter.setOnFooterViewClickListener(this);
		loadStateView = (LoadStateView) findViewById(R.id.downloadStatusBox);
		loadStateView.setOnReloadClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Added before the list's setAdapter call below, as older ListView versions require.
		listView.addFooterView(footer);
		gridView.setAdapter(gridAdapter);
		// Grid paging: when scrolling stops with the last cell visible, the next page is requested
		// with the current order.
		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 已经移动到最后一项
					if (view.getLastVisiblePosition() == (view.getCount() - 1)){
						Log.i(TAG, "gridView scrolling the last data");
						// 从服务器更多数据
						pageNo++;
						startSearch(sort,false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Grid positions map straight onto bookModels; the chosen book's id and name go to
		// TabSelectActivity, which switches to the detail tab.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示详情
				TabSelectActivity.BookId = bookModels.get(position).book_id;
				TabSelectActivity.BookName = bookModels.get(position).book_name;
				TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
			}
		});
		listView.setAdapter(listAdapter);
		// The list's paging runs through this activity's onScroll and onScrollStateChanged.
		listView.setOnScrollListener(this);		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示详情
				if(position <= bookModels.size()-1){
					TabSelectActivity.BookId = bookModels.get(position).book_id;
					TabSelectActivity.BookName = bookModels.get(position).book_name;
					TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
				}
			}
		});
	}
	
	/**
	 * Sets ifSearchSort before the GET so finishQuery treats the answer as the sort-type list;
	 * does nothing offline.
	 */
	public void searchSortType(){
		if (Utils.isConnect(this)) {
			ifSearchSort = true;
			reqParam.clear();
			exeGetQuery("http://203.0.113.10/comic/sorttypelist",true,-1);
		}
	}
	
	/**
	 * True only when the answer's info parses as a JSON object with a subjectList key; a missing
	 * info or a parse error gives false.
	 */
	private boolean hasSortLists(String result){
		String info = Utils.getJsonStr(result, "info");
		if(info == null){
			return false;
		}
		try {
			return new JSONObject(info).has("subjectList");
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
     * 改变列表显示标记
     * @param v
     */
    public void changPopState(View v){
    	// Flips the open flag; opening redraws the arrow up and shows the popup, closing redraws
    	// it down and dismisses any existing window.
    	isOpenPop = !isOpenPop;
    	if (isOpenPop) {
    		arrow.setBackgroundResource(R.drawable.sort_up);
    		popAwindow(v);
    	}else{
    		arrow.setBackgroundResource(R.drawable.sort_down);  //关闭状态行
    		if(window!=null){
    			window.dismiss();
    		}
			
    	}
    }
    
    /**
     * 弹出popupWindow
     */
    private void popAwindow(View parent) {
    	// The view tree, listeners and lists are built only on the first call; later calls only
    	// refresh the chips and show the same window again.
    	if (window == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.visitsort, null);
			line3 = (RelativeLayout) popupView.findViewById(R.id.line3);
			listViewSort2 = (ListView) popupView.findViewById(R.id.sort2);
			listViewSort3 = (ScrollView) popupView.findViewById(R.id.sort3);
			textView1 = (TextView) popupView.findViewById(R.id.textview1);
			// The subject category starts highlighted because the subject options are listed
			// first.
			textView1.setTextColor(Constant.COLORSORTSELECT);
			textView2 = (TextView) popupView.findViewById(R.id.textview2);
			textView3 = (TextView) popupView.findViewById(R.id.textview3);
			textView4 = (TextView) popupView.findViewById(R.id.textview4);
			textView5 = (TextView) popupView.findViewById(R.id.textview5);
			textView61 = (TextView) popupView.findViewById(R.id.textview61);
			textView62 = (TextView) popupView.findViewById(R.id.textview62);
			textView71 = (TextView) popupView.findViewById(R.id.textview71);
			textView72 = (TextView) popupView.findViewById(R.id.textview72);
			textView8 = (TextView) popupView.findViewById(R.id.textview8);
			
			line1subjt = (ImageView) popupView.findViewById(R.id.line1subjt);
			line1subx = (ImageView) popupView.findViewById(R.id.line1subx);
			line1areajt = (ImageView) popupView.findViewById(R.id.line1areajt);
			line1areax = (ImageView) popupView.findViewById(R.id.line1areax);
			line1scorejt = (ImageView) popupView.findViewById(R.id.line1scorejt);
			line1scorex = (ImageView) popupView.findViewById(R.id.line1scorex);
			line1progresstypejt = (ImageView) popupView.findViewById(R.id.line1progresstypejt);
			line1progresstypex = (ImageView) popupView.findViewById(R.id.line1progresstypex);
			line1sizetypejt = (ImageView) popupView.findViewById(R.id.line1sizetypejt);
			line1sizetypex = (ImageView) popupView.findViewById(R.id.line1sizetypex);
			line1letterbnjt = (ImageView) popupView.findViewById(R.id.line1letterbnjt);
			line1letterbnx = (ImageView) popupView.findViewById(R.id.line1letterbnx);
			line1letteraujt = (ImageView) popupView.findViewById(R.id.line1letteraujt);
			line1letteraux = (ImageView) popupView.findViewById(R.id.line1letteraux);
			line1updatejt = (ImageView) popupView.findViewById(R.id.line1updatejt);
			line1updatex = (ImageView) popupView.findViewById(R.id.line1updatex);
			
			
			sortchoice1 = (RelativeLayout) popupView.findViewById(R.id.sortchoice1);
			sortchoicedLayout.add(sortchoice1);
			sortchoice2 = (RelativeLayout) popupView.findViewById(R.id.sortchoice2);
			sortchoicedLayout.add(sortchoice2);
			sortchoice3 = (RelativeLayout) popupView.findViewById(R.id.sortchoice3);
			sortchoicedLayout.add(sortchoice3);
			sortchoice4 = (RelativeLayout) popupView.findViewById(R.id.sortchoice4);
			sortchoicedLayout.add(sortchoice4);
			sortchoice5 = (RelativeLayout) popupView.findViewById(R.id.sortchoice5);
			sortchoicedLayout.add(sortchoice5);
			sortchoice6 = (RelativeLayout) popupView.findViewById(R.id.sortchoice6);
			sortchoicedLayout.add(sortchoice6);
			sortchoice7 = (RelativeLayout) popupView.findViewById(R.id.sortchoice7);
			sortchoicedLayout.add(sortchoice7);
			sortchoice8 = (RelativeLayout) popupView.findViewById(R.id.sortchoice8);
			sortchoicedLayout.add(sortchoice8);
			
			sortchoice1name = (TextView) popupView.findViewById(R.id.sortchoice1name);
			sortchoicedTV.add(sortchoice1name);
			sortchoice2name = (TextView) popupView.findViewById(R.id.sortchoice2name);
			sortchoicedTV.add(sortchoice2name);
			sortchoice3name = (TextView) popupView.findViewById(R.id.sortchoice3name);
			sortchoicedTV.add(sortchoice3name);
			sortchoice4name = (TextView) popupView.findViewById(R.id.sortchoice4name);
			sortchoicedTV.add(sortchoice4name);
			sortchoice5name = (TextView) popupView.findViewById(R.id.sortchoice5name);
			sortchoicedTV.add(sortchoice5name);
			sortchoice6name = (TextView) popupView.findViewById(R.id.sortchoice6name);
			sortchoicedTV.add(sortchoice6name);
			sortchoice7name = (TextView) popupView.findViewById(R.id.sortchoice7name);
			sortchoicedTV.add(sortchoice7name);
			sortchoice8name = (TextView) popupView.findViewById(R.id.sortchoice8name);
			sortchoicedTV.add(sortchoice8name);
			
			
			cselected1 = (ImageView) popupView.findViewById(R.id.cselected1);
			// Each delete button passes its filter type and the zero-based index of its chip.
			cselected1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("1",0);
				}
			});
			cselected2 = (ImageView) popupView.findViewById(R.id.cselected2);
			cselected2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("2",1);
				}
			});
			cselected3 = (ImageView) popupView.findViewById(R.id.cselected3);
			cselected3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("3",2);
				}
			});
			cselected4 = (ImageView) popupView.findViewById(R.id.cselected4);
			cselected4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("4",3);
				}
			});
			cselected5 = (ImageView) popupView.findViewById(R.id.cselected5);
			cselected5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("5",4);
				}
			});
			cselected6 = (ImageView) popupView.findViewById(R.id.cselected6);
			cselected6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("6",5);
				}
			});
			cselected7 = (ImageView) popupView.findViewById(R.id.cselected7);
			cselected7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("7",6);
				}
			});
			cselected8 = (ImageView) popupView.findViewById(R.id.cselected8);
			cselected8.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delSortChoice("8",7);
				}
			});
			
			// Seeds al and il with the subject category as active; line1Click reads index 0 and 1
			// of these lists.
			al.add(textView1);
			il.add(line1subjt);
			il.add(line1subx);
			
			line1Subject = (RelativeLayout) popupView.findViewById(R.id.line1subject);
			// Does for type "1" the same work as line1Click, with the subject views.
			line1Subject.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sorttypeflag = "1";
					
					textView62.setTextColor(Constant.COLORSORT);
					textView72.setTextColor(Constant.COLORSORT);
					
					al.get(0).setTextColor(Constant.COLORSORT);
					il.get(0).setVisibility(View.GONE);
					il.get(1).setVisibility(View.VISIBLE);
					
					textView1.setTextColor(Constant.COLORSORTSELECT);
					al.clear();
					il.clear();
					al.add(textView1);
					il.add(line1subjt);
					il.add(line1subx);
					line1subjt.setVisibility(View.VISIBLE);
					line1subx.setVisibility(View.GONE);
					
					sortAdapter = new SortAdapter(HomeVisitActivity.this);
					sortAdapter.ifchangeType(true);
					sortAdapter.addSortList(Constant.myCxData.get("1"));
					sortAdapter.setType("1");
					listViewSort2.setAdapter(sortAdapter);
					listViewSort2.setItemsCanFocus(false);
					listViewSort2.setDividerHeight(0);
				}
			});
			line1Area = (RelativeLayout) popupView.findViewById(R.id.line1area);
			line1Area.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sorttypeflag = "2";
					line1Click(textView2,line1areajt,line1areax,"2");
				}
			});
			line1Score = (RelativeLayout) popupView.findViewById(R.id.line1score);
			line1Score.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView3,line1scorejt,line1scorex,"3");
					sorttypeflag = "3";
				}
			});
			line1progresstype = (RelativeLayout) popupView.findViewById(R.id.line1progresstype);
			line1progresstype.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView4,line1progresstypejt,line1progresstypex,"4");
					sorttypeflag = "4";
				}
			});
			line1sizetype = (RelativeLayout) popupView.findViewById(R.id.line1sizetype);
			line1sizetype.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView5,line1sizetypejt,line1sizetypex,"5");
					sorttypeflag = "5";
				}
			});
			line1letterbn = (RelativeLayout) popupView.findViewById(R.id.line1letterbn);
			line1letterbn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView61,line1letterbnjt,line1letterbnx,"6");
					sorttypeflag = "6";
				}
			});
			line1letterau = (RelativeLayout) popupView.findViewById(R.id.line1letterau);
			line1letterau.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView71,line1letteraujt,line1letteraux,"7");
					sorttypeflag = "7";
				}
			});
			line1update = (RelativeLayout) popupView.findViewById(R.id.line1update);
			line1update.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					line1Click(textView8,line1updatejt,line1updatex,"8");
					sorttypeflag = "8";
				}
			});
			
			// Initial option list is the subject list, with the adapter type left at its default
			// "1".
			sortAdapter = new SortAdapter(this);
			sortAdapter.addSortList(Constant.myCxData.get("1"));
			sortAdapter.setCount(areaString.length);
			listViewSort2.setAdapter(sortAdapter);
			listViewSort2.setItemsCanFocus(false);
			listViewSort2.setDividerHeight(0);
			// Row taps go to listClickListener, which also sends the filtered search.
			listViewSort2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listViewSort2.setOnItemClickListener(listClickListener);
			Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate);
			popupView.setAnimation(translate);
			// Window width and height come from dimension resources.
			int x = (int)getResources().getDimension(R.dimen.pop_x);
			int y = (int)getResources().getDimension(R.dimen.pop_y);
			window = new PopupWindow(popupView, x, y);
			
		}
    	
    	// Chips are rebuilt from hashmapc on every open: the row is hidden first, then shown with
    	// a chip for each type that has a stored position. For example, "2" -> "1" shows the area
    	// chip with the area option at index 1.
    	line3.setVisibility(View.GONE);
    	for(int i=1;i<9;i++){
    		String pos = hashmapc.get(""+i);
    		if(pos != null){
    			// Stored positions come from listClickListener or from the match loop in
    			// finishQuery.
    			int index = Integer.parseInt(pos);
    			line3.setVisibility(View.VISIBLE);
    			SortPublicBean spub = Constant.myCxData.get(""+i).get(index);
    			Log.i(TAG, "pos==="+pos+"sortname==="+spub.sortname);
    			line2Click(sortchoicedTV.get(i-1),sortchoicedLayout.get(i-1),spub.sortname);
    		}
    	}
    	
		window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shdow));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// Dismissing by any route clears the open flag and resets the arrow, so the next
		// changPopState opens the popup again.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isOpenPop = false;
				arrow.setBackgroundResource(R.drawable.sort_down);
			}
		});
		window.update();
		
		// Placed at a fixed x offset of 300 pixels and a y offset taken from a dimension resource.
		window.showAtLocation(parent, Gravity.TOP|Gravity.LEFT, 300, (int)getResources().getDimension(R.dimen.pop_layout_y));
		
    }

    /**
     * Removes one filter and searches again from page 1. With {area: "2", "2": "2", subjectid:
     * "5"}, deleting area leaves a request carrying subjectid "5" only. The option list for the
     * category currently shown is reloaded so its highlight matches.
     */
    public void delSortChoice(String sorttype,int index){
    	titletext.setText("逛逛");
    	// Both keys, the position and the field-name id, are removed only when the chip is
    	// visible.
    	if(sortchoicedLayout.get(index).getVisibility() == View.VISIBLE){
    		hashmapc.remove(sorttype);
    		hashmapc.remove(mapLine1Str.get(sorttype));
    		sortchoicedLayout.get(index).setVisibility(View.GONE);
    	}
    	reqParam.clear();
    	JSONObject param = new JSONObject();
    	// Cleared so the reply is parsed as a comics list.
    	ifSearchSort = false;
    	sortAdapter = new SortAdapter(HomeVisitActivity.this);
    	sortAdapter.ifchangeType(true);
    	Log.i(TAG, "flag==="+sorttypeflag);
    	sortAdapter.addSortList(Constant.myCxData.get(sorttypeflag));
    	sortAdapter.setType(sorttypeflag);
    	listViewSort2.setAdapter(sortAdapter);
		listViewSort2.setItemsCanFocus(false);
		listViewSort2.setDividerHeight(0);
		try {
			int sortchoicenum = 0;
			// Only the eight filter fields are counted here; keyword and special are added
			// separately below.
			for(int i=1;i<9;i++){
				String sortType = mapLine1Str.get(i+"");
				String sortId = hashmapc.get(sortType);
				if(sortId != null){
					param.put(sortType, sortId);
					sortchoicenum ++;
				}
			}

			// The chip row is hidden once no filter is left.
			if(sortchoicenum == 0){
				line3.setVisibility(View.GONE);
			}
			if(Constant.hometovisitmethod == "keyword" || "keyword".equals(Constant.hometovisitmethod) || Constant.hometovisitmethod == "special" || "special".equals(Constant.hometovisitmethod)){
				param.put(Constant.hometovisitmethod, Constant.hometovisitid);
			}
			// Subject entries and an empty entry method go back to hot order.
			if(Constant.hometovisitmethod == "subjectid" || "".equals(Constant.hometovisitmethod)){
				sort = "0";
			}
			
			if(sort != "" && !"".equals(sort)){
				param.put("sort", sort);
			}
			// A new filter set always starts over: page 1 and an empty book list.
			pageNo = 1;
			bookModels.clear();
			param.put("pageno", pageNo + "");
			param.put("pagesize", pageSize+"");			
			Log.i(TAG, "del sort jsonstr======" + param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		exePostQuery("http://203.0.113.10/comic/comicslist", param, true,-1);
    	
    	
    }
	/**
	 * Handles a tap on an option. It stores the position under the type number and the option id
	 * under the field name, highlights the row, and posts a page-1 search with every filter set.
	 * For example, tapping the third area option gives "2" -> "2" and area -> "2".
	 */
	OnItemClickListener listClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ifSearchSort = false;
			SortPublicBean spub = (SortPublicBean)parent.getItemAtPosition(position);
			String sorttype = spub.type;
			// The highlight is redrawn before the connection check, so it changes even when
			// offline and no search is sent.
			sortAdapter.setSelectItem(position);
			sortAdapter.notifyDataSetInvalidated();
			
			titletext.setText("逛逛");
			if (Utils.isConnect(HomeVisitActivity.this)) {
			reqParam.clear();
			JSONObject param = new JSONObject();

			try {
				hashmapc.put(sorttype,position+"");
				hashmapc.put(mapLine1Str.get(sorttype), spub.sortid);
				for(int i=1;i<9;i++){
					String sortType = mapLine1Str.get(i+"");
					String sortId = hashmapc.get(sortType);
					if(sortId != null){
						param.put(sortType, sortId);
					}
				}
				
				if(Constant.hometovisitmethod == "keyword" || "keyword".equals(Constant.hometovisitmethod) || Constant.hometovisitmethod == "special" || "special".equals(Constant.hometovisitmethod)){
					param.put(Constant.hometovisitmethod, Constant.hometovisitid);
				}
				
				if(sort != "" && !"".equals(sort)){
					param.put("sort", sort);
				}
				pageNo = 1;
				bookModels.clear();
				param.put("pageno", pageNo + "");
				param.put("pagesize", pageSize+"");			
				Log.i(TAG, "jsonstr======" + param.toString());
				line3.setVisibility(View.VISIBLE);
				Log.i(TAG, "sorttype=="+sorttype+"position==="+position);
				// Only one branch matches, the one that shows the chip for the tapped option's
				// type.
				if(sorttype == "1" || "1".equals(sorttype)){
					line2Click(sortchoice1name,sortchoice1,spub.sortname);
				}if(sorttype == "2" || "2".equals(sorttype)){
					line2Click(sortchoice2name,sortchoice2,spub.sortname);
				}if(sorttype == "3" || "3".equals(sorttype)){
					line2Click(sortchoice3name,sortchoice3,spub.sortname);
				}if(sorttype == "4" || "4".equals(sorttype)){
					line2Click(sortchoice4name,sortchoice4,spub.sortname);
				}if(sorttype == "5" || "5".equals(sorttype)){
					line2Click(sortchoice5name,sortchoice5,spub.sortname);
				}if(sorttype == "6" || "6".equals(sorttype)){
					line2Click(sortchoice6name,sortchoice6,spub.sortname);
				}if(sorttype == "7" || "7".equals(sorttype)){
					line2Click(sortchoice7name,sortchoice7,spub.sortname);
				}if(sorttype == "8" || "8".equals(sorttype)){
					line2Click(sortchoice8name,sortchoice8,spub.sortname);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			exePostQuery("http://203.0.113.10/comic/comicslist", param, true,-1);
		}
		}
	};
	
	/**
	 * Shows a chip and puts the option name on it.
	 */
	public void line2Click(TextView tv,RelativeLayout rl,String name){
		rl.setVisibility(View.VISIBLE);
		tv.setText(name);
		
	}

	/**
	 * Switches the option list to another category. The previous category's label and indicators
	 * return to the inactive look, the new ones become active, and a new SortAdapter lists
	 * Constant.myCxData for the type. Types 6 and 7 also colour their second label.
	 */
	public void line1Click(TextView tv,ImageView jt,ImageView xian,String type){

		if(type == "6" || "6".equals(type)){
			textView62.setTextColor(Constant.COLORSORTSELECT);
		}else{
			textView62.setTextColor(Constant.COLORSORT);
		}
		
		if(type == "7" || "7".equals(type)){
			textView72.setTextColor(Constant.COLORSORTSELECT);
		}else{
			textView72.setTextColor(Constant.COLORSORT);
		}
		
		al.get(0).setTextColor(Constant.COLORSORT);
		il.get(0).setVisibility(View.GONE);
		il.get(1).setVisibility(View.VISIBLE);
		
		tv.setTextColor(Constant.COLORSORTSELECT);
		al.clear();
		il.clear();
		al.add(tv);
		il.add(jt);
		il.add(xian);
		jt.setVisibility(View.VISIBLE);
		xian.setVisibility(View.GONE);
		
		sortAdapter = new SortAdapter(HomeVisitActivity.this);
		sortAdapter.ifchangeType(true);
		sortAdapter.addSortList(Constant.myCxData.get(type));
		sortAdapter.setType(type);
		listViewSort2.setAdapter(sortAdapter);
		listViewSort2.setItemsCanFocus(false);
		listViewSort2.setDividerHeight(0);
	}
	
	/**
	 * Type numbers 1 to 8 are the popup filters, and 9 to 11 the remaining request keys;
	 * startSearch reads keys 1 to 10.
	 */
	public Map<String,String> CreateData(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("1", "subjectid");
		map.put("2", "area");
		map.put("3", "score");
		map.put("4", "progresstype");
		map.put("5", "sizetype");
		map.put("6", "book");
		map.put("7", "author");
		map.put("8", "update");
		map.put("9", "keyword");
		map.put("10","special");
		map.put("11","sort");
		return map;
	}

	/**
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		// The four order tabs light their indicator, clear the list and restart from page 1 with
		// order codes "0" to "3", showing the loading dialog.
		switch (v.getId()) {
		case R.id.back:
			TabSelectActivity.moveBack();
			break;
		case R.id.viewflag:
			gridFlag = !gridFlag;
			if(gridFlag){
				viewFlagOld.setBackgroundResource(R.drawable.changeview1);
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}else {
				viewFlagOld.setBackgroundResource(R.drawable.changeview2);
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
			break;
		case R.id.visitsorts1:
			//更新内容
			hotline.setVisibility(View.VISIBLE);
			newline.setVisibility(View.GONE);
			scoreline.setVisibility(View.GONE);
			letterline.setVisibility(View.GONE);
			sortline.setVisibility(View.GONE);
			// Only the hot tab also scrolls the list back to the top.
			listView.setSelectionAfterHeaderView();
			listView.removeFooterView(footer);
			sort = "0";
			pageNo = 1;
			bookModels.clear();
			startSearch(sort,true);
			break;
		case R.id.visitsorts2:
			hotline.setVisibility(View.GONE);
			newline.setVisibility(View.VISIBLE);
			scoreline.setVisibility(View.GONE);
			letterline.setVisibility(View.GONE);
			sortline.setVisibility(View.GONE);
			listView.removeFooterView(footer);
			sort = "1";
			pageNo = 1;
			bookModels.clear();
			startSearch(sort,true);
			break;
		case R.id.visitsorts3:
			hotline.setVisibility(View.GONE);
			newline.setVisibility(View.GONE);
			scoreline.setVisibility(View.VISIBLE);
			letterline.setVisibility(View.GONE);
			sortline.setVisibility(View.GONE);
			listView.removeFooterView(footer);
			sort = "2";
			pageNo = 1;
			bookModels.clear();
			startSearch(sort,true);
			break;
		case R.id.visitsorts4:
			hotline.setVisibility(View.GONE);
			newline.setVisibility(View.GONE);
			scoreline.setVisibility(View.GONE);
			letterline.setVisibility(View.VISIBLE);
			sortline.setVisibility(View.GONE);
			listView.removeFooterView(footer);
			sort = "3";
			pageNo = 1;
			bookModels.clear();
			startSearch(sort,true);
			break;

		default:
			break;
		}
	}
	@Override
	protected void handleCustomMessage(int what) {
		// REFRESH_LIST redraws the list and shows the empty state when the adapter has no rows;
		// the other two codes only start or stop the loading view.
		switch (what) {
		case REFRESH_LIST:
			listAdapter.notifyDataSetChanged();
			loadStateView.stopLoad();
			if(listAdapter.getCount() == 0){
				loadStateView.showEmpty();
			}
			break;
		case SHOW_LOAD_STATE_VIEW:
			loadStateView.startLoad();
			break;
		case HIDE_LOAD_STATE_VIEW:
			loadStateView.stopLoad();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, first row 5 with 6 rows visible gives 10.
		lastItem = firstVisibleItem + visibleItemCount -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 最后一项可以见，静止状态
		if (lastItem == listAdapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
			pageNo ++;
			startSearch(sort,false);
		}
	}
	
	/**
	 * Lists one filter type's options and highlights a row when it is the row just tapped or the
	 * position stored in hashmapc for its type; two rows can be highlighted at once when they
	 * differ.
	 */
	public class SortAdapter extends BaseAdapter {
		private ArrayList<SortPublicBean> sortsPubList = new ArrayList<SortPublicBean>();
		private String type = "1";
		private int count = 0;
		private boolean changeType = false;
		final boolean ifSelect[] = new boolean[1]; 
		private int selectItem = -1;
		private Context mContext;
		
		private LayoutInflater mInflater;

		public SortAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		public void setSelectItem(int selectItem) {
        	this.selectItem = selectItem;
    	}
		/**
		 * Keeps the passed list itself, so it shows the option list held in Constant.myCxData.
		 */
		public void addSortList(ArrayList<SortPublicBean> sortPubList){
			this.sortsPubList = sortPubList;
		}
		public void ifchangeType(boolean ifChangeType){
			this.changeType = ifChangeType;
		}
		public void setCount(int mCount){
			this.count = mCount;
		}
		public void setType(String sorttype){
			this.type = sorttype;
		}
		public int getCount() {
			return sortsPubList.size();
		}

		public Object getItem(int position) {
			return sortsPubList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder through the view tag; the stored selection is read from hashmapc
		 * on every call, so it follows filters set or removed elsewhere.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			SortHolderView modMessageList = new SortHolderView();
			SortPublicBean spb = sortsPubList.get(position);
			if (convertView == null) {
				modMessageList = new SortHolderView();
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.sortchoice_item, null);
				modMessageList.textView = (TextView) convertView.findViewById(R.id.sortchoicename);
				modMessageList.imageView = (ImageView) convertView.findViewById(R.id.cselected);
				convertView.setTag(modMessageList);
			} else {
				modMessageList = (SortHolderView) convertView.getTag();
			}

			// -1 matches no row, so without a stored position only the tapped row is highlighted.
			int selected = -1;
			if(hashmapc.get(type) != null){
				selected = Integer.parseInt(hashmapc.get(type));
			}
			if (position == selectItem) {
				
				modMessageList.imageView.setVisibility(View.VISIBLE);
				modMessageList.textView.setTextColor(Constant.COLORSORTSELECT);
			}else if(position == selected){
				modMessageList.imageView.setVisibility(View.VISIBLE);
				modMessageList.textView.setTextColor(Constant.COLORSORTSELECT);
			} else {
				modMessageList.imageView.setVisibility(View.GONE);
				modMessageList.textView.setTextColor(Constant.COLORSORT);
			}
			modMessageList.textView.setText(spb.sortname);
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches the name and tick views of one option row.
	 */
	static class SortHolderView {
		public TextView textView;
		public ImageView imageView;
	}
	
}

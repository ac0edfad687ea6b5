/*
 * Shows a paged list of community discussion posts about books, with a popup that narrows the list
 * by subject, sort order and time. Saved filter choices are read from preferences at startup into
 * filterParams, whose keys "subject", "sort" and "time" hold the chosen entry's subject_id;
 * loadBookList turns them into a JSON POST body. Replies come back through onRequestError by
 * request tag: -1 for a page of posts and 2 for the subject list. Pages are appended as the user
 * scrolls to the footer until a short page sets allLoaded, while removing a filter chip goes back
 * to page 1 and sets pendingReset so the next page replaces the list. bookList and the adapter's
 * own list are kept in the same order, and the filter popup is built lazily on first open, so code
 * that uses its views relies on it having been opened.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussBookActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private Button backButton;//返回按钮
    private Button discussButton;//评论按钮
    private ListView listView;
    private BookAdapter bookAdapter;
    //在onCreate中初始化imageOptions对象
    private DisplayImageOptions imageOptions;
    /**
     * Row of removable filter chips in the popup; updateFilterContainer shows it only while
     * filterParams has at least one entry.
     */
    private LinearLayout filterContainer ;
    TextView subjectText;
    private ListView subjectListView;
    /**
     * Chip rows for the active subject, sort and time filters; showSelectedFilters makes them
     * visible and the matching delete cases in onClick hide them again.
     */
    RelativeLayout subjectItemLayout;
    RelativeLayout sortItemLayout;
    RelativeLayout timeItemLayout;
    TextView sortText;
    TextView timeText;
    private ImageView subjectDeleteButton;
    private ImageView sortDeleteButton;
    private ImageView timeDeleteButton;
    /**
     * Created once by showFilterPopup and reused on later opens; it stays null until the filter
     * button is first pressed.
     */
    PopupWindow filterPopup;
    private View footerView;//"加载更多"
    private TextView footerText;
    private ProgressBar footerProgress;
    private RadioButton subjectRadio;
    private RadioButton sortRadio;
    private RadioButton timeRadio;
    /**
     * Position of the post opened by the last item click, or -1; onActivityResult uses it to move
     * that post to the top and then resets it to -1.
     */
    private int selectedIndex = -1;
    /**
     * Set to 1 when a filter is removed so that the next page-one response replaces the list
     * instead of being appended; it goes back to 0 once that replacement is done.
     */
    int pendingReset = 0;
    //筛选数据
    Map<String, String> filterParams = new HashMap<>();

    /**
     * Tells SubjectFilterAdapter which of the three lists it is showing, and so which filterParams
     * key marks the highlighted row.
     */
    public enum FilterType {
        SUBJECT,
        SORT,
        TIME
    }

    private RadioGroup filterGroup;
    /**
     * Subject entries come from the server (request tag 2); sort and time entries are built
     * locally by initFilterData when the popup is first created.
     */
    private ArrayList<SubjectBean> subjectList = new ArrayList<SubjectBean>();
    private ArrayList<SubjectBean> sortList = new ArrayList<SubjectBean>();
    private ArrayList<SubjectBean> timeList = new ArrayList<SubjectBean>();
    SubjectFilterAdapter subjectAdapter;
    /**
     * Vertical offset for the popup, set to the title bar height plus the status bar height so the
     * popup opens just below the title.
     */
    private int headerOffset = 0;
    private RelativeLayout dismissLayout;
    
    /**
     * Page size sent to the server; a page shorter than this is taken as the last one.
     */
    private final int pageSize = 20;
    /**
     * Kept in the same order as BookAdapter's items, because item clicks and activity results read
     * this list by ListView position.
     */
    private List<DiscussBookListBean> bookList = new ArrayList<DiscussBookListBean>();;//帖子列表数据
    /**
     * Filled by onScroll; it counts the footer row too, which is what lets it equal the adapter
     * count when the footer comes into view.
     */
    private int lastVisibleIndex = 0;//listview最后一条数据
    /**
     * Set once a page comes back shorter than pageSize or empty; it stops further scroll-triggered
     * loads until a filter removal resets it.
     */
    boolean allLoaded = false;
    /**
     * One-based page number; incremented before each scroll load and reset to 1 when a filter is
     * removed.
     */
    int pageNo = 1;
    
    /**
     * Order matters here: initViews creates the footer views that loadBookList may update, and
     * restoreFilters must fill filterParams before the first request so that request carries the
     * saved filters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_book);
        // The same placeholder drawable is used while loading, for an empty URL and on failure;
        // RGB_565 uses half the bitmap memory of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        restoreFilters();
        loadBookList();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reports page start to the analytics library; the onPause call below is the matching end.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    public void initViews() {

        titleLayout = (RelativeLayout) findViewById(R.id.visittitle);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        //加载更多
        footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
        footerText = (TextView)footerView.findViewById(R.id.tvMoreCategory);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.progBar);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        discussButton = (Button) findViewById(R.id.btn_discuss);
        discussButton.setOnClickListener(this);
        findViewById(R.id.btn_filtrate).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listview);

        listView.setDividerHeight(0);
        // The footer is added as not selectable, so taps on it do not reach BookItemClickListener;
        // because no header views are added, a ListView position maps straight to an index in
        // bookList.
        listView.addFooterView(footerView, null, false);
        
        bookAdapter = new BookAdapter();
        listView.setAdapter(bookAdapter);
        listView.setOnItemClickListener(new BookItemClickListener());
        // The activity itself receives the scroll callbacks, and they drive paging.
        listView.setOnScrollListener(this);

    }

    /**
     * Builds the request body from the page state and the active filters and posts it with request
     * tag -1, whose reply is handled in onRequestError. With pageNo 2 and only a subject filter
     * "5" stored, the body holds communityid "2", pageno 2, pagesize 20 and subjectid "5" before
     * URL-encoding.
     */
    final void loadBookList(){
        JSONObject json = new JSONObject();
        try {
            json.put("communityid","2");
            json.put("pageno", pageNo);
            json.put("pagesize", pageSize);
            // Filter keys are renamed for the server: subject becomes subjectid and time becomes
            // timetype, sort keeps its name, and any other key is left out.
            if (filterParams.size() > 0) {
                for (String key : filterParams.keySet()) {
                    String value = filterParams.get(key);
                    if (key.equals("subject")) {
                        json.put("subjectid", value);
                    } else if (key.equals("sort")) {
                        json.put("sort", value);
                    } else if (key.equals("time")) {
                        json.put("timetype", value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The else branch runs only when the body has no keys, and then it just marks the footer
        // as fully loaded.
        if(json.length() > 0){
            try {
                // The JSON text is URL-encoded as UTF-8 before sending; tag -1 routes the reply to
                // the post-list branch of onRequestError.
                doPostString("http://api.service.example/comic/getcommunitylist", URLEncoder.encode(json.toString(), "utf-8"), false, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            footerProgress.setVisibility(View.GONE);
            footerText.setText(getResources().getString(R.string.load_all));
        }
    }

    /**
     * Fetches the subject list with request tag 2; without a network connection it only shows a
     * toast and sends nothing, so the subject tab stays empty until a later attempt.
     */
    public void loadSubjects(boolean needCache) {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            doGet("http://api.service.example/comic/sorttypelist", needCache, this, 2);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives a server reply together with the tag of the request that produced it. A null result
     * shows a generic server-problem toast; otherwise a reply is processed only when its code
     * field is "200", and any exception thrown while parsing is caught and dropped, leaving the
     * lists as they were.
     */
    @Override
    protected void onRequestError(String result,int requestTag){
        super.onRequestError(result,requestTag);
        if (result == null) {
            showToast("亲！服务器出问题了，请稍后再试！", 0);
        } else {
            try {
                String code = CommonUtils.getJsonValue(result, "code");
                if ("200".equals(code)) {
                    switch (requestTag) {
                    case -1:
                        String info = CommonUtils.getJsonValue(result, "info");
                        // An info value of two characters or fewer, such as an empty JSON array,
                        // is treated as no data and leaves both the lists and the footer
                        // untouched.
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            Type bookType = new DiscussBookListTypeToken(this).getType();
                            Gson gson = new Gson();
                            ArrayList<DiscussBookListBean> bookArray = new ArrayList<DiscussBookListBean>();
                            bookArray = gson.fromJson(info, bookType);
                            if (bookArray != null && !bookArray.isEmpty()) {
                                //如果是重置筛选条件
                                if (pendingReset == 1) {
                                    bookList.clear();
                                    bookList.addAll(bookArray);
                                    if (bookAdapter != null) {
                                        bookAdapter.clear();
                                        bookAdapter.addAll(bookArray);
                                        bookAdapter.notifyDataSetChanged();
                                    }

                                    subjectListView.setSelection(0);
                                    subjectListView.setSelected(true);

                                    pendingReset = 0;
                                } else {
                                
                                    // Normal path: the page is appended to both lists in the same
                                    // order, which keeps them aligned.
                                    bookList.addAll(bookArray);
                                    
                                    if (bookAdapter != null) {
                                        bookAdapter.addAll(bookArray);
                                        bookAdapter.notifyDataSetChanged();
                                    }
                                }
                                
                                // A short page ends paging. With pageSize 20, a page of 13 posts
                                // sets allLoaded and shows the load-all text, while a full page of
                                // 20 keeps the loading indicator so the next scroll to the footer
                                // asks for more.
                                if (bookArray.size() < pageSize) {
                                    allLoaded = true;
                                    footerProgress.setVisibility(View.GONE);
                                    footerText.setText(getResources().getString(R.string.load_all));
                                } else {
                                    footerProgress.setVisibility(View.VISIBLE);
                                    footerText.setText(getResources().getString(R.string.loading));
                                }
                            }else{
                                // An empty page also ends paging and leaves bookList as it was; if
                                // this follows a filter removal, pendingReset stays 1 and the old
                                // posts remain shown.
                                allLoaded = true;
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getResources().getString(R.string.load_all));
                            }
                        }
                        break;
                    case 2:
                        String subjanderr = CommonUtils.getJsonValue(result, "info");
                        if (!TextUtils.isEmpty(subjanderr) && subjanderr.length() > 2) {
                            // The subject entries sit under a subjectList key inside info.
                            String subjectJson = CommonUtils.getJsonValue(subjanderr, "subjectList");
                            Type subjectType = new SubjectListTypeToken(this).getType();
                            Gson gson = new Gson();
                            ArrayList<SubjectBean> subjectArray = new ArrayList<SubjectBean>();
                            subjectArray = gson.fromJson(subjectJson, subjectType);
                            if (subjectArray != null && !subjectArray.isEmpty()) {
                                // The server list replaces any earlier one; the popup views are
                                // refreshed only when the popup has already been built, since
                                // subjectAdapter is created there.
                                subjectList.clear();
                                subjectList.addAll(subjectArray);
                                if (subjectAdapter != null) {
                                    //初始按什么筛选更新相应内容
                                    updateFilterView();
                                    //显示筛选条件
                                    showSelectedFilters();
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    
    //从配置中恢复排选条件
    private void restoreFilters() {
        // Preference keys subject_book, sort_book and time_book map to the filterParams keys
        // subject, sort and time; a missing preference leaves its key absent, so that filter is
        // not sent.
        if(getPreferenceString("subject_book", null) !=null){
            filterParams.put("subject", getPreferenceString("subject_book",null));
        }
        if(getPreferenceString("sort_book", null)!= null){
            filterParams.put("sort", getPreferenceString("sort_book", null));
        }
        if(getPreferenceString("time_book", null)!=null){
            filterParams.put("time", getPreferenceString("time_book", null));
        }
    }

    /**
     * Picks the tab the popup opens on. The first of subject, sort and time that has a stored
     * value, checked in that order, gets its radio button checked and colored and its list loaded
     * into subjectAdapter; with no stored filter the subject list is shown. Its only caller runs
     * it after subjectAdapter exists.
     */
    private void updateFilterView() {
        if (filterParams.get("subject") != null && !"".equals("subject")) {
            subjectAdapter.setItems(subjectList, FilterType.SUBJECT);//subjectList
            subjectRadio.setChecked(true);
            subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        } else if (filterParams.get("sort") != null && !"".equals("sort")) {
            subjectAdapter.setItems(sortList, FilterType.SORT);//排序
            sortRadio.setChecked(true);
            sortRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        } else if (filterParams.get("time") != null && !"".equals("time")) {
            subjectAdapter.setItems(timeList, FilterType.TIME);//连载 完结
            timeRadio.setChecked(true);
            timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        } else {
            subjectAdapter.setItems(subjectList, FilterType.SUBJECT);
            subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        }
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a chip for each stored filter by turning its id back into a display name through
     * findSubjectName and the matching list. A chip stays hidden when no name is found, for
     * example a saved subject id missing from the freshly loaded subject list; this method never
     * hides rows, only the delete cases in onClick do.
     */
    private void showSelectedFilters() {
        String subjectId = "";
        for (String key : filterParams.keySet()) {
            subjectId = filterParams.get(key);
            if (key == "subject" || key.equals("subject")) {
                key = findSubjectName(subjectList, subjectId);
                if (key != null && !"".equals(key)) {
                    subjectItemLayout.setVisibility(View.VISIBLE);
                    subjectText.setText(key);
                }
            } else if (key == "sort" || key.equals("sort")) {
                key = findSubjectName(sortList, subjectId);
                if (key != null && !"".equals(key)) {
                    sortItemLayout.setVisibility(View.VISIBLE);
                    sortText.setText(key);
                }
            } else if (key == "time" || key.equals("time")) {
                key = findSubjectName(timeList, subjectId);
                if (key != null && !"".equals(key)) {
                    timeItemLayout.setVisibility(View.VISIBLE);
                    timeText.setText(key);
                }
            }
        }
    }

    //通过id查到对应的name
    private String findSubjectName(List<SubjectBean> subjectList, String subjectId) {
        // Returns null when the list is empty or the id is empty, an empty string when no entry
        // matches, and otherwise the matching entry's name. The loop never stops early, so if
        // several entries share the id the last one wins. Example: id "3" against the sort list
        // from initFilterData returns the second sort entry's name.
        String subjectName = null;

        if (null != subjectList && !subjectList.isEmpty() && !TextUtils.isEmpty(subjectId)) {
            int size = subjectList.size();
            subjectName = "";
            for (int i = 0; i < size; i++) {
                subjectName = (subjectList.get(i).subject_id.equals(subjectId) ? subjectList.get(i).subject_name : subjectName);
            }
        }
        return subjectName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and consumes the key, so the base class never receives
        // it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_filtrate:
                showFilterPopup();
                break;
            case R.id.btn_discuss:
                openDiscuss();
                break;
            // Each delete case clears one filter from the chip row, the preferences and
            // filterParams, then reloads page one with pendingReset set so the result replaces the
            // list; the three cases differ only in which filter they clear.
            case R.id.item_delete_1:
                subjectItemLayout.setVisibility(View.GONE);
                putPreferenceString("subject_book", null);
                filterParams.remove("subject");
                updateFilterContainer();
                subjectAdapter.notifyDataSetChanged();
                // pageNo and allLoaded are reset as well, otherwise the reload would request the
                // later page reached so far and scrolling would stay stopped after an earlier end
                // of list.
                pendingReset = 1;
                pageNo = 1;
                allLoaded = false;
                loadBookList();
                break;
            case R.id.item_delete_2:
                sortItemLayout.setVisibility(View.GONE);
                putPreferenceString("sort_book", null);
                filterParams.remove("sort");
                updateFilterContainer();
                subjectAdapter.notifyDataSetChanged();
                pendingReset = 1;
                pageNo = 1;
                allLoaded = false;
                loadBookList();
                break;
            case R.id.item_delete_3:
                timeItemLayout.setVisibility(View.GONE);
                putPreferenceString("time_book", null);
                filterParams.remove("time");
                updateFilterContainer();
                subjectAdapter.notifyDataSetChanged();
                pendingReset = 1;
                pageNo = 1;
                allLoaded = false;
                loadBookList();
                break;
            default:
                break;
        }
    }

    /**
     * A login dialog opens only when there is no user id and the top activity name does not
     * contain ".LoginDialogActivity"; in every other case the post selection screen opens with
     * request code 222.
     */
    public void openDiscuss(){
        String cls = getTopActivityName(this);
        if (CommonUtils.isEmpty(AppState.currentUser.uid)
                && !CommonUtils.contains(cls, ".LoginDialogActivity")) {
            Intent intent = new Intent(this, LoginDialogActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DiscussSelectActivity.class);
            startActivityForResult(intent, 222);
        }
    }
    /**
     * ListView item click监听
     * 
     */
    class BookItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * position indexes bookList directly, which holds because the list has no header views. A
         * missing name or id and a missing network both show the same network-error text;
         * otherwise the index is kept in selectedIndex and the post opens with request code 1011.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String bookname = bookList.get(position).bookname;
            String bookid = bookList.get(position).id;
            
            if (CommonUtils.isNetworkAvailable(DiscussBookActivity.this)) {
                if (CommonUtils.isEmpty(bookname) || CommonUtils.isEmpty(bookid)) {
                    showText(getString(R.string.netWrong));
                } else {
                    selectedIndex = position;
                    Intent intent = new Intent(DiscussBookActivity.this, DiscussItemActivity.class);
                    intent.putExtra("bookname", bookname);
                    intent.putExtra("id", bookid);
                    startActivityForResult(intent, 1011);
                }
            } else {
                showText(getString(R.string.netWrong));
            }
        }
    }
    @Override  
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging trigger: when scrolling stops with the footer as the last visible row, the next
        // page is requested. With 20 posts the footer sits at position 20, so lastVisibleIndex is
        // 20, equal to getCount(), and page 2 is loaded.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int itemsLastIndex = bookAdapter.getCount();
            if (lastVisibleIndex == itemsLastIndex && !allLoaded) {
                pageNo++;
                loadBookList();
            }
        }
    }  
    
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This counts the footer row, since the ListView's visible items include it while
        // BookAdapter's count does not.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 222 carries a new post in listBean, which goes to the top of both lists so
        // they stay aligned.
        if(resultCode == 222){
            DiscussBookListBean bookListBean = (DiscussBookListBean)data.getSerializableExtra("listBean");
            if(bookListBean!= null && bookAdapter!=null){
                bookAdapter.addFirst(bookListBean);
                bookAdapter.notifyDataSetChanged();
                //帖子列表更新
                bookList.add(0, bookListBean);
            }
        }else if (resultCode == RESULT_OK){
            // An OK result follows a post opened by an item click. When isDiscuss is true, the
            // post moves to the top and its reply count rises by count: replycount "5" with count
            // 2 becomes "7", and the post moves from selectedIndex to position 0 in both lists.
            boolean emptyReply = data.getBooleanExtra("isDiscuss", false);
            int replyCount = data.getIntExtra("count", 0);
            if (emptyReply && selectedIndex != -1) {
                if(bookAdapter != null){
                    DiscussBookListBean tempBean = bookList.get(selectedIndex);
                    if (replyCount != 0) {
                        tempBean.replycount =  String.valueOf(Integer.parseInt(tempBean.replycount) + replyCount);
                    }
                    // Removal and insertion happen in both lists in the same order so their
                    // positions keep matching.
                    bookList.remove(selectedIndex);
                    bookAdapter.removeAt(selectedIndex);
                    bookAdapter.addFirst(tempBean);
                    bookList.add(0, tempBean);
                    selectedIndex = -1;
                    bookAdapter.notifyDataSetChanged();
                }
            }
        }
    } 
    //listview
    class BookAdapter extends BaseAdapter {
        private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

        public void clear() {
            items.clear();
        }

        public void removeAt(int position) {
            items.remove(position);
        }

        public void addAll(List<DiscussBookListBean> items) {
            this.items.addAll(items);
        }

        public void addFirst(DiscussBookListBean item) {
            this.items.add(0, item);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DiscussBookListBean item;
            item = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DiscussBookActivity.this,
                        R.layout.community_discussbook_listview_item, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.item_time);
                holder.replyText = (TextView) convertView
                        .findViewById(R.id.item_back);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.item_content);
                holder.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.ratingbar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setOnClickListener(new BookCoverClickListener(this, item));
            imageLoader.displayImage(item.coverurl,holder.icon, imageOptions,null);
            holder.nameText.setText(item.bookname + "[" + item.sujectname + "]");
            holder.timeText.setText(CommonUtils.formatTime(item.createtime));
            holder.replyText.setText(item.replycount);
            holder.contentText.setText(item.title);
            holder.ratingBar.setRating(Float.parseFloat(item.gradescore));
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public TextView timeText;
            public TextView replyText;
            public TextView contentText;
            public RatingBar ratingBar;
        }

    }

    /**
     * RadioGroup Checked监听
     */
    class FilterCheckedListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Switches the popup's list to the tab just checked and colors only that tab's label as
         * selected. Subject entries are fetched from the server when the subject tab is picked
         * with none loaded yet; the sort and time lists are built locally and shown at once.
         */
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.group_subject:
                    subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    sortRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    if (subjectList.size() <= 0) {
                        loadSubjects(true);
                    } else {
                        subjectAdapter.setItems(subjectList, FilterType.SUBJECT);
                        subjectAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.group_area:
                    subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    sortRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    subjectAdapter.setItems(sortList, FilterType.SORT);
                    subjectAdapter.notifyDataSetChanged();
                    break;
                case R.id.group_progress:
                    subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    sortRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    subjectAdapter.setItems(timeList, FilterType.TIME);
                    subjectAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Shows one of subjectList, sortList or timeList in the popup and highlights the row whose
     * subject_id equals the value stored in filterParams for its filterType.
     */
    class SubjectFilterAdapter extends BaseAdapter {
        final DiscussBookActivity activity = DiscussBookActivity.this;
        List<SubjectBean> items = new ArrayList<SubjectBean>();
        FilterType filterType = FilterType.SUBJECT;


        /**
         * Copies the given entries into its own list, so later changes to the source list show
         * only after another setItems call.
         */
        public void setItems(List<SubjectBean> subjects, FilterType filterType) {
            items.clear();
            this.filterType = filterType;
            items.addAll(subjects);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FilterViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new FilterViewHolder();
                convertView = LayoutInflater.from(DiscussBookActivity.this).inflate(R.layout.list_filtrate_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.filtrate_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FilterViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(items.get(position).subject_name);
            // The background is reset before the checks because rows are recycled; otherwise a
            // reused row could keep the highlight of another entry.
            viewHolder.textView.setBackgroundResource(R.color.black_1);
            // Only the key for the current filterType is compared; with no value stored for it,
            // every row keeps the plain background.
            if (filterType == FilterType.SUBJECT && filterParams.get("subject") != null && !"".equals(filterParams.get("subject"))) {
                if (filterParams.get("subject") == items.get(position).subject_id || filterParams.get("subject").equals(items.get(position).subject_id)) {
                    viewHolder.textView.setBackgroundResource(R.drawable.subject_list_pressed);
                } else {
                    viewHolder.textView.setBackgroundResource(R.color.black_1);
                }
            } else if (filterType == FilterType.SORT && filterParams.get("sort") != null && !"".equals(filterParams.get("sort"))) {
                if (filterParams.get("sort") == items.get(position).subject_id || filterParams.get("sort").equals(items.get(position).subject_id)) {
                    viewHolder.textView.setBackgroundResource(R.drawable.subject_list_pressed);
                } else {
                    viewHolder.textView.setBackgroundResource(R.color.black_1);
                }
            } else if (filterType == FilterType.TIME && filterParams.get("time") != null && !"".equals(filterParams.get("time"))) {
                if (filterParams.get("time") == items.get(position).subject_id || filterParams.get("time").equals(items.get(position).subject_id)) {
                    viewHolder.textView.setBackgroundResource(R.drawable.subject_list_pressed);
                } else {
                    viewHolder.textView.setBackgroundResource(R.color.black_1);
                }
            }
            //item选择
            convertView.setOnClickListener(new SubjectFilterClickListener(this,position));
            return convertView;
        }

        class FilterViewHolder {
            private TextView textView = null;
        }
    }

    /**
     * Fills sortList and timeList with three entries each, taking names from string arrays and
     * using fixed ids: "2", "3" and "4" for sort, "1", "2" and "3" for time. It appends without
     * clearing, so it must run only once; showFilterPopup calls it only while filterPopup is null.
     * Each string array needs at least three entries.
     */
    private void initFilterData(){
        String[] sortValues = getResources().getStringArray(R.array.filtrate_sort);
        String[] timeValues = getResources().getStringArray(R.array.filtrate_time);
        SubjectBean sort1 = new SubjectBean();
        SubjectBean sort2 = new SubjectBean();
        SubjectBean sort3 = new SubjectBean();
        sort1.subject_name = sortValues[0];
        sort1.subject_id = "2";
        sort2.subject_name = sortValues[1];
        sort2.subject_id = "3";
        sort3.subject_name = sortValues[2];
        sort3.subject_id = "4";
        sortList.add(sort1);
        sortList.add(sort2);
        sortList.add(sort3);
        SubjectBean time1 = new SubjectBean();
        SubjectBean time2 = new SubjectBean();
        SubjectBean time3 = new SubjectBean();
        time1.subject_name = timeValues[0];
        time1.subject_id = "1";
        time2.subject_name = timeValues[1];
        time2.subject_id = "2";
        time3.subject_name = timeValues[2];
        time3.subject_id = "3";
        timeList.add(time1);
        timeList.add(time2);
        timeList.add(time3);
    }

    /**
     * Builds the popup and all its views on first use and reuses them afterwards. Each call then
     * reapplies the window settings, shows the popup at the top right below the title bar, and
     * either requests the subjects or refills the filter list with the subject entries.
     */
    private void showFilterPopup() {
        if (filterPopup == null) {
            initFilterData();
            View view = LayoutInflater.from(this).inflate(R.layout.pop_filtrate, null);
            dismissLayout = (RelativeLayout) view.findViewById(R.id.layout_dissmiss);
            dismissLayout.setOnClickListener(new DismissPopupClickListener(DiscussBookActivity.this));
            filterGroup = (RadioGroup) view.findViewById(R.id.myGroup);
            filterGroup.setOnCheckedChangeListener(new FilterCheckedListener());
            subjectRadio = (RadioButton) view.findViewById(R.id.group_subject);
            sortRadio = (RadioButton) view.findViewById(R.id.group_area);
            sortRadio.setText(getString(R.string.filtrate_sort));//排序
            timeRadio = (RadioButton) view.findViewById(R.id.group_progress);
            timeRadio.setText(getString(R.string.filtrate_time));//连载 完结
            view.findViewById(R.id.group_length).setVisibility(View.GONE);
            view.findViewById(R.id.group_time).setVisibility(View.GONE);
            //调整左边宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.layout2)).getLayoutParams();
            // Both side panels are set to 90 dp, converted to pixels for the current screen
            // density.
            params.width = DensityUtils.dip2px(this, 90);
            subjectListView = (ListView) view.findViewById(R.id.subject_listview);
            subjectAdapter = new SubjectFilterAdapter();
            subjectListView.setAdapter(subjectAdapter);
            filterContainer = (LinearLayout) view.findViewById(R.id.layout3);
            params = (LinearLayout.LayoutParams) filterContainer.getLayoutParams();
            params.width = DensityUtils.dip2px(this, 90);
            subjectItemLayout = (RelativeLayout) view.findViewById(R.id.item_1);
            sortItemLayout = (RelativeLayout) view.findViewById(R.id.item_2);
            timeItemLayout = (RelativeLayout) view.findViewById(R.id.item_3);
            view.findViewById(R.id.item_4).setVisibility(View.GONE);
            view.findViewById(R.id.item_5).setVisibility(View.GONE);
            subjectText = (TextView) view.findViewById(R.id.item_subject);
            sortText = (TextView) view.findViewById(R.id.item_area);
            timeText = (TextView) view.findViewById(R.id.item_progress);
            view.findViewById(R.id.item_length).setVisibility(View.GONE);
            view.findViewById(R.id.item_time).setVisibility(View.GONE);
            subjectDeleteButton = (ImageView) view.findViewById(R.id.item_delete_1);
            subjectDeleteButton.setOnClickListener(this);
            sortDeleteButton = (ImageView) view.findViewById(R.id.item_delete_2);
            sortDeleteButton.setOnClickListener(this);
            timeDeleteButton = (ImageView) view.findViewById(R.id.item_delete_3);
            timeDeleteButton.setOnClickListener(this);
            // Chip row visibility follows filterParams from the start, so saved filters show their
            // row as soon as the popup opens.
            updateFilterContainer();
            int headerHeight = titleLayout.getHeight();
            int statusBarHeight = CommonUtils.getStatusBarHeight(this);
            // titleLayout has been laid out by now because the popup opens only from a click. With
            // a 1920 px screen, a 150 px title and a 75 px status bar, the height is 1920 - 150 -
            // 75 - 25 = 1670 px and headerOffset is 225 px.
            int listHeight = screenHeight - headerHeight - statusBarHeight - 25;
            headerOffset = headerHeight + statusBarHeight;
            filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, listHeight);
            fixPopupWindow(filterPopup);
        }
        filterPopup.update();
        // A background drawable is set so that the outside-touch setting takes effect and touches
        // outside the popup dismiss it.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        filterPopup.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 0, headerOffset);
        filterPopup.setOnDismissListener(new FilterPopupDismissListener(DiscussBookActivity.this));
        // On the first open the subjects are requested, and the reply then refreshes the tab and
        // the chips through updateFilterView and showSelectedFilters.
        if (subjectList.isEmpty()) {
            loadSubjects(true);
        }else{
            subjectAdapter.setItems(subjectList,FilterType.SUBJECT);
            subjectAdapter.notifyDataSetChanged();
        }
    }

    /** Counts a filter choice (subject, sort or time) with the analytics service. */
    final void trackEvent(String event, String value) {
        MobclickAgent.onEvent(this, event, value);
    }

    /**
     * Called after each filter removal and when the popup is built; filterContainer is created in
     * showFilterPopup, so this relies on the popup having been opened.
     */
    final void updateFilterContainer() {
        if (filterParams.size() <= 0) {
            filterContainer.setVisibility(View.GONE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows the current user's own discussion posts in a paged list, with pull-down refresh and
 * pull-up load-more, and deletes a post after a long-press confirmation. Header and footer refresh
 * set refreshMode (2 or 3) and pageNo, then call loadDiscussList, which sets requestType to 1.
 * deleteDiscuss sends a delete with requestType 2. Both replies arrive in onRequestError, which
 * branches on requestType and refreshMode, so these shared fields must be set before each request
 * is sent.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.MyDiscussBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDiscussActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
    DiscussAdapter discussAdapter;
    private ListView listView;
    private DisplayImageOptions imageOptions;
    public DatabaseOperator dbManager;
    /**
     * Row taken out of the adapter when a delete reply reports one affected row, so it must match
     * the post passed to deleteDiscuss.
     */
    int selectedPosition;
    /**
     * 1 for a list page and 2 for a delete; it is set just before each request and tells
     * onRequestError how to read the reply.
     */
    private int requestType;
    private PullToRefreshView pullRefreshView;
    /**
     * 1 is the first load, 2 is pull-down and 3 is pull-up; it decides whether rows are cleared
     * and which refresh indicator is stopped.
     */
    private int refreshMode=1;
    private View footerView;
    /**
     * 1-based page sent as pageno; a failed pull-up steps it back so the same page is asked for
     * again.
     */
    private int pageNo=1;
    /**
     * Tracks whether footerView is attached to the ListView, so it is never added or removed
     * twice.
     */
    private boolean footerAdded=false;
    private Button backButton=null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mydiscuss);
        // RGB_565 stores two bytes per pixel instead of four, and EXACTLY scales covers to the
        // view size; disk caching lets covers reload without the network.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack) // 設置圖片在下載期間顯示的圖片
                .showImageForEmptyUri(R.drawable.load_empty)// 設置圖片Uri為空或是錯誤的時候顯示的圖片
                .showImageOnFail(R.drawable.loading_bookrack) // 設置圖片加載/解碼過程中錯誤時候顯示的圖片
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        dbManager=DatabaseOperator.getInstance(this);
        // The database must be open before onRequestError writes the updated discussion count
        // after a delete.
        dbManager.open();
        this.initViews();
        discussAdapter=new DiscussAdapter();
        listView.setAdapter(discussAdapter);
        // refreshMode is still 1 here, so the reply is appended without clearing rows or stopping
        // a refresh indicator.
        loadDiscussList(AppState.currentUser.uid);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViews() {
        backButton=(Button)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        listView=(ListView)findViewById(R.id.listview);
        listView.setDivider(getResources().getDrawable(R.drawable.line_discuss_detial));
        listView.setDividerHeight(2);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        listView.setDivider(this.getResources().getDrawable(R.drawable.community_list_line));
        //加载底部刷新页面
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss,null);
        // The footer is added as a non-selectable row and hidden; onRequestError later shows it or
        // removes it, depending on whether the last page was full.
        listView.addFooterView(footerView,null,false);
        footerView.setVisibility(View.GONE);
        footerAdded = true;
        pullRefreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view);
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        pullRefreshView.setLastUpdated(new Date().toLocaleString());
    }
    
    /**
     * Returning true consumes the long press, so the item click does not also fire; the confirm
     * button gets a listener built from this listener and the pressed position.
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener{
        final MyDiscussActivity activity = MyDiscussActivity.this;

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int position, long arg3) {
            AlertDialog.Builder builder=new AlertDialog.Builder(MyDiscussActivity.this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.delete_discuss_notif));
            builder.setPositiveButton(getString(R.string.bookrack_sure), new DiscussDeleteConfirmListener(this, position));
            builder.setNegativeButton(getString(R.string.cancle), new DiscussDialogDismissListener(this));
            builder.show();
            return true;
        }
        
    }
    
    // Lets the delete confirmation listener reach deleteDiscuss.
    static void access$3300(MyDiscussActivity activity, MyDiscussBean bean) {
        activity.deleteDiscuss(bean);
    }
    
    /**
     * Sends the delete as URL-encoded JSON with type 1 and the post's book and discussion ids.
     * requestType 2 makes onRequestError read affected_rows. Without network only a message is
     * shown and nothing is sent.
     */
    @SuppressLint("SimpleDateFormat")
    void deleteDiscuss(MyDiscussBean bean){
        if(CommonUtils.isNetworkAvailable(this)){
            params.clear();
            JSONObject jobj=new JSONObject();
            try {
                jobj.put("userid", AppState.currentUser.uid);
                jobj.put("type", "1");
                jobj.put("bigbookid", bean.bigbookid);
                jobj.put("discussid", bean.id);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            requestType=2;
            try {
                doPostString("http://api.comicserver.example/comic/adddiscuss", URLEncoder.encode(jobj.toString(),"utf-8"), true, -1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            this.showText(getString(R.string.detail_net_error));  
        }
    }
    
    /*功能：加载帖子列表*/
    private void loadDiscussList(String uid){
        // Asks for one page of the user's posts. Without network, a pull-up has already raised
        // pageNo, so it is lowered again and the footer indicator is stopped.
        if(CommonUtils.isNetworkAvailable(this)){
            params.clear();
            putParam("userid", uid);
            // Page size 20 must match the full-page check in onRequestError, which decides whether
            // more pages may exist.
            putParam("pagesize", "20");
            putParam("pageno", String.valueOf(pageNo));
            requestType=1;
            getRequest("http://api.comicserver.example/comic/getuserdiscusslist", true, -1);
        }else{
            Toast.makeText(MyDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            if(refreshMode==3){
                pageNo--;
                pullRefreshView.onFooterRefreshComplete();
            }
        }
    }
    
    class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

        }
    }
    
    /**
     * Keeps the posts in the order the server sent them. onRequestError calls clear, appendItems
     * and removeAt, then calls notifyDataSetChanged itself.
     */
    class DiscussAdapter extends BaseAdapter{
        final MyDiscussActivity activity = MyDiscussActivity.this;
        private List<MyDiscussBean> items=new ArrayList<MyDiscussBean>();
        
        public void clear(){
            items.clear();
        }
        
        public void removeAt(int index){
            items.remove(index);
        }
        
        public void appendItems(List<MyDiscussBean> _items){
            this.items.addAll(_items);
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
            // The position doubles as the id, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            MyDiscussBean bean=items.get(position);
            // A recycled row reuses its ViewHolder from the tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = View.inflate(MyDiscussActivity.this, R.layout.mydiscuss_listview_item, null); 
                holder.icon=(ImageView)convertView.findViewById(R.id.item_icon);
                holder.nameText=(TextView)convertView.findViewById(R.id.item_name);
                holder.timeText=(TextView)convertView.findViewById(R.id.item_time);
                holder.replyText=(TextView)convertView.findViewById(R.id.item_back);
                holder.contentText=(TextView)convertView.findViewById(R.id.item_content);
                holder.ratingBar=(RatingBar)convertView.findViewById(R.id.ratingbar);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            } 
            // Posts without a book name show a generic title; otherwise the book name is followed
            // by the subject in brackets, so book "A" with subject "B" gives "A[B]".
            if(TextUtils.isEmpty(bean.bookname)){
                holder.nameText.setText(getString(R.string.discuss_totile));
            }else{
                holder.nameText.setText(bean.bookname + "[" + bean.sujectname + "]");
            }
            holder.timeText.setText(CommonUtils.formatTime(bean.createtime));
            holder.replyText.setText(bean.replycount);
            holder.contentText.setText(bean.title);
            // gradescore is text, so "4.5" gives four and a half stars; a non-numeric value throws
            // NumberFormatException.
            holder.ratingBar.setRating(Float.parseFloat(bean.gradescore));
            imageLoader.displayImage(bean.coverurl, holder.icon, imageOptions, null);
            // The listeners are rebuilt on every bind, so a recycled row refers to its current
            // bean and position.
            holder.icon.setOnClickListener(new DiscussBookClickListener(this, bean));
            convertView.setOnClickListener(new DiscussItemClickListener(this, bean));
            convertView.setOnLongClickListener(new DiscussItemLongClickListener(this, position));
            return convertView;
        }
        
        class ViewHolder{
            public ImageView icon;
            public RatingBar ratingBar;
            public TextView nameText;
            public TextView timeText;
            public TextView contentText;
            public TextView replyText;
        }
        
    }
    
    @Override
    protected void onRequestError(String url,int type) {
        super.onRequestError(url,type);
        if(url==null){
            showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            // A failed pull-up steps pageNo back, so the next pull-up asks for the same page.
            if(requestType==1&&refreshMode==3){
                pageNo--;
                pullRefreshView.onFooterRefreshComplete();
            }
            return;
        }
        if("200".equals(CommonUtils.getJsonValue(url, "code"))){
            String result=CommonUtils.getJsonValue(url, "info");
            if(!CommonUtils.isEmptyString(result)&&result.length()>2){
                if(requestType==1){
                    List<MyDiscussBean> list=new ArrayList<MyDiscussBean>();
                    Type listtype=new MyDiscussListType(this).getType();
                    Gson gson=new Gson();
                    list=gson.fromJson(result, listtype);
                    // A page of 20 or more means more may follow, so the end-of-list footer is
                    // removed and finish is cleared; a shorter page shows the footer and sets
                    // finish.
                    if(list!=null&&list.size()!=0&&list.size()>=20){
                        footerView.setVisibility(View.GONE);
                        if(footerAdded){
                            footerAdded = false;
                            listView.removeFooterView(footerView);
                        }
                        pullRefreshView.finish=false;
                    }else{
                        if(!footerAdded){
                            footerAdded = true;
                            listView.addFooterView(footerView,null,false);
                            
                        }
                        footerView.setVisibility(View.VISIBLE);
                        pullRefreshView.finish=true;
                    }
                    // A pull-down clears the old rows only when fresh rows have arrived, so an
                    // empty reply keeps the current list.
                    if(list != null && !list.isEmpty()){
                        if(refreshMode == 2){//下拉完成
                            discussAdapter.clear();
                            pullRefreshView.onHeaderRefreshComplete();
                        }else if(refreshMode == 3){//上拉完成
                            pullRefreshView.onFooterRefreshComplete();
                        }
                        discussAdapter.appendItems(list);
                        discussAdapter.notifyDataSetChanged(); 
                    }else{
                        if(refreshMode==2){//下拉完成
                            pullRefreshView.onHeaderRefreshComplete();
                        }else if(refreshMode == 3){//上拉完成
                            pullRefreshView.onFooterRefreshComplete();
                        }
                    }
                }else if(requestType==2){
                    String num = CommonUtils.getJsonValue(result, "affected_rows");
                    // Only an affected_rows value of exactly 1 counts as a successful delete.
                    if(num == "1" || "1".equals(num)){
                        discussAdapter.removeAt(selectedPosition);
                        discussAdapter.notifyDataSetChanged();
                        this.showText(getString(R.string.delete_discuss_success));
                        // The count is kept as a decimal string, so "5" becomes "4", and the same
                        // value is written to the user's USER row. A non-numeric count throws
                        // NumberFormatException.
                        AppState.currentUser.discusscount=String.valueOf(Integer.parseInt(AppState.currentUser.discusscount)-1);
                        ContentValues cv=new ContentValues();
                        cv.put("DISCUSSCOUNT", AppState.currentUser.discusscount);
                        dbManager.update("USER", cv, "UID = "+AppState.currentUser.uid, null);
                    }
                }
            }else{
                // Empty or short info still marks the end of the list, so the footer is shown and
                // any running refresh indicator is stopped.
                if(!footerAdded){
                    footerAdded = true;
                    listView.addFooterView(footerView,null,false);
                }
                footerView.setVisibility(View.VISIBLE);
                if(refreshMode == 2){//下拉完成
                    pullRefreshView.onHeaderRefreshComplete();
                }else if(refreshMode == 3){//上拉完成
                    pullRefreshView.onFooterRefreshComplete();
                }
            }
        }else{
            // Any code other than 200 shows only a failure message and leaves the list and
            // indicators unchanged.
            this.showText(getString(R.string.discuss_fail)); 
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and an empty Intent, the same result as the on-screen back
        // button.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        
                    Intent intent=new Intent();
                    setResult(RESULT_OK, intent);
                    this.finish();
                    return true;
        
        }
        // Only Back is consumed here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                Intent intent=new Intent();
                setResult(RESULT_OK, intent);
                this.finish();
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pull-up asks for the next page, which is appended on success.
        refreshMode=3;
        pageNo++;
        loadDiscussList(AppState.currentUser.uid);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down restarts from page 1 and clears finish before the reload.
        refreshMode=2;
        pageNo=1;
        pullRefreshView.finish=false;
        loadDiscussList(AppState.currentUser.uid);
    }
    
    
}

/*
 * Fills a shelf grid from the shared NetworkState.collectionList, plus one trailing cell after the
 * last book. getView sizes each new cell from the screen width, using a separate size for one
 * tablet model matched through Build values. Each cell is then bound in one of three ways. The
 * trailing cell hides all text and opens the search tab. A row whose index is below adList's size
 * and whose MID is 0 shows as an ad, with its label in AUTHOR and its image URL in updateNum. Any
 * other row shows logo, name, update badge and a mark for the current book.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.tools.NetworkState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookrackAdapter extends BaseAdapter {
    
    private int columnCount = 0;
    
    private int screenWidth = 0;
    
    private Context context = null;
    
    /**
     * MID of the book that getView highlights with the mark image.
     */
    private int currentBookId = 0;
    
    private String manufacturer;
    private String model;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    
    public BookrackAdapter(Context context,
    		               int currentBookId,
    		               int columnCount,
    		               int screenWidth,
    		               ImageLoader imageLoader,
    		               DisplayImageOptions imageOptions) {
    	this.imageOptions = imageOptions;
    	this.imageLoader = imageLoader;
        this.context = context;
        this.currentBookId = currentBookId;
        this.columnCount = columnCount;
        this.screenWidth = screenWidth;
        // Read once here and matched in getView to pick the tablet cell size.
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL; 
    }
    
    @Override
    public int getCount() {
        // One more than the collection size, to hold the trailing cell; an empty collection still
        // shows that single cell.
        return NetworkState.collectionList.size()+1;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read NetworkState.collectionList by
        // position themselves.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressLint({ "InflateParams", "ViewHolder" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bookrack_gridview_item, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.bookrack_gridview_img);
            holder.mark = (ImageView) convertView.findViewById(R.id.bookrack_gridview_mark);
            holder.updateText = (TextView) convertView.findViewById(R.id.bookrack_gridview_update);
            holder.name = (TextView) convertView.findViewById(R.id.bookrack_gridview_bookname);
            holder.adText = (TextView) convertView.findViewById(R.id.bookrack_gridview_ad);
            convertView.setTag(holder);
            // The cell size is chosen only at inflate time; a recycled view keeps it.
            if (CommonUtils.matches(manufacturer, "Xiaomi") && CommonUtils.matches(model,"MI PAD")){
            	// On the matched tablet with a 1600 px width: width is 1600 / 4.5 = 355 px. Height
            	// is 1600 / 3.75 / 128 * 150 = 500 px. Both are truncated to int.
            	convertView.setLayoutParams(new AbsListView.LayoutParams((int)(screenWidth / 4.5), (int)(screenWidth / 3.75D / 128.0 * 150.0)));
            	holder.name.setTextSize(17);
            }else{
            	// Otherwise, for a 1080 px width the cell is 1080 * 126 / 480 = 283 px wide and
            	// 1080 * 168 / 480 = 378 px tall, plus the 25 dp offset.
            	convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 126 / 480, screenWidth * 168 / 480 + DensityUtils.dip2px(context, 25)));
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A position equal to the collection size is the trailing cell added by getCount.
        if (position == NetworkState.collectionList.size()) {
            holder.name.setVisibility(View.GONE);
            holder.updateText.setVisibility(View.GONE);
            holder.mark.setVisibility(View.GONE);
            holder.adText.setVisibility(View.GONE);
            String url = "";
            imageLoader.displayImage(url, holder.cover, imageOptions, null);
            holder.cover.setOnClickListener(new OpenTabClickListener(this));
        } else {
            CollectionBean bean = NetworkState.collectionList.get(position);
            holder.name.setVisibility(View.VISIBLE);
            // Clears a listener this view may still carry from being the trailing cell, so a book
            // cell does not open the search tab.
            holder.cover.setOnClickListener(null);
            holder.cover.setClickable(false);
            // Ad rows are told apart by an index inside adList and a zero MID; their ad data
            // travels in the bean's book fields.
            if(position < NetworkState.adList.size() && bean.MID == 0){
                holder.adText.setVisibility(View.VISIBLE);
                holder.mark.setVisibility(View.GONE);
                holder.updateText.setVisibility(View.GONE);
                if(!NetworkState.adList.isEmpty()){
                	holder.adText.setText(bean.AUTHOR);
                	imageLoader.displayImage(bean.updateNum, holder.cover, imageOptions, null);
                	holder.name.setText(bean.MNAME);
                }
            }else{
                // A blank logo URL leaves the cover view as it was.
                if (!TextUtils.isEmpty(bean.getLOGOURL())) {
                	imageLoader.displayImage(bean.getLOGOURL(), holder.cover, imageOptions, null);
                }
                if (currentBookId == bean.MID) {
                    holder.mark.setVisibility(View.VISIBLE);
                } else {
                    holder.mark.setVisibility(View.GONE);
                }
                // updateNum must hold an integer string here, since parseInt throws on null or
                // non-numeric text. The badge shows only for a positive count with FIRST equal to
                // 1.
                if (Integer.parseInt(bean.updateNum) > 0 && bean.FIRST == 1) {
                    holder.updateText.setVisibility(View.VISIBLE);
                    holder.updateText.setText(bean.updateNum);
                } else {
                    holder.updateText.setVisibility(View.GONE);
                }
    
                // The else branch clears a name left over from a recycled cell.
                if (bean.MNAME != null && !"".equals(bean.MNAME)) {
                    holder.name.setText(bean.MNAME);
                } else {
                    holder.name.setText("");
                }
                // Hides the ad label that a recycled ad cell may have shown.
                holder.adText.setVisibility(View.GONE);
            }
            
        }
        return convertView;
    }
    
   class ViewHolder {
        public TextView name;
        public ImageView cover;
        public ImageView mark;
        public TextView updateText;
        public TextView adText;
    }
}

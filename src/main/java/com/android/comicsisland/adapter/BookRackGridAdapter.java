/*
 * Fills a bookshelf grid from the static MyConstants.collectionList, one cell per collected comic
 * with a cover, a title, an update count and an optional marker. Nothing is copied: getCount and
 * getView read the shared list on each call, so changes to it show once the grid refreshes. Covers
 * load through the ImageLoader and DisplayImageOptions passed in. The marker appears only on the
 * comic whose MID equals mark.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.tools.MyConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookRackGridAdapter extends BaseAdapter{
	
	/**屏幕高度*/
	private int screen_H = 0;
	
	/**屏幕宽度*/
	private int screen_W = 0;
	
	private Context context = null;
	
	/**标记数字**/
	private int mark = 0;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public BookRackGridAdapter(Context context,int mark,int screen_H,int screen_W, ImageLoader imageLoader, DisplayImageOptions options){
		super();
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
		this.mark = mark;
		this.screen_H = screen_H;
		this.screen_W = screen_W;
		
	}

	@Override
	public int getCount() {
		return MyConstants.collectionList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned here; getView reads the cell data from collectionList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CollectionBean bean = MyConstants.collectionList.get(position);
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.bookrack_gridview_item, null);
				
				// The cell height keeps a 130:170 width-to-height ratio for a cell about
				// screen_W/3.69 wide. With screen_W 1080 the sum is 1080/3.69 = 292.68, then
				// /130*170 = 382.7, cast to 382. The height is set only on inflate, so recycled
				// cells keep it.
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int)((screen_W/3.69)/130*170));
				convertView.setLayoutParams(params);
				
				viewHolder.gridView_img = (ImageView) convertView.findViewById(R.id.bookrack_gridview_img);
				viewHolder.gridView_mark = (ImageView) convertView.findViewById(R.id.bookrack_gridview_mark);
				viewHolder.gridView_update = (TextView) convertView.findViewById(R.id.bookrack_gridview_update);
				viewHolder.gridView_bookName = (TextView) convertView.findViewById(R.id.bookrack_gridview_bookname);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(bean.getLOGOURL(), viewHolder.gridView_img,options);
			if(mark == bean.MID){
				viewHolder.gridView_mark.setVisibility(View.VISIBLE);
			}else{
				viewHolder.gridView_mark.setVisibility(View.GONE);
			}
			// updateNum is a numeric string, and parseInt throws NumberFormatException on null or
			// non-digits. A count of zero or less hides the badge, so a recycled cell never keeps
			// an old count.
			if(Integer.parseInt(bean.updateNum)>0){
				viewHolder.gridView_update.setVisibility(View.VISIBLE);
				viewHolder.gridView_update.setText(bean.updateNum);
			}else{
				viewHolder.gridView_update.setVisibility(View.GONE);
			}
			// A null or empty name is written as "", so a recycled cell never shows the previous
			// title.
			if(bean.MNAME == null ||"".equals(bean.MNAME)){
				viewHolder.gridView_bookName.setText("");
			}
			else{viewHolder.gridView_bookName.setText(bean.MNAME);}
		return convertView;
	}
	
	/**gridview圖片Holder*/
	class ViewHolder{
		private ImageView gridView_img = null;
		private ImageView gridView_mark = null;
		private TextView gridView_update = null;
		private TextView gridView_bookName = null;
	}

}

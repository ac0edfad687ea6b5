/*
 * Fills one horizontal shelf row of book cells for BookShopListAdapter. It keeps the list it was
 * given without copying, so the row's bean list and this adapter share one list, and setBooks
 * rewrites it in place. Every position but the last shows a cover loaded through ImageLoader, the
 * name, and a serial or completed tag. The last position always shows a "more" image, matching the
 * placeholder that addBooks appends, and a soft-reference cache spares reloading that image on
 * each bind.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookShopGridViewBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.widget.TipTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 书店适配器
 * 
 */
@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class BookShopGridAdapter extends BaseAdapter {
    private int screenWidth = 0;
    private Context context = null;
    private List<BookShopGridViewBean> books;
    
	private DrawableCache drawableCache;
	private ImageLoader imageLoader = null; //异步加载图片	
	private DisplayImageOptions displayOptions = null; //显示图片配置文件
	
	// Clears and refills the shared list; the caller still has to notify the adapter to redraw.
	public void setBooks(List<BookShopGridViewBean> book){
		books.clear();
		books.addAll(book);
	}

	public BookShopGridAdapter(Context context, int width, int height, ImageLoader imageLoader, DisplayImageOptions displayOptions,List<BookShopGridViewBean> books,GridView grv){
		this.screenWidth = width;
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		this.books = books;
		drawableCache = new DrawableCache();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		BookShopGridViewBean vo = books.get(i);
		BookShopGridViewHolder rgwViewHolder = null;
		if (v == null) {
			rgwViewHolder = new BookShopGridViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.bookshop_gridview_item, null);
			rgwViewHolder.coverImage = (ImageView) v.findViewById(R.id.bookrack_gridview_img);
			rgwViewHolder.nameText = (TextView) v.findViewById(R.id.book_name);
			rgwViewHolder.updateText = (TipTextView) v.findViewById(R.id.text_update);
			// Three cells share the width left after a 20 dp margin and a 36/480 share of the
			// screen; multiplying before dividing keeps integer precision. At width 480, with
			// dip2px(20) giving 30, (480 - 30 - 36) / 3 = 138.
			int cellWidth=(screenWidth - DensityUtils.dip2px(context, 20f) - screenWidth * 36 / 480)/3;
			// Height uses the same base as BookShopListAdapter's itemHeight but without its extra
			// 10: at width 480, (480 - 76) * 186 / 404 = 186, plus 30 gives 216.
			v.setLayoutParams(new AbsListView.LayoutParams(cellWidth, (screenWidth - screenWidth * 76 / 480) * 186 / 404 + DensityUtils.dip2px(context, 20f)));
			v.setTag(rgwViewHolder);
		} else {
			rgwViewHolder = (BookShopGridViewHolder) v.getTag();
		}
		
		// 最后一项显示“更多”
		if(i == books.size() - 1){
			rgwViewHolder.coverImage.setImageDrawable(drawableCache.getDrawable2(context, R.drawable.loading_more));
			rgwViewHolder.nameText.setText("");
			rgwViewHolder.updateText.setVisibility(View.GONE);
		}else{
			loadCover(rgwViewHolder.coverImage,vo.coverurl);
			rgwViewHolder.nameText.setText(vo.name);
			rgwViewHolder.updateText.setVisibility(View.VISIBLE);
			// 更新状态
			if (CommonUtils.isEqual(vo.progresstype, "1")) {// 连载
				rgwViewHolder.updateText.setColor(Color.parseColor("#D2002C"));// 更新
				rgwViewHolder.updateText.setText(vo.lastpartname);
			} else {// 完结
				rgwViewHolder.updateText.setColor(Color.parseColor("#23D1EA"));// 完结
				rgwViewHolder.updateText.setText("完 结");
			}
		}
		

		return v;
	}
	
	// Keeps drawables by resource id behind soft references, so the garbage collector may reclaim
	// them under memory pressure and getDrawable2 then loads them again.
	private class DrawableCache {
		@SuppressLint("UseSparseArrays")
		public HashMap<Integer, SoftReference<Drawable>> drawableMap = new HashMap<Integer, SoftReference<Drawable>>();

		public Drawable getDrawable2(Context context, int resId) {
			Drawable drawable = null;
			if (drawableMap.containsKey(resId)) {
				SoftReference sr = (SoftReference) drawableMap.get(resId);
				drawable = (Drawable) sr.get();
			}
			if (drawable == null) {
				// A missing or reclaimed id is loaded from resources and stored; later
				// requests read the stored reference.
				drawable = context.getResources().getDrawable(resId);
				SoftReference reference = new SoftReference(drawable);
				drawableMap.put(resId, reference);
			}
			return drawable;
		}
	}
	
	class BookShopGridViewHolder {
		public ImageView coverImage;//封面
		public TextView nameText;//名字 
		public TipTextView updateText;//更新
	}
	
	/**
	 * 加载书籍封面
	 */

	private void loadCover(ImageView coverIv, String url) {
		// The null listener means no completion callback; the loader puts the cover into the view
		// asynchronously.
		imageLoader.displayImage(url, coverIv, displayOptions, null);
	}

}

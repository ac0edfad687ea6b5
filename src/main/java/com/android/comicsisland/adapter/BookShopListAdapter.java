/*
 * Drives the book shop list, where each row is a vertical title beside a one-row GridView of
 * books. addBooks appends row beans and turns each row's bigbooksjson into a book list ending in a
 * placeholder, which BookShopGridAdapter draws as a "more" cell. getView sizes the grid and wires
 * the arrow, title and grid taps to listeners that call back into openTarget or read books and
 * context directly. openTarget maps a row's targetmethod code to a link, a subject list, a keyword
 * list or a book detail screen.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.BookShopBean;
import com.android.comicsisland.bean.BookShopGridViewBean;
import com.android.comicsisland.utils.DensityUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书店适配器
 * 
 */
@SuppressWarnings("deprecation")
public class BookShopListAdapter extends BaseAdapter{
	private int screenWidth = 0;
	private int screenHeight = 0;
	Context context;
	private ImageLoader imageLoader = null; //异步加载图片	
	private DisplayImageOptions displayOptions = null; //显示图片配置文件	
	List<BookShopBean> books = new ArrayList<BookShopBean>();
	private int itemWidth;
	private int itemHeight;
	private int spacing;
	private BookShopGridAdapter bookGridAdapter;
	/**
	 * Every row is parsed again, not only the new ones; each parse builds a fresh list from the
	 * JSON, so each row still ends with exactly one placeholder. A row whose JSON is empty or
	 * parses to nothing keeps its previous list, and callers must notify the adapter afterwards.
	 */
	public void addBooks(List<BookShopBean> book){
		books.addAll(book);
		// 解析每组书籍，并在末尾追加一个“更多”占位项
		for(int i=0;i<books.size();i++){
			List<BookShopGridViewBean> bosotGrdData = new ArrayList<BookShopGridViewBean>();
			if(!TextUtils.isEmpty(books.get(i).bigbooksjson)){
				Type listType = new BookListTypeToken(this).getType();
				bosotGrdData = new Gson().fromJson(books.get(i).bigbooksjson, listType);
				if (bosotGrdData != null && !bosotGrdData.isEmpty()){
					BookShopGridViewBean vog = new BookShopGridViewBean();
					vog.name = "111111";
					vog.coverurl = "http://img.example/book/4fm/yjglhd.jpg";
					bosotGrdData.add(vog);
					books.get(i).list=bosotGrdData;
				}
			}
		}
	}

	public BookShopListAdapter(Context context, int width, int height, ImageLoader imageLoader, DisplayImageOptions displayOptions){
		this.screenWidth = width;
		this.screenHeight = height;
		this.context = context;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		// Cell width is a third of the screen less a 20 dp margin and a 36/480 share; at width 480
		// with dip2px(20) = 30, (480 - 30 - 36) / 3 = 138.
		itemWidth=(screenWidth - DensityUtils.dip2px(context, 20f) - screenWidth * 36 / 480)/3;
		// At width 480 the first term is 404 * 186 / 404 = 186, so with dip2px(20) = 30 the height
		// is 186 + 30 + 10 = 226; spacing is then 12.
		itemHeight=(screenWidth - screenWidth * 76 / 480) * 186 / 404 + DensityUtils.dip2px(context, 20f)+10;
		spacing=screenWidth * 12 / 480;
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
	public View getView(final int p, View view, ViewGroup arg2) {
		final BookShopBean bo = books.get(p);
		BookShopListViewHolder bhViewHolder = null;
		if(view == null){
			bhViewHolder = new BookShopListViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bookshoplist_item, null);
			bhViewHolder.arrowView = (RelativeLayout) view.findViewById(R.id.list_arrow);
			bhViewHolder.titleView = (TextView) view.findViewById(R.id.list_title);
			// The title column is sized only when the row is inflated, to the grid height less 5
			// px.
			bhViewHolder.titleView.getLayoutParams().height=itemHeight-5;
			view.setTag(bhViewHolder);

		}else{
			bhViewHolder = (BookShopListViewHolder) view.getTag();
		}
		
		//箭头跳转
		bhViewHolder.arrowView.setOnClickListener(new ArrowClickListener(this, bo));
		//标题跳转
		bhViewHolder.titleView.setOnClickListener(new TitleClickListener(this, bo));
		
		// Rows with books get a fresh grid adapter over bo.list; the bookGridAdapter field keeps
		// only the most recently created one.
		if (bo.list != null && !bo.list.isEmpty()) {
			GridView grv = (GridView) view.findViewById(R.id.horizongridview);
			// The row index is kept on the grid so GridItemClickListener can find this row's bean.
			grv.setTag(p);
			// One column per book keeps all books in a single row; for example, 6 items with width
			// 138 and spacing 12 give (138 + 12) * 6 = 900 px.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((itemWidth + spacing) * bo.list.size(), itemHeight);
			grv.setLayoutParams(layoutParams);
			grv.setColumnWidth(itemWidth);
			grv.setHorizontalSpacing(spacing); // 水平间隔
			grv.setStretchMode(GridView.NO_STRETCH);
			grv.setNumColumns(bo.list.size());
			grv.setOnItemClickListener(new GridItemClickListener(this, bo));
			bookGridAdapter = new BookShopGridAdapter(context, screenWidth, screenHeight, imageLoader, displayOptions, bo.list,grv);
			grv.setAdapter(bookGridAdapter);			
		} else {
			// Clearing the tag, the listener and the adapter stops a recycled grid from showing or
			// opening the previous row's books.
			GridView grv = (GridView) view.findViewById(R.id.horizongridview);
			grv.setTag(null);
			grv.setOnItemClickListener(null);
			grv.setAdapter(null);
		}
		// 标题竖排显示
		String text="";
		// Puts each character on its own line so the title reads top to bottom; "ab" becomes
		// "a\nb\n".
		for(int i=0;i<bo.name.length();i++){
			text+=bo.name.charAt(i)+"\n";
		}
		bhViewHolder.titleView.setText(text);
		return view;
	}

	void openTarget(BookShopBean vo) {
		Intent intent;
		// targetmethod must be a decimal integer string or parseInt throws; codes other than 1 to
		// 4 do nothing.
		switch (Integer.parseInt(vo.targetmethod)) {
		// 打开链接
		case 1:
			// If no activity can open the link, the exception is caught and a toast is shown; the
			// analytics event is sent only after a successful start.
			try {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri url = Uri.parse(vo.targetargument);
				intent.setData(url);
				// NEW_TASK is set on each launch because context may be any Context, and starting
				// an activity from outside an activity needs it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				MobclickAgent.onEvent(context,"bookshop_click",context.getString(R.string.bookshop_umeng_out));
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.url_error), Toast.LENGTH_LONG).show();
			}
			break;
		// 专题列表
		case 2:
			intent = new Intent(context,ResultSearchActivity.class);
			intent.putExtra("type","1");
			intent.putExtra("tittle",vo.name);
			intent.putExtra("keyword",vo.targetargument);
			intent.putExtra("selector","subject");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MobclickAgent.onEvent(context,"bookshop_click",context.getString(R.string.bookshop_umeng_subject));
			break;
		// 关键字列表
		case 3:
			intent = new Intent(context,ResultSearchActivity.class);
			intent.putExtra("type","2");
			intent.putExtra("keyword",vo.targetargument);
			intent.putExtra("tittle",vo.name);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MobclickAgent.onEvent(context,"bookshop_click",context.getString(R.string.bookshop_umeng_special));
			break;
		// 书籍详情
		case 4:
			intent = new Intent(context,BookDetailActivity.class);
			intent.putExtra("bigBookId",vo.targetargument);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MobclickAgent.onEvent(context,"bookshop_click",context.getString(R.string.bookshop_umeng_book));
			break;
		}
	}
	class BookShopListViewHolder {
		public RelativeLayout arrowView;
		public TextView titleView;
	}

	
}

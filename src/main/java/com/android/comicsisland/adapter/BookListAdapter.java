/*
 * Feeds a list view with book entries. setBooks stores the list, and the count and item lookups
 * treat a missing list as empty. getView inflates or recycles a row, fills in the title, short
 * intro and follower count, and hands the cover URL to the image loader.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书籍列表adapter
 *
 */
public class BookListAdapter extends BaseAdapter {
	
	/**
	 * Null until setBooks is called; getView can rely on it being set, since getCount returns 0
	 * while it is null.
	 */
	private List<BookListBean.ZhuiShuBean> books;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	public BookListAdapter(DisplayImageOptions displayOptions, ImageLoader imageLoader) {
		this.displayOptions= displayOptions;
		this.imageLoader = imageLoader;
	}

	/**
	 * Keeps the caller's list by reference and doesn't redraw; call notifyDataSetChanged
	 * afterwards.
	 */
	public void setBooks(List<BookListBean.ZhuiShuBean> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books != null ? books.get(position)  : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final  BookViewHolder holder;
		// A null view means there is no recycled row, so the layout is inflated once and its child
		// views are cached in a holder tag.
		if (view == null) {
			holder = new BookViewHolder();
			view = View.inflate(parent.getContext(), R.layout.comic_booklist_item,null);
			holder.cover = (ImageView) view.findViewById(R.id.cover);
			holder.bookName = (TextView) view.findViewById(R.id.bookName);
			holder.bookAuthor = (TextView) view.findViewById(R.id.bookAuthor);
			holder.clickCount = (TextView) view.findViewById(R.id.clickCount);	
			view.setTag(holder);
		} else {
			holder = (BookViewHolder) view.getTag(); // 获取该view下隐藏的的viewholder对象
		}
		
		holder.bookName.setText(books.get(position).title);
		holder.bookAuthor.setText(books.get(position).shortIntro);
		holder.clickCount.setText(books.get(position).latelyFollower);
		
		// The loader fills in the cover asynchronously using the shared options; no listener is
		// passed.
		imageLoader.displayImage(books.get(position).cover, holder.cover, displayOptions, null);
		
		return view;
	}

	class BookViewHolder {
		public ImageView cover;
		public TextView bookName;
		public TextView bookAuthor;
		public TextView clickCount;
	}
}

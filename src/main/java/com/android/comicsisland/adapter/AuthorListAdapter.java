/*
 * Feeds author rows to a list view from the adapter's own copy of the author list. setAuthors and
 * clear change only that list, so the caller must call notifyDataSetChanged afterwards for the
 * view to refresh. getView inflates a row once, keeps its child views in an AuthorViewHolder
 * stored as the view's tag, then fills in the name, the hot badge and the book count for the
 * position.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CgyAuthorModel;
import com.android.comicsisland.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AuthorListAdapter extends BaseAdapter {
	private ArrayList<CgyAuthorModel> authors = new ArrayList<CgyAuthorModel>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * Manufacturer and model are read once in the constructor and compared in getView to give one
	 * device model a fixed row height.
	 */
	private String manufacturer = "";//获取手机厂商类型
	private String model = "";//获取手机型号
	private Context context = null; //上下文角

	@SuppressWarnings("deprecation")
	public AuthorListAdapter(Context c, DisplayImageOptions displayOptions, ImageLoader imageLoader){
		inflater = LayoutInflater.from(c);
		this.displayOptions = displayOptions;
		this.imageLoader = imageLoader;
		this.context = c;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
	}

	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list do
	 * not reach the adapter.
	 */
	public void setAuthors(ArrayList<CgyAuthorModel> authors){
		this.authors.clear();
		this.authors.addAll(authors);
	}

	public void clear() {
		authors.clear();
	}

	@Override
	public int getCount() {
		return authors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position at or past the end; a negative position
		// still reaches get and throws.
		return position >= getCount() ? null : authors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorViewHolder holder = new AuthorViewHolder();
		// A recycled view without a tag is inflated again, since the tag holder is the only way to
		// reach its child views.
		if (convertView == null || convertView.getTag()==null) {
			convertView = inflater.inflate(R.layout.cgy_authorlist, null);
			// 小米平板固定行高
			if(CommonUtils.isEqual(manufacturer,"Xiaomi") && CommonUtils.isEqual(model, "MI PAD")){				
				// The height of 100 is in pixels, since AbsListView.LayoutParams takes raw pixel
				// sizes.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
			}
			holder.coverImage = (ImageView) convertView.findViewById(R.id.lv_ivItem);
			holder.nameText = (TextView) convertView.findViewById(R.id.lv_authorName);
			holder.hotIcon = (ImageView) convertView.findViewById(R.id.lv_ivHotItem);
			holder.totalBooksText = (TextView) convertView.findViewById(R.id.lv_TotalBooks);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.lv_arrowItem);
			convertView.setTag(holder);
		} else {
			holder = (AuthorViewHolder) convertView.getTag();
		}

		CgyAuthorModel author = authors.get(position);

		holder.nameText.setText(author.name);
		// Both branches set visibility because a recycled row may still show the badge from an
		// earlier author.
		if (author.ishot == 1) {
			holder.hotIcon.setVisibility(View.VISIBLE);
		} else{
			holder.hotIcon.setVisibility(View.GONE);
		}
		// The totalbook string resource is a format pattern that receives totalbigbook as its
		// argument.
		holder.totalBooksText.setText(String.format(context.getResources().getString(R.string.totalbook), author.totalbigbook));
		holder.authorName = author.name;
		holder.sortName = author.name;

		return convertView;
	}


	public class AuthorViewHolder {
		public ImageView coverImage;// 图片
		public TextView nameText;// 名字
		public ImageView hotIcon;// 热
		public TextView totalBooksText;// 总书籍
		public ImageView arrowIcon; // 右箭头
		public String authorName;// 名字
		public String sortName;
	}
}

/*
 * Item type for one recommendation list row. It inflates layout_recommend_typeview1 into a
 * Viewholder and binds an RmTypeData1 to it: it shows or hides the more view, loads or clears the
 * icon, and tags the click area.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmTypeData1;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType1 extends RmListBasicType<RmTypeData1, RmListType1.Viewholder> {

	@Override
	public int getType(RmTypeData1 t) {
		// Returns 100 for every item, whatever its data.
		return 100;
	}

	@Override
	public BaseViewHolder buildHolder(ViewGroup parent) {
		// Inflates with attachToRoot set to false, so the row gets the parent's layout params
		// without being added to the parent yet.
		return new RmListType1.Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview1, parent, false));
	}

	@Override
	public void bindDataToHolder(Viewholder holder, RmTypeData1 d, int postion) {
		// INVISIBLE rather than GONE keeps the space of the more view, so the row layout does not
		// shift.
		holder.more.setVisibility(d.isShowMore() ? View.VISIBLE : View.INVISIBLE);
		// An empty URL skips loading and clears the icon, so a reused row shows no other section's icon.
		if(!TextUtils.isEmpty(d.getIconUrl())) {
			ImageLoader.getInstance().displayImage(d.getIconUrl(), holder.icon, (DisplayImageOptions) null);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
		}

		//icon 点击事件
		if(d.isShowMore())
		holder.type1ClickView.setTag(postion);
		else{
			// Without the more view, the click area carries the fixed tag 1000 instead of the row
			// position it gets when more is shown.
			holder.type1ClickView.setTag(1000);
		}
	}

	public static class Viewholder extends BaseViewHolder {
		View more;
		ImageView icon;
		LinearLayout type1ClickView;
		public Viewholder(View itemView) {
			// Sets up the holder with no click or long-click listeners.
			this(itemView, null, null);
		}
		
		public Viewholder(View itemView, BaseViewHolder.OnItemClickListener mItemClickListener,
					BaseViewHolder.OnItemLongClickListener mItemLongClickListener) {
			super(itemView, mItemClickListener, mItemLongClickListener);
			// Views are looked up once here, so binding does not search the view hierarchy again.
			more = itemView.findViewById(R.id.rmTypeView1_more);
			icon = (ImageView)itemView.findViewById(R.id.rmTypeView1_icon);
			type1ClickView = (LinearLayout) itemView.findViewById(R.id.type1_click_view);
		}
	}
}

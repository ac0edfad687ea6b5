/*
 * Abstract base for list item types whose data extends IndexTopicBean. It only stores two image
 * display option sets, which callers set through the two setters.
 */
package com.android.comicsisland.bean;

import com.quadelia.hfrecyleviewlib.ItemViewType;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class RmListBasicType<T extends IndexTopicBean, VH extends BaseViewHolder> extends ItemViewType<T, VH> {
	protected DisplayImageOptions mChangeImgLoadOptions;
	
	DisplayImageOptions imageOptions;
	
	public void setImageOptions(DisplayImageOptions options) {
		this.imageOptions = options;
	}
	
	public void setChangeImageOptions(DisplayImageOptions options) {
		this.mChangeImgLoadOptions = options;
	}
}

/*
 * Gives each grid position its column span: headers, footers and a fixed set of item view types
 * take the whole row, while every other item takes one column.
 */
package com.android.comicsisland.widget;

import android.support.v7.widget.GridLayoutManager;

import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;

/** 控制HFReclview多layoutmanager 的跨度 */
public class HFGridMuiltTypeSpanSizeLookup extends
		GridLayoutManager.SpanSizeLookup {

	private HFRecyclerAdapter adapter;
	private GridLayoutManager layoutManager;

	@Override
	public int getSpanSize(int position) {
		// Until both setters have been called every position spans one column.
		if (layoutManager == null || adapter == null) {
			return 1;
		}
		if (adapter.isHeaderOrFooter(position)) {
			return layoutManager.getSpanCount();
		} else {
			int itemType = adapter.getItemViewType(position);
			// View types 100 to 111 except 103, plus 200, span the full row; the span count is
			// read on every call, so a changed column count is followed.
			switch (itemType) {
			case 100:
				return layoutManager.getSpanCount();
			case 101:
				return layoutManager.getSpanCount();
			case 102:
				return layoutManager.getSpanCount();
			case 104:
				return layoutManager.getSpanCount();
			case 105:
				return layoutManager.getSpanCount();
			case 106:
				return layoutManager.getSpanCount();
			case 107:
				return layoutManager.getSpanCount();
			case 108:
				return layoutManager.getSpanCount();
			case 109:
				return layoutManager.getSpanCount();
			case 110:
				return layoutManager.getSpanCount();
			case 111:
				return layoutManager.getSpanCount();
			case 200:
				return layoutManager.getSpanCount();
			default: // item普通Item
				return 1;
			}
		}
	}

	public void setLayoutManager(GridLayoutManager l) {
		layoutManager = l;
	}

	public HFRecyclerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(HFRecyclerAdapter pAdapter) {
		this.adapter = pAdapter;
	}

}

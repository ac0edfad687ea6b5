/*
 * A grid adapter that builds each cell in code as a centred one-line TextView, with no layout
 * file. A recycled cell keeps its setup and only gets new text.
 */
package com.android.comicsisland.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The grid of text faces to put into a post: one cell per face.
 */
public class FaceGridAdapter extends BaseAdapter {
	private final String[] faces;

	public FaceGridAdapter(String[] faces) {
		this.faces = faces;
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid instead of throwing.
		return faces == null ? 0 : faces.length;
	}

	@Override
	public Object getItem(int position) {
		return faces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every cell this grid hands out is a TextView made below.
		TextView faceView = (TextView) convertView;
		if (faceView == null) {
			faceView = new TextView(parent.getContext());
			// 40dp converted to pixels and truncated: density 2.0 gives 80px and density 1.5 gives
			// 60px.
			int height = (int) (40 * parent.getResources().getDisplayMetrics().density);
			faceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			faceView.setGravity(Gravity.CENTER);
			faceView.setSingleLine(true);
		}
		faceView.setText(faces[position]);
		return faceView;
	}
}

/*
 * A ListView adapter over contacts that the caller supplies already grouped by sortletters.
 * getView puts each name in text2, and puts the group letter in text1 only on the first row of its
 * group, which getPositionForSection finds. The same lookup lets an index bar jump to a letter's
 * first row. addList appends and refreshes at once.
 */
package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.bean.SelectContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts to pick from, each under its letter; the letter is shown above the first contact of its group.
 */
public class ContactAdapter extends BaseAdapter {
	private final List<SelectContactBean> contacts = new ArrayList<SelectContactBean>();
	private final DisplayImageOptions options;
	private final ImageLoader imageLoader;

	public ContactAdapter(DisplayImageOptions options, ImageLoader imageLoader) {
		this.options = options;
		this.imageLoader = imageLoader;
	}

	public void addList(List<SelectContactBean> list) {
		// Contacts are appended as given and not sorted here, so each letter heads one group only
		// if the caller passes them in letter order.
		contacts.addAll(list);
		notifyDataSetChanged();
	}

	/** The first position of the group under the given letter, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < contacts.size(); i++) {
			// section is compared as a char code: for letter 'B' the caller passes 66, matched
			// against the upper-cased first character of sortletters. An empty sortletters makes
			// charAt(0) throw.
			if (contacts.get(i).sortletters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SelectContactBean contact = contacts.get(position);
		TextView letterView = (TextView) convertView.findViewById(android.R.id.text1);
		// With contacts A1, A2, B1 at positions 0 to 2: for A2 the lookup returns 0, not 1, so its
		// letter view is GONE, and for B1 it returns 2, so "B" shows. The scan is linear, so each
		// bind costs up to the list's length.
		boolean firstOfGroup = position == getPositionForSection(contact.sortletters.toUpperCase().charAt(0));
		letterView.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
		letterView.setText(contact.sortletters);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(contact.name);
		return convertView;
	}
}

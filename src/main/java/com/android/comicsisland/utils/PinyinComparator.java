package com.android.comicsisland.utils;

import com.android.comicsisland.bean.SelectContactBean;

import java.util.Comparator;

/**
 * Orders contacts by the letter they are sorted under; those under "#" come last.
 */
public class PinyinComparator implements Comparator<SelectContactBean> {

	@Override
	public int compare(SelectContactBean first, SelectContactBean second) {
		if ("#".equals(first.sortletters) != "#".equals(second.sortletters)) {
			return "#".equals(first.sortletters) ? 1 : -1;
		}
		return first.sortletters.compareTo(second.sortletters);
	}
}

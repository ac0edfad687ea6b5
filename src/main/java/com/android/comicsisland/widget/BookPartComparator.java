/*
 * Orders chapter beans by the integer parsed from each partnumber, in a direction fixed at
 * construction.
 */
package com.android.comicsisland.widget;

import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.utils.NumberUtils;

import java.util.Comparator;

/**
 * 
 * @title BookPartComparator
 * @package com.android.comicsisland.widget
 * @description 漫画排序
 */
public class BookPartComparator implements Comparator<MhdPartBean> {
	
	private boolean isDesc = false;
	
	public BookPartComparator(boolean isDesc) {
		this.isDesc = isDesc;
	}

	@Override
	public int compare(MhdPartBean lhs, MhdPartBean rhs) {
		int leftSectionNumber = NumberUtils.parseInt(lhs.partnumber);
		int rightSectionNumber = NumberUtils.parseInt(rhs.partnumber);
		int result = 0;
		// When the flag is true the larger number compares greater, giving ascending order: parts
		// 3 and 5 yield -1, so 3 comes first.
		if (isDesc) {
			//升序
			if (leftSectionNumber == rightSectionNumber) {
				result = 0;
			}
			else {
				result = leftSectionNumber > rightSectionNumber ? 1 : -1;
			}
		}
		else {
			//降序
			if (leftSectionNumber == rightSectionNumber) {
				result = 0;
			}
			else {
				// With the flag false the sign flips: parts 3 and 5 yield 1, so 5 comes first;
				// equal numbers give 0 in both branches.
				result = leftSectionNumber < rightSectionNumber ? 1 : -1;
			}
		}
		return result;
	}

}

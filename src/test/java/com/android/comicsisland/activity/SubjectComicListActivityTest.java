package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.comicsisland.bean.VisitBookModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubjectComicListActivityTest extends ShopServerTestBase {

	@Test
	public void theSpecialsComicsListMostReadFirst() throws Exception {
		Intent intent = new Intent().putExtra("keyword", "1").putExtra("tittle", "热门推荐");
		SubjectComicListActivity activity = Robolectric.buildActivity(SubjectComicListActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.themeComicList_viewPager);
		// the pager lays out its pages only once the answer has come and its state view shows it
		waitUntil(() -> {
			if (pager.getChildCount() == 0) {
				return false;
			}
			ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.search_result_list);
			return list != null && list.getAdapter().getCount() == 3;
		});

		ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.search_result_list);
		// album 1 holds comics 101, 102 and 103; the first page is the recommended one, best rated first
		assertEquals("海岛冒险", ((VisitBookModel) list.getAdapter().getItem(0)).bigbook_name);
		// the finished page lists only the album's finished comic
		final ListView finished = (ListView) pager.getChildAt(2).findViewById(R.id.search_result_list);
		waitUntil(() -> finished.getAdapter().getCount() == 1);
		assertEquals("星光餐厅", ((VisitBookModel) finished.getAdapter().getItem(0)).bigbook_name);
	}
}

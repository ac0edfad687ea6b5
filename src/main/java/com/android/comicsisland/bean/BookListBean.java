package com.android.comicsisland.bean;

import java.util.List;

/**
 * A book list answer: ok tells whether it succeeded, books holds the books.
 */
public class BookListBean {
	public boolean ok;
	public List<ZhuiShuBean> books;

	public static class ZhuiShuBean {
		public String _id;
		public String title;
		public String shortIntro;
		public String latelyFollower;
		public String cover;
	}
}

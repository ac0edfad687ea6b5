package com.android.comicsisland.bean;

import java.util.List;

public class MhdBookTocBean {


	/**
	 * code : 0
	 * info : {"_id":"5b9367f3f8968f0f6ef40e72","updated":"2018-09-10 17:29:04","lastChapter":"165秘密·1","totalpart":165,"bookPartList":[{"link":"1536651201/5b97e6076b380e1bcd332fae_0.jpg","key":"5b97e6076b380e1bcd332fae","name":"序章 谁也不可以惹我家[3]","partcoverurl":"1536651201/5b97e6076b380e1bcd332fae_0.jpg","monthtype":0,"islimited":"0","created":"2018-09-17 16:40:48","status":1,"currentprice":0,"totalpage":47,"buy":1,"partnumber":1,"partsize":"103000","sourceprice":200}]}
	 */

	public int code;
	/**
	 * Field names match the JSON keys in the sample above.
	 */
	public InfoBean info;

	public static class InfoBean {
		/**
		 * _id : 5b9367f3f8968f0f6ef40e72
		 * updated : 2018-09-10 17:29:04
		 * lastChapter : 165秘密·1
		 * totalpart : 165
		 * bookPartList : [{"link":"1536651201/5b97e6076b380e1bcd332fae_0.jpg","key":"5b97e6076b380e1bcd332fae","name":"序章 谁也不可以惹我家[3]","partcoverurl":"1536651201/5b97e6076b380e1bcd332fae_0.jpg","monthtype":0,"islimited":"0","created":"2018-09-17 16:40:48","status":1,"currentprice":0,"totalpage":47,"buy":1,"partnumber":1,"partsize":"103000","sourceprice":200}]
		 */

		public String _id;
		public String updated;
		public String lastChapter;
		/**
		 * totalpart is an int here, e.g. 165 in the sample, unlike the string totalpart in
		 * BookPartBean.
		 */
		public int totalpart;
		public List<BookPartListBean> bookPartList;

		/**
		 * Fields must keep the JSON key names shown in the sample for mapping.
		 */
		public static class BookPartListBean {
			/**
			 * link : 1536651201/5b97e6076b380e1bcd332fae_0.jpg
			 * key : 5b97e6076b380e1bcd332fae
			 * name : 序章 谁也不可以惹我家[3]
			 * partcoverurl : 1536651201/5b97e6076b380e1bcd332fae_0.jpg
			 * monthtype : 0
			 * islimited : 0
			 * created : 2018-09-17 16:40:48
			 * status : 1
			 * currentprice : 0
			 * totalpage : 47
			 * buy : 1
			 * partnumber : 1
			 * partsize : 103000
			 * sourceprice : 200
			 */

			public String link;
			public String key;
			public String name;
			public String partcoverurl;
			public int monthtype;//月票限免 0-否；1-是
			public int islimited;//是否限免 0-否；1-是
			public String created;
			public int status;
			/**
			 * Prices are ints, e.g. the sample has currentprice 0 and sourceprice 200.
			 */
			public int currentprice;
			public int totalpage;
			public int buy;
			public int partnumber;
			/**
			 * partsize arrives quoted in the sample, e.g. "103000", so it stays a String while the
			 * other counts are ints.
			 */
			public String partsize;
			public int sourceprice;
		}
	}
}

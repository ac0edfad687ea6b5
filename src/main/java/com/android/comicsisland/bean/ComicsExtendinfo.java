package com.android.comicsisland.bean;

import java.util.List;

/**
 * Only the list inside extendinfo is mapped; cnt has no field.
 */
public class ComicsExtendinfo {

	/*   "extendinfo": {
            "cnt": 5,
            "list": [{
                "clickrate": 1177,
                "name": "明明阿拉是神级的[14]",
                "bookid": 14,
                "bigbookid": 100224,
                "store_bookid": 10002036
            }, {
                "clickrate": 662,
                "name": "明明阿拉是神级的[4]",
                "bookid": 4,
                "bigbookid": 100224,
                "store_bookid": 10002036
            },......
        ]
    }*/
	
	public List<ExtendInfoBean> list;

	/**
	 * The sample sends clickrate and ids as numbers; they are held here as strings.
	 */
	public static class ExtendInfoBean {
		public String clickrate;
		public String name;
		public String bookid;
		public String bigbookid;
		public String store_bookid;
	}
}

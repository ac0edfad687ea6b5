/*
 * Holds one search entry as public text fields; two entries count as equal when their ids match.
 */
package com.android.comicsisland.bean;

public class HistorySearchBean {
	public String id;
	public String keyword;
	public String keytype;//0为名称，1为关键字，2为全部
	public String searchtime;
	public String bigbookview;
	public String name;
	public String author;
	public String updatedate;
	public String progresstype;
	public String gradescore;
	public String key_name;
	public String subject_name;
	public String coverurl;
	public String isbook;//0 专辑,1 书籍
	public String partnumber;
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof HistorySearchBean) {
			HistorySearchBean temp = (HistorySearchBean) o;
			// When this id is non-null, only the ids are compared, so two beans with id "7" are
			// equal even if their keywords differ. A null id falls back to identity.
			if(this.id != null) {
				return id.equals(temp.id);
			}
		}
		return super.equals(o);
	}
}

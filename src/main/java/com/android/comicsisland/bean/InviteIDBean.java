package com.android.comicsisland.bean;

/**
 * Answer to the invite-id request: the springboard query and the document naming the promoter.
 */
public class InviteIDBean {
	private int code;
	private String query;
	private Doc doc;

	public boolean isOk() {
		return code == 200;
	}

	public String getQuery() {
		return query;
	}

	public Doc getDoc() {
		return doc;
	}

	public static class Doc {
		private String promoter;

		public String getPromoter() {
			return promoter;
		}
	}
}

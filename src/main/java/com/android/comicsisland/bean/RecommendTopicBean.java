package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A topic offered to pick from, or one set on top of a user's page.
 */
public class RecommendTopicBean implements Serializable {
	public String content;
	public String id;
	public boolean isTop;

	public RecommendTopicBean() {
	}

	public RecommendTopicBean(String id, String content) {
		this.id = id;
		this.content = content;
	}

	public RecommendTopicBean(String id, String content, boolean isTop) {
		this(id, content);
		this.isTop = isTop;
	}
}

package com.android.comicsisland.listener;

/**
 * The choices of a post's share and operation sheet (ShareOperationAdapter). The sheets name some
 * choices in two ways; each pair of names stands for one choice, and a screen overrides one of them.
 */
public interface WeiboActionListener {

	default void onShareClick(String platformName) {
		onPlatformSelected(platformName);
	}

	default void onPlatformSelected(String platformName) {
		onShareClick(platformName);
	}

	void onRepostClick();

	void onCollectClick();

	default void onStickClick() {
		onTopClick();
	}

	default void onTopClick() {
		onStickClick();
	}

	default void onReportClick() {
		onReplyClick();
	}

	default void onReplyClick() {
		onReportClick();
	}

	void onDeleteClick();

	default void onRemoveTopicClick() {
		onTopicRemoveClick();
	}

	default void onTopicRemoveClick() {
		onRemoveTopicClick();
	}

	void onTopicTopClick();
}

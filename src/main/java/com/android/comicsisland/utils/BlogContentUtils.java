package com.android.comicsisland.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a post as the community lists show it: the @users, #topics#, 《book titles》 and links in
 * it are coloured.
 */
public class BlogContentUtils {
	private static final int HIGHLIGHT = Color.parseColor("#639dbb");
	private static final Pattern BOOK_TITLE = Pattern.compile("《(.*?)》");
	private static final Pattern LINK = Pattern.compile("https?://[\\w./?=&%#:~+-]+");

	/** The 《book titles》 in a text, each with where it begins and its length. */
	public static ArrayList<ExtendInfoBean> parseExtendInfo(String text) {
		ArrayList<ExtendInfoBean> titles = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(text)) {
			Matcher matcher = BOOK_TITLE.matcher(text);
			while (matcher.find()) {
				ExtendInfoBean title = new ExtendInfoBean();
				title.Index = String.valueOf(matcher.start());
				title.Length = String.valueOf(matcher.group().length());
				title.name = matcher.group();
				titles.add(title);
			}
		}
		return titles;
	}

	/** The web links in a text. */
	public static ArrayList<String> extractLinks(String text) {
		ArrayList<String> links = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			Matcher matcher = LINK.matcher(text);
			while (matcher.find()) {
				links.add(matcher.group());
			}
		}
		return links;
	}

	/** A post's text with its @users, topics, book titles and links (each list may be null) coloured. */
	public static SpannableString contentSpan(String content, List<AtBean> ats, List<TopicBean> topics,
			List<ExtendInfoBean> titles, List<String> links) {
		SpannableString text = new SpannableString(content == null ? "" : content);
		if (ats != null) {
			for (AtBean at : ats) {
				highlight(text, NumberUtils.parseInt(at.beginindex, -1), NumberUtils.parseInt(at.length, -1));
			}
		}
		if (topics != null) {
			for (TopicBean topic : topics) {
				highlight(text, NumberUtils.parseInt(topic.beginindex, -1), NumberUtils.parseInt(topic.length, -1));
			}
		}
		if (titles != null) {
			for (ExtendInfoBean title : titles) {
				highlight(text, NumberUtils.parseInt(title.Index, -1), NumberUtils.parseInt(title.Length, -1));
			}
		}
		if (links != null) {
			for (String link : links) {
				highlight(text, text.toString().indexOf(link), link.length());
			}
		}
		return text;
	}

	/** A repost's text "@name:content" with the "@name" (atLength characters after the @) coloured. */
	public static SpannableString atSpan(String content, int atLength, String userId) {
		SpannableString text = new SpannableString(content);
		highlight(text, 0, atLength + 1);
		return text;
	}

	private static void highlight(SpannableString text, int start, int length) {
		if (start >= 0 && length > 0 && start + length <= text.length()) {
			text.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}

package com.android.comicsisland.utils;

import java.nio.charset.Charset;

/**
 * Turns a name into the letters it is sorted by: Latin letters stay, and each Chinese character gives the
 * initial of its pinyin, found from its GB2312 code (that table orders level-1 characters by pinyin).
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();
	/** the first GB2312 code of each pinyin initial, in the order of INITIALS */
	private static final int[] SECTION_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1,
			0xD7FA };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
			'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	public String getPinyin(String text) {
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x80) {
				letters.append(c);
				continue;
			}
			letters.append(initialOf(c));
		}
		return letters.toString();
	}

	private char initialOf(char c) {
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (bytes.length < 2) {
			return c;
		}
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
				return INITIALS[i];
			}
		}
		return c;
	}
}

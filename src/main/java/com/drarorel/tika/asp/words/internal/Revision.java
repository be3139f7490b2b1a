package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供解码 XML 名称的工具，以及容格式过的字符以保持兼容性。
 */
public final class Revision {
	// 一个 Map，它包含已解码过的字符串。
	private static Map cache = new HashMap();

	// 讲可能包含已被转义字符的字符串解码，结果会被缓存。
	public static synchronized String decode(String value) {
		String result;
		// A null result cannot be told apart from a cache miss, so such input is decoded again on
		// every call.
		if ((result = (String) cache.get(value)) == null) {
			result = decodeUncached(value);
			cache.put(value, result);
		}
		return result;
	}

	static {
		new HashMap();
	}

	/**
	 * 讲可能包含已被转义字符的字符串解码。
	 * 转义字符的形式为(_XYYYY_)，其中 YYYY 是字符的十六进制代码。
	 * 此函数只会解码转义字符(_XYYYY_)，形式无效的下标标记将会被照样保留。
	 */
	// 指定要解码的字符串。
	// 零长度或 null 字符串原样返回。
	// 返回值：
	// 解码字符串。
	public static String decodeUncached(String text) {
		if ((text == null) || (text.length() == 0)) {
			return text;
		}
		int index;
		if ((index = text.indexOf('_')) == -1) {
			return text;
		}

		// An escape needs seven characters from the underscore on, as in "a_x0041_b", which
		// becomes "aAb". Shorter tails are returned unchanged.
		if (index + 6 < text.length()) {
			if (((text.charAt(index + 1) == 'X') || (text.charAt(index + 1) == 'x')) && (text.charAt(index + 6) == '_')) {
				// 删除前(下标前)的字符串
				return text.substring(0, index) + decodeEscape(text.substring(index + 1));
			}
		} else {
			return text;
		}

		// The first character is kept and the rest is scanned again, so an underscore that does
		// not start an escape passes through literally.
		return text.charAt(0) + decodeUncached(text.substring(1));
	}

	/**
	 * 将单个转义字符解码。
	 * 如果转义字符(_XYYYY_)的形式无效，则将它作为字面意思来逐字照搬。
	 * 例如，(_XYYY_)将会按其本性保留。
	 */
	private static String decodeEscape(String str) {
		if ((str == null) || (str.length() < 6)) {
			return str;
		}
		char localChar;
		try {
			// 获取字符编码：_XYYYY_
			localChar = (char) Integer.parseInt(str.substring(1, 5), 16);
		} catch (Exception localException) {
			// On bad hex the underscore and the leading X are kept and decoding continues after them.
			return "_" + str.charAt(0) + decodeUncached(str.substring(1));
		}

		if (str.length() == 6) {
			return String.valueOf(localChar);
		}

		// str.substring(6) skips the closing underscore at index 5. For example, "X0041_rest"
		// becomes "A" followed by the decoded "rest".
		return localChar + decodeUncached(str.substring(6));
	}
}

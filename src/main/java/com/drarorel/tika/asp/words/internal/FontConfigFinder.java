/*
 * Asks fc-match for fonts matching a face name, style and optional weight and charset, then reads
 * the quoted family names from its output. findFont returns the first of those names that the
 * locator resolves. Non-empty lists are cached by face name until resetCache is called.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.HashMap;

public final class FontConfigFinder
{
	private HashMap<String, String[]> cache = new HashMap<String, String[]>();

	public final boolean isFontConfigAvailable() {
		String[] array;
		// Probes with Arial and style 0; a hit also fills the cache for that name.
		return (array = this.queryFontFiles("Arial", 0, null)) != null && array.length > 0;
	}

	public final void resetCache() {
		cache.clear();
	}

	public final FontFile findFont(String faceName, int style, FontRequest request, FontLocator locator) {
		String[] fontFiles;
		if ((fontFiles = this.queryFontFiles(faceName, style, request)) == null) {
			return null;
		}
		for (String s : fontFiles) {
			FontFile fontFile;
			if ((fontFile = locator.findFont(s, style)) != null) {
				return fontFile;
			}
		}
		return null;
	}

	private String[] queryFontFiles(String faceName, int style, FontRequest data) {
		if (!StringUtil2.isNotEmpty(faceName)) {
			return null;
		}
		if (cache.containsKey(faceName)) {
			return cache.get(faceName);
		}
		String s = buildPattern(faceName, style, data);
		String[] array = new String[] { "fc-match", "-s", s };
		FontConfigResult fontConfigResult;
		// Output without any colon counts as no result and is not cached.
		if ((fontConfigResult = Platform.getFontConfig(array)).isAvailable() && fontConfigResult.getOutput() != null && fontConfigResult.getOutput().contains(":")) {
			String[] array2;
			if ((array2 = parseFileList(fontConfigResult.getOutput())).length == 0) {
				return null;
			}
			NodeUtils.putEntry(cache, faceName, array2);
			return array2;
		}
		return null;
	}

	private static String[] parseFileList(String input) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>();
		for (String s : MessageFormatter.split(input, '\n')) {
			String[] array2;
			// For a line such as a.ttf: "Sans" "Regular", the first field ends in .ttf and the
			// trimmed rest gives Sans; lines for other file types are skipped.
			if ((array2 = MessageFormatter.split(s, ':'))[0].endsWith(".ttf")) {
				sb.setLength(0);
				String quoted;
				if (!MessageFormatter.isNullOrEmpty(quoted = readQuoted(sb, MessageFormatter.trim(array2[1])))) {
					NodeUtils.addItem(list, quoted);
				}
			}
		}
		return list.toArray(new String[0]);
	}

	private static String readQuoted(StringBuilder sb, String s) {
		// Starts at index 1 to step over the opening quote, and stops at the next quote.
		for (int i = 1; i < s.length(); ++i) {
			char char1;
			if ((char1 = s.charAt(i)) == '\"') {
				break;
			}
			sb.append(char1);
		}
		return sb.toString();
	}

	private static String buildPattern(String faceName, int style, FontRequest data) {
		StringBuilder sb = new StringBuilder();
		NodeUtils.appendText(sb, faceName);
		// Builds, for example, Arial:style=0:weight=700:charset=1; weight is left out when the
		// flags are 0, and charset when it is 0 or -1.
		NodeUtils.appendObject(NodeUtils.appendText(sb, ":style="), (Object)style);
		if (data != null) {
			if (data.getFlags() != 0) {
				NodeUtils.appendText(sb, ":weight=").append(data.getFlags());
			}
			if (data.getCharset() != -1 && data.getCharset() != 0) {
				NodeUtils.appendText(sb, ":charset=").append(data.getCharset());
			}
		}
		return sb.toString();
	}
}

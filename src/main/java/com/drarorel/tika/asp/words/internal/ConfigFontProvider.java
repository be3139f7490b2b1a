/*
 * Lists the font files that NodeUtils.listFontFiles finds for path s, with b passed through, and
 * wraps each name in a FontFile3 in sorted order. Any exception, or a path that
 * StringUtil2.isNotEmpty rejects, gives an empty list.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ConfigFontProvider extends BaseFontSource
{
	@Override
	public final Iterable<FontFile2> getFontDataInternal() {
		return loadFonts(null, false);
	}

	public static Iterable<FontFile2> loadFonts(final String s, final boolean b) {
		try {
			if (!StringUtil2.isNotEmpty(s)) {
				return new ArrayList<FontFile2>();
			}
			final List<String> listFontFiles = NodeUtils.listFontFiles(s, b);
			// With CASE_INSENSITIVE_ORDER, b.ttf sorts after A.ttf.
			Collections.sort(listFontFiles, String.CASE_INSENSITIVE_ORDER);
			final List<FontFile2> list = new ArrayList<FontFile2>();
			final Iterator<String> iterator = listFontFiles.iterator();
			while (iterator.hasNext()) {
				NodeUtils.addItem(list, new FontFile3(iterator.next()));
			}
			return list;
		}
		catch (Exception ex) {
			return new ArrayList<FontFile2>();
		}
	}
}

/*
 * Splits text into segments so that characters the assigned font cannot show get a fallback font
 * name. findFontBreaks walks the code points, picks the font name for each character's category,
 * and records the offsets that the font's availability map reports as missing. splitAtBreaks then
 * appends the text between breaks with no fallback, and each break character with a looked-up
 * fallback name. TextRunBuilder merges neighbours that share a name. Availability maps are cached
 * by font name for the splitter's lifetime.
 */
package com.drarorel.tika.asp.words;

final class FontRunSplitter {
	FontRunSplitter(com.drarorel.tika.asp.words.internal.FontFactory fontResolver) {
		this.layoutContext = fontResolver;
	}

	final FallbackFontSegment[] splitByFallback(String text, Font font) {
		final int[] breaks = findFontBreaks(text, font);
		// When no character is missing, the whole text becomes one segment with no fallback.
		if (breaks.length == 0) {
			return new FallbackFontSegment[] { new FallbackFontSegment(text) };
		}
		return splitAtBreaks(text, font, breaks);
	}

	// Collects the offsets of characters that the font chosen for their category cannot display.
	private int[] findFontBreaks(String text, Font font) {
		// Starts in category 3, which resolveFont maps to the ASCII font name. This matches the
		// map loaded before the loop, so no lookup repeats for leading ASCII text.
		int currentCategory = 3;
		com.drarorel.tika.asp.words.internal.IntList2 breaks = null;
		var charMap = resolveFont(3, font);

		try {
			final var iterator = new com.drarorel.tika.asp.words.internal.CodePointIterator(text);
			while (iterator.hasNext()) {
				final var codePoint = iterator.nextCodePoint();
				final var category = classifyChar(codePoint);
				// The map is resolved again only when the category differs from the previous code
				// point's category.
				if (category != currentCategory) {
					charMap = resolveFont(category, font);
					currentCategory = category;
				}
				if (charMap.isCharAvailable(codePoint)) {
					continue;
				}
				// The list is created lazily, so text the fonts fully cover returns the shared
				// empty array.
				if (breaks == null) {
					breaks = new com.drarorel.tika.asp.words.internal.IntList2();
				}
				breaks.add(iterator.currentIndex());
			}
		} catch (final Throwable e) {
			throw e;
		}

		if (breaks == null) {
			return NO_BREAKS;
		}
		return breaks.toArray();
	}

	private FallbackFontSegment[] splitAtBreaks(String text, Font font, int[] breaks) {
		var position = 0;
		final var builder = new TextRunBuilder();
		final var breakArray = breaks;
		final var count = breaks.length;
		for (var i = 0; i < count; i++) {
			final var breakIndex = breakArray[i];
			// Text before the break, if any, is appended with no fallback name.
			if (breakIndex > position) {
				builder.append(text.substring(position, position + (breakIndex - position)), null);
			}
			final var codePoint = com.drarorel.tika.asp.words.internal.NodeUtils.codePointAt(text, breakIndex);
			final var charMap = resolveFont(classifyChar(codePoint), font);
			final var fallbackName = charMap.lookupFontName(codePoint, layoutContext);
			final var character = com.drarorel.tika.asp.words.internal.NodeUtils.codePointToString(codePoint);
			builder.append(character, fallbackName);
			// Advances past the whole break character, which is two chars for a supplementary code
			// point.
			position = breakIndex + character.length();
		}

		if (position < text.length()) {
			builder.append(text.substring(position), null);
		}

		return builder.toRuns();
	}

	private static int classifyChar(int n) {
		// Code points above 65535 always fall into category 0, which selects the font's "other"
		// name.
		if (n <= 65535) {
			return StyleUtils.getCharCategory((char) n);
		}
		return 0;
	}

	private CharAvailabilityMap resolveFont(int category, Font font) {
		String fontName;
		switch (category) {
		case 1: {
			fontName = font.getNameFarEast();
			break;
		}
		case 0: {
			fontName = font.getNameOther();
			break;
		}
		case 3: {
			fontName = font.getNameAscii();
			break;
		}
		case 2: {
			fontName = font.getNameBi();
			break;
		}
		default: {
			fontName = font.getNameOther();
		}
		}

		// The cache is keyed by font name, so categories that resolve to the same font share one
		// map.
		var charMap = fontCache.get(fontName);
		if (charMap == null) {
			charMap = new CharAvailabilityMap(layoutContext, fontName);
			fontCache.put(fontName, charMap);
		}
		return charMap;
	}

	private com.drarorel.tika.asp.words.internal.EndMarkerMap<CharAvailabilityMap> fontCache = new com.drarorel.tika.asp.words.internal.EndMarkerMap<CharAvailabilityMap>(
			false);

	private static int[] NO_BREAKS = new int[0];

	private com.drarorel.tika.asp.words.internal.FontFactory layoutContext;
}

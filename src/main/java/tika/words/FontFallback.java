/*
 * Splits a run where the script of its text changes and, for each piece in a tabled Unicode range,
 * sets complex-script and language attributes and may swap in the range's font. Ranges come from
 * two static lists, one for single chars and one for surrogate pairs, scanned in order; their
 * shared FontRange instances are compared by reference to detect a change.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontDefaults;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ResolvedFont;

/**
 * Assigns fallback fonts to the parts of a run whose characters fall into
 * known script ranges.
 */
final class FontFallback {

	/**
	 * Applies font fallback to a run by splitting it into fallback ranges.
	 * 
	 */
	static void applyFallbackFonts(Run targetRun) throws Exception {
		FontRange lastRange = null;
		int i = 0;
		// Example: for "ab" followed by two Thai letters and "c", the first Thai letter differs
		// from null, so "ab" is split off untouched; at "c" the Thai pair is split off and gets
		// the Thai fallback; "c" ends with no range.
		while (i < targetRun.getTextLength()) {
			String text = targetRun.getText();
			FontRange currentRange = null;
			boolean isSurrogate;
			if ((currentRange = findSurrogateRange(targetRun, i)) != null) {
				isSurrogate = true;
			} else {
				currentRange = findRangeForChar(text.charAt(i));
				isSurrogate = false;
			}

			if (lastRange != currentRange) {
				// font fallback only applied if script changes
				Run subRun = targetRun.splitBefore(i);
				// Scanning continues from index 0 of targetRun, with the character that triggered
				// the split as its first.
				i = 0;
				if (lastRange != null) {
					applyFallback(subRun, lastRange);
				}
			}

			// A surrogate pair advances by two, so its low half is never looked up alone.
			if (isSurrogate) {
				i++;
			}
			i++;
			lastRange = currentRange;
		}

		// The tail left in targetRun after the last split gets the range of its final characters.
		if (lastRange != null) {
			Run finalRun = targetRun;
			applyFallback(finalRun, lastRange);
		}
	}

	private static void applyFallback(Run finalRun, FontRange range)
		throws Exception {
		// Read before attribute 268 is set below, so a run newly marked complex still has its font
		// checked under getName rather than getNameBi.
		boolean isComplexScript = NodeUtils.getFlag((AttributeSource) finalRun, 268);
		if (range.isComplex()) {
			if (!isComplexScript) {
				normalizeComplexFlags(finalRun);
			}
			finalRun.getRunPr().setValue(268, BoolEx.TRUE);
		}
		// An lcid of 0 means no language, so attribute 340 is left unchanged.
		if (range.getLcid() != 0) {
			finalRun.getRunPr().setValue(340, range.getLcid());
		}

		// Only the first character decides; the run's font is kept whenever it can show that
		// character, even if later ones fall outside it.
		if (!MessageFormatter.sameName(
			range.getFontName(),
			finalRun.getFont().getName())
			&& finalRun.getTextLength() != 0) {
			char currentChar = finalRun.getText().charAt(0);
			boolean applyFallback;
			String getName =
				isComplexScript ? finalRun.getFont().getNameBi()
					: finalRun.getFont().getName();
			FontInfo fnt = null;
			// A font info whose names equal the default is treated like a missing one and resolved
			// through the font table instead.
			if ((fnt =
				finalRun.getDocument().getFontInfos().get(getName)) != null
				&& !fnt.getFontNames().equals(FontDefaults.DEFAULT_NAME)) {
				applyFallback =
					!fnt
						.toFontDescriptor()
						.getCharMap()
						.containsChar(currentChar);
			} else {
				ResolvedFont newinfo =
					finalRun
						.getDocument()
						.getFontTable()
						.findFont(getName, 0);
				// A font the table cannot resolve counts as lacking the character, so the fallback
				// is applied.
				applyFallback =
					!((newinfo
						!= null)
						&& newinfo.getCharMap().matchesChar(
							currentChar,
							true));
			}
			if (applyFallback) {
				finalRun.getFont().setName(range.getFontName());
			}
		}
	}

	/**
	 * Copies the values of attributes 190, 60 and 70 (read as size, bold and italic) into
	 * attributes 350, 250 and 260, writing each only when the two differ.
	 */
	private static void normalizeComplexFlags(Run finalRun) {
		int size = (Integer) NodeUtils.getProperty((AttributeSource) finalRun, 190);
		if (size != ((Integer) NodeUtils.getProperty((AttributeSource) finalRun, 350)).intValue()) {
			finalRun.getRunPr().set(350, size);
		}
		boolean isBold = NodeUtils.getFlag((AttributeSource) finalRun, 60);
		if (isBold != NodeUtils.getFlag((AttributeSource) finalRun, 250)) {
			finalRun.getRunPr().set(250, BoolEx.of(isBold));
		}
		boolean isItalic = NodeUtils.getFlag((AttributeSource) finalRun, 70);
		if (isItalic != NodeUtils.getFlag((AttributeSource) finalRun, 260)) {
			finalRun.getRunPr().set(
				260,
				BoolEx.of(isItalic));
		}
	}

	private static FontRange findRangeForChar(char ch) {
		// First match wins, so list order decides overlapping entries.
		for (FontRange range : BMP_RANGES) {
			if (range.getStart() <= ch && ch <= range.getEnd()) {
				return range;
			}
		}
		return null;
	}

	private static FontRange findSurrogateRange(Run r, int index) {
		String txt = r.getText();
		// Null for a lone surrogate or a high surrogate at the end of the text; the caller then
		// tries the single-char list.
		if (index + 1 >= r.getTextLength()
			|| !Character.isHighSurrogate(txt.charAt(index))
			|| !Character.isLowSurrogate(txt.charAt(index + 1))) {
			return null;
		}
		// For example the pair D83D DE00 combines to 0x1F600, inside the supplementary emoji
		// range.
		int codepoint =
			CollectionUtil.toCodePoint(txt.charAt(index), txt.charAt(index + 1));
		return findRangeForCodePoint(codepoint);
	}

	private static FontRange findRangeForCodePoint(int cp) {
		for (FontRange range : SUPPLEMENTARY_RANGES) {
			if (range.getStart() <= cp && cp <= range.getEnd()) {
				return range;
			}
		}
		return null;
	}

	private static ArrayList<FontRange> BMP_RANGES = createBmpRanges();

	private static ArrayList<FontRange> createBmpRanges() {
		ArrayList<FontRange> list = new ArrayList<FontRange>();

		// Complex scripts — have LangBi
		list
			.add(new FontRange(
				0x0D80,
				0x0DFF,
				1115,
				"Iskoola Pota",
				true)); // Sinhala
		list
			.add(new FontRange(
				0x0E00,
				0x0E7F,
				1054,
				"Angsana New",
				true)); // Thai
		list
			.add(new FontRange(
				0x1200,
				0x137F,
				1118,
				"Nyala",
				true)); // Ethiopic
		list
			.add(new FontRange(
				0x1800,
				0x18FF,
				2128,
				"Mongolian Baiti",
				true)); // Mongolian

		// Complex scripts — no LangBi
		list.add(new FontRange(0x1200, 0x137F, 0, "Nyala", false)); // Ethiopic

		list.add(new FontRange(0x16A0, 0x16FF, 0, "Segoe UI Historic", false)); // Runic
		list
			.add(new FontRange(
				0x1780,
				0x17FF,
				0,
				"DaunPenh",
				false)); // Khmer
		list
			.add(new FontRange(
				0x2060,
				0x2060,
				0,
				"Segoe UI Symbol",
				false)); // Word joiner

		return list;
	}

	private static ArrayList<FontRange> SUPPLEMENTARY_RANGES =
		createSupplementaryRanges();

	private static ArrayList<FontRange> createSupplementaryRanges() {
		ArrayList<FontRange> list = new ArrayList<FontRange>();
		list
			.add(new FontRange(
				0x1F600,
				0x1F64F,
				0,
				"Segoe UI Emoji",
				false));
		return list;
	}

	/**
	 * start and end are inclusive bounds; lcid 0 means no language is set; complex marks ranges
	 * that also set attribute 268.
	 */
	static final class FontRange {

		public FontRange(
			int start,
			int end,
			int lcid,
			String fontName,
			boolean complex) {
			this.start = start;
			this.end = end;
			this.lcid = lcid;
			this.fontName = fontName;
			this.complex = complex;
		}

		public final int getStart() {
			return start;
		}

		public final int getEnd() {
			return end;
		}

		public final int getLcid() {
			return lcid;
		}

		public final String getFontName() {
			return fontName;
		}

		private int start, end;
		private int lcid;
		private String fontName;
		private boolean complex;

		public final boolean isComplex() {
			return complex;
		}

	}

}

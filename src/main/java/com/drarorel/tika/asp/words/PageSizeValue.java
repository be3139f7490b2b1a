/*
 * Models a CSS page size value. Static factories build it, appendTo turns it back into text, and
 * widthOrDefault and heightOrDefault turn it into lengths. Keywords are looked up in one KEYWORDS
 * table, and the match methods turn a table index into paperSizeIndex 1 to 8 or orientation 1 to
 * 2. The name and dimension methods map those indexes back to text and to sizes. Every factory
 * also passes its source values to the base class as a ValueList.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefInt;

/**
 * Value of the page "size" attribute: auto, a paper keyword, an orientation keyword, or explicit
 * lengths. An index or orientation of 0 means "not given".
 */
final class PageSizeValue extends CssPropertyValue {
	/**
	 * Each factory sets only one form: isAuto, the two lengths, or the keyword indexes. The others
	 * keep these defaults.
	 */
	private boolean isAuto = false;
	private CssLength widthValue;
	private CssLength heightValue;
	private int paperSizeIndex = 0;
	private int orientation = 0;

	private PageSizeValue(ValueList context) {
		super(context);
	}

	static PageSizeValue fromSizes(CssLength width, CssLength height) {
		// 接收两个CssLength参数的工厂方法
		PageSizeValue pageSize = new PageSizeValue(new ValueList(width, height));
		pageSize.widthValue = width;
		pageSize.heightValue = height;
		return pageSize;
	}

	/**
	 * Width and height are the same object, so appendTo writes a single length when matches
	 * reports them equal.
	 */
	static PageSizeValue fromSquare(CssLength size) {
		// 接收单个CssLength参数的工厂方法
		PageSizeValue pageSize = new PageSizeValue(new ValueList(size, size));
		pageSize.widthValue = size;
		pageSize.heightValue = size;
		return pageSize;
	}

	/**
	 * Paper size is tried before orientation. A keyword that is neither returns null.
	 */
	static PageSizeValue fromValue(StringValue value) {
		// 接收单个StringValue参数的工厂方法
		RefInt paperSize = new RefInt(0);
		// The RefInt carries the mapped index out of the match, and a miss resets it to 0.
		boolean isPaperSize = matchPaperSize(value, paperSize);
		int result = paperSize.get();
		if (isPaperSize) {
			PageSizeValue pageSize = new PageSizeValue(new ValueList(value));
			pageSize.paperSizeIndex = result;
			pageSize.orientation = 0;
			return pageSize;
		} else {
			RefInt orientation = new RefInt(0);
			boolean isOrientation = matchOrientation(value, orientation);
			int orientationValue = orientation.get();
			if (isOrientation) {
				PageSizeValue pageSize = new PageSizeValue(new ValueList(value));
				pageSize.paperSizeIndex = 0;
				pageSize.orientation = orientationValue;
				return pageSize;
			}
		}

		return null;
	}

	/**
	 * Requires paper size first and orientation second. The reversed order, or any unknown word,
	 * returns null.
	 */
	static PageSizeValue fromValues(StringValue value1, StringValue value2) {
		RefInt paperSize = new RefInt(0);
		RefInt orientation = new RefInt(0);
		// The && short-circuits, so value2 is matched only when value1 is a paper size. For
		// example, a4 landscape maps a4 (index 3) to paper 2 and landscape (index 0) to
		// orientation 1, and appendTo writes A4 landscape. The order portrait a4 fails the first
		// match.
		boolean isPaperSize = matchPaperSize(value1, paperSize) && matchOrientation(value2, orientation);
		int result1 = paperSize.get();
		int result2 = orientation.get();
		if (isPaperSize) {
			PageSizeValue pageSize = new PageSizeValue(new ValueList(value1, value2));
			pageSize.paperSizeIndex = result1;
			pageSize.orientation = result2;
			return pageSize;
		}

		return null;
	}

	/**
	 * The base receives CssValue.AUTO as its only source value.
	 */
	static PageSizeValue auto() {
		// 表示 "auto"
		PageSizeValue pageSize = new PageSizeValue(new ValueList(CssValue.AUTO));
		pageSize.isAuto = true;
		return pageSize;
	}

	@Override
	final void appendTo(StringBuilder builder) {
		// The order of checks sets the precedence: auto, then a paper size with an optional
		// orientation, then an orientation alone, then lengths. A value with none of these appends
		// nothing. For example, legal (index 8) gives paper 7 and is written back as legal.
		if (this.isAuto) {
			NodeUtils.append(builder, "auto");
		} else if (this.paperSizeIndex != 0) {
			NodeUtils.append(builder, this.paperSizeName());
			if (this.orientation != 0) {
				NodeUtils.append(builder, " ");
				NodeUtils.append(builder, this.orientationName());
			}
		} else if (this.orientation != 0) {
			NodeUtils.append(builder, this.orientationName());
		} else if (this.widthValue != null) {
			this.widthValue.appendTo(builder);
			// A height that matches the width is left out, so a square size is written as one
			// length.
			if (this.heightValue != null && !this.heightValue.matches(this.widthValue)) {
				NodeUtils.append(builder, " ");
				this.heightValue.appendTo(builder);
			}
		}

	}

	/**
	 * Matching is case-insensitive. The switch cases depend on the KEYWORDS order: indexes 0 and 1
	 * map to orientations 1 and 2.
	 */
	private static boolean matchOrientation(StringValue value, RefInt ref) {
		// The text is lowercased before lookup, so Landscape matches index 0. Any index other than
		// 0 or 1, including a paper keyword, falls to the default branch.
		switch (KEYWORDS.indexOf(MessageFormatter.toLower(value.getValue()))) {
			case 0:
				ref.set(1);
				return true;
			case 1:
				ref.set(2);
				return true;
			default:
				ref.set(0);
				return false;
		}
	}

	/**
	 * KEYWORDS indexes 2 to 9 map to paper indexes 1 to 8. Every other index leaves 0 and returns
	 * false.
	 */
	private static boolean matchPaperSize(StringValue value, RefInt ref) {
		switch (KEYWORDS.indexOf(MessageFormatter.toLower(value.getValue()))) {
			case 2:
				ref.set(1);
				return true;
			case 3:
				ref.set(2);
				return true;
			case 4:
				ref.set(3);
				return true;
			case 5:
				ref.set(4);
				return true;
			case 6:
				ref.set(5);
				return true;
			case 7:
				ref.set(6);
				return true;
			case 8:
				ref.set(7);
				return true;
			case 9:
				ref.set(8);
				return true;
			default:
				ref.set(0);
				return false;
		}
	}

	private String paperSizeName() {
		switch (this.paperSizeIndex) {
			case 0:
				// appendTo calls this only when paperSizeIndex is non-zero, so the empty results
				// are not written in practice. The case of each name is written as it stands here,
				// whatever the case of the input.
				return "";
			case 1:
				return "A5";
			case 2:
				return "A4";
			case 3:
				return "A3";
			case 4:
				return "b5";
			case 5:
				return "b4";
			case 6:
				return "letter";
			case 7:
				return "legal";
			case 8:
				return "ledger";
			default:
				return "";
		}
	}

	private String orientationName() {
		switch (this.orientation) {
			case 0:
				return "";
			case 1:
				return "landscape";
			case 2:
				return "portrait";
			default:
				return "";
		}
	}

	/**
	 * Index 0 and unknown indexes fall back to the same size as index 2, 210 by 297.
	 */
	private CssLength paperWidth() {
		// For example, index 1 gives 148 wide and 210 high, and index 6 gives 216 by 279.
		double width;
		switch (this.paperSizeIndex) {
			case 0:
				width = 210.0D;
				break;
			case 1:
				width = 148.0D;
				break;
			case 2:
				width = 210.0D;
				break;
			case 3:
				width = 297.0D;
				break;
			case 4:
				width = 176.0D;
				break;
			case 5:
				width = 250.0D;
				break;
			case 6:
				width = 216.0D;
				break;
			case 7:
				width = 216.0D;
				break;
			case 8:
				width = 279.0D;
				break;
			default:
				width = 210.0D;
		}

		// Both paper dimensions use unit code 3, the same as the static auto defaults.
		return CssValueReader.createNumber(width, 3);
	}

	private CssLength paperHeight() {
		double height;
		switch (this.paperSizeIndex) {
			case 0:
				height = 297.0D;
				break;
			case 1:
				height = 210.0D;
				break;
			case 2:
				height = 297.0D;
				break;
			case 3:
				height = 420.0D;
				break;
			case 4:
				height = 250.0D;
				break;
			case 5:
				height = 353.0D;
				break;
			case 6:
				height = 279.0D;
				break;
			case 7:
				height = 356.0D;
				break;
			case 8:
				height = 432.0D;
				break;
			default:
				height = 297.0D;
		}

		return CssValueReader.createNumber(height, 3);
	}

	final int getOrientation() {
		return this.orientation;
	}

	/**
	 * An explicit width wins. Otherwise auto uses the static default and a keyword uses the paper
	 * table.
	 */
	final CssLength widthOrDefault() {
		// Orientation never swaps the dimensions. For example, a landscape-only value has no
		// lengths, is not auto and has paper index 0, so it gets width 210 and height 297. An
		// explicit length is returned as the stored object itself.
		if (this.widthValue != null) {
			return this.widthValue;
		} else {
			return this.isAuto ? defaultWidth : this.paperWidth();
		}
	}

	final CssLength heightOrDefault() {
		if (this.heightValue != null) {
			return this.heightValue;
		} else {
			// auto returns the shared static default object, so every auto value gets the same
			// height instance.
			return this.isAuto ? defaultHeight : this.paperHeight();
		}
	}

	private static CssLength defaultWidth;
	private static CssLength defaultHeight;
	private static final KeywordTable KEYWORDS;

	static {
		// The defaults are created once at class load and are shared by every auto value.
		defaultWidth = CssValueReader.createNumber(210.0D, 3);
		defaultHeight = CssValueReader.createNumber(297.0D, 3);
		// Reordering these entries changes the meaning of the index cases in matchOrientation and
		// matchPaperSize.
		KEYWORDS = new KeywordTable("landscape", "portrait", "a5", "a4", "a3", "b5", "b4", "letter", "legal", "ledger");
	}
}

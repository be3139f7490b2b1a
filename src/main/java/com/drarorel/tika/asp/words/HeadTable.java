/*
 * Builds the CSS style block for a paragraph from its format: margins, padding, first-line indent,
 * alignment, page-break and widow rules, line height, borders, shading and writing mode.
 * computeStyle calls buildStyle, which runs applyMargins (taking vertical space from applySpacing)
 * and applyBorderPadding, and then fillDefaults adds each property of the static defaults block
 * that is still unset. The flags value chooses table handling: zero means the paragraph is outside
 * a table, while 1, 2 and 3 change how top and bottom padding and the horizontal border are
 * written. The two sameStyle methods are separate helpers that compare style names with
 * neighbouring paragraphs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class HeadTable {
	/**
	 * Built once in the static block and read by fillDefaults on every call, so any change here
	 * alters every computed style.
	 */
	private static StyleBlock defaults;

	static {
		defaults = new StyleBlock();
		defaults.setLength("text-indent", 0.0D, 4);
		defaults.setStringValue("background-color", "transparent");
		defaults.setNumber("widows", 2.0D);
		defaults.setNumber("orphans", 2.0D);
		defaults.setStringValue("line-height", "normal");
		defaults.setStringValue("page-break-inside", "auto");
		defaults.setStringValue("page-break-after", "auto");
		defaults.setStringValue("page-break-before", "auto");
		defaults.setStringValue("text-align", "initial");

		defaults.setLength("margin-top", 0.0D, 4);
		defaults.setLength("margin-right", 0.0D, 4);
		defaults.setLength("margin-bottom", 0.0D, 4);
		defaults.setLength("margin-left", 0.0D, 4);

		defaults.setLength("padding-top", 0.0D, 4);
		defaults.setLength("padding-right", 0.0D, 4);
		defaults.setLength("padding-bottom", 0.0D, 4);
		defaults.setLength("padding-left", 0.0D, 4);

		defaults.setBorder(CssValue.MEDIUM, CssValue.NONE, CssValue.CURRENT_COLOR);
	}

	/**
	 * Explicit values from buildStyle are kept, and fillDefaults only fills names that are still
	 * null, so each default property ends up in the result.
	 */
	static StyleBlock computeStyle(Paragraph paragraph, ParagraphFormat para_fmt, double min_line_height, int round, boolean ignore_top, boolean ignore_bottom, int vertical_split, boolean last_col) throws Exception {
		StyleBlock style = buildStyle(paragraph, para_fmt, min_line_height, round, ignore_top, ignore_bottom, vertical_split, last_col);
		fillDefaults(style);
		return style;
	}

	/**
	 * True only when the format suppresses space between same-style paragraphs and the previous
	 * non-markup sibling is a paragraph whose first style name equals this one's; a missing
	 * sibling leaves false.
	 */
	static boolean sameStyleAsPrevious(Paragraph paragraph) {
		boolean same = false;
		if (paragraph.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle()) {
			Paragraph prev = NodeUtils.safeCast(paragraph.getPreviousNonMarkupSibling(), Paragraph.class);
			if (prev != null)
				same = MessageFormatter.areEqual(paragraph.getParagraphStyle(0).getName(), prev.getParagraphStyle(0).getName());
		}
		return same;
	}

	/**
	 * Mirror of sameStyleAsPrevious, using the next non-markup sibling instead.
	 */
	static boolean sameStyleAsNext(Paragraph paragraph) {
		boolean same = false;
		if (paragraph.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle()) {
			Paragraph next = NodeUtils.safeCast(paragraph.getNextNonMarkupSibling(), Paragraph.class);
			if (next != null)
				same = MessageFormatter.areEqual(paragraph.getParagraphStyle(0).getName(), next.getParagraphStyle(0).getName());
		}
		return same;
	}

	/**
	 * Sets only the top and bottom of spacing, leaving the caller's left and right alone; the
	 * neighbour formats stay null unless the adjacent non-markup sibling is a paragraph.
	 */
	private static void applySpacing(Paragraph para, ParagraphFormat para_fmt, MarginSpacing spacing) {
		ParagraphFormat prev_fmt = null;
		Node node = para.getPreviousNonMarkupSibling();
		if (node != null && node.getNodeType() == NodeType.PARAGRAPH) {
			Paragraph prev_para = (Paragraph) node;
			prev_fmt = new ParagraphFormat(CssValueParser.getParagraphFormat(prev_para), prev_para.getDocument().getStyles());
		}

		ParagraphFormat next_fmt = null;
		node = para.getNextNonMarkupSibling();
		if (node != null && node.getNodeType() == NodeType.PARAGRAPH) {
			Paragraph next_para = (Paragraph) node;
			next_fmt = new ParagraphFormat(CssValueParser.getParagraphFormat(next_para), (next_para.getDocument()).getStyles());
		}

		Document doc = (Document) para.getDocument();
		if (!doc.getCompatibilityOptions().getDoNotUseHTMLParagraphAutoSpacing()) {
			boolean autospace_above = true;
			boolean autospace_below = true;

			// Auto spacing is suppressed above the first paragraph of the first section body, at
			// the first and last paragraph of a table cell, and between consecutive list items.
			Section first_section = doc.getFirstSection();
			if (para == first_section.getBody().getFirstParagraph())
				autospace_above = false;

			Cell cell = (Cell) para.getAncestor(NodeType.CELL);
			if (cell != null && para == cell.getFirstParagraph())
				autospace_above = false;
			if (cell != null && para == cell.getLastParagraph())
				autospace_below = false;

			if (prev_fmt != null && prev_fmt.isListItem() && para_fmt.isListItem())
				autospace_above = false;

			if (next_fmt != null && next_fmt.isListItem() && para_fmt.isListItem())
				autospace_below = false;

			// Three cases: auto and allowed gives 14, not auto uses the explicit space before, and
			// auto but suppressed gives 0.
			if (para_fmt.getSpaceBeforeAuto() && autospace_above) {
				spacing.setTop(14.0D);
			} else if (!para_fmt.getSpaceBeforeAuto()) {
				spacing.setTop(para_fmt.getSpaceBefore());
			} else {
				spacing.setTop(0.0D);
			}

			// The same three cases for the bottom, tested in a different order.
			if (para_fmt.getSpaceAfterAuto() && autospace_below) {
				spacing.setBottom(14.0D);
			} else if (para_fmt.getSpaceAfterAuto()) {
				spacing.setBottom(0.0D);
			} else {
				spacing.setBottom(para_fmt.getSpaceAfter());
			}
		} else {
			// Without HTML auto spacing, neighbouring spaces are added, not collapsed: space
			// before 6 with a previous space after 12 gives a top of 18.
			spacing.setTop(para_fmt.getSpaceBefore());
			if (prev_fmt != null)
				spacing.setTop(spacing.getTop() + prev_fmt.getSpaceAfter());

			spacing.setBottom(para_fmt.getSpaceAfter());
			if (next_fmt != null)
				spacing.setBottom(spacing.getBottom() + next_fmt.getSpaceBefore());
		}
	}

	/**
	 * Any non-zero flags value counts as in-table. Margins are always written, while several other
	 * properties are set only when they differ from the defaults that fillDefaults will add.
	 */
	private static StyleBlock buildStyle(Paragraph paragraph, ParagraphFormat paraFormat, double minLineHeight, int flags, boolean ignoreTop, boolean ignoreBottom, int verticalSplit, boolean lastColumn) throws Exception {
		StyleBlock style = new StyleBlock();

		boolean inTable = (flags != 0);

		applyMargins(paragraph, paraFormat, inTable, ignoreTop, ignoreBottom, verticalSplit, style);
		applyBorderPadding(paraFormat, flags, ignoreTop, ignoreBottom, verticalSplit, style);

		// The first-line indent comes from the list-label layout, and zero is left to the default.
		ListLabelHelper layout = ListLabelHelper.forParagraph(paragraph);
		double indent = layout.getFirstLineIndent();
		if (!DoubleUtil.isZero(indent))
			style.setLength("text-indent", indent, 4);

		// When the paragraph is right-to-left, alignment codes 0 and 2 are swapped; the result is
		// then compared with that direction's default, and only a different alignment is written.
		int alignment = flipAlignmentForBidi(paraFormat.getAlignment(), paraFormat.getBidi());
		if (alignment != defaultAlignment(paraFormat.getBidi()))
			style.setStringValue("text-align", CssValueParser.justificationToCss(alignment));

		if (paraFormat.getKeepTogether())
			style.setStringValue("page-break-inside", "avoid");

		if (paraFormat.getKeepWithNext())
			style.setStringValue("page-break-after", "avoid");

		if (paraFormat.getPageBreakBefore())
			style.setStringValue("page-break-before", "always");

		if (!paraFormat.getWidowControl()) {
			style.setNumber("widows", 0.0D);
			style.setNumber("orphans", 0.0D);
		}

		// EXACTLY writes the spacing as is; AT_LEAST raises it to minLineHeight; MULTIPLE turns it
		// into a percentage of 12, so 18 gives 150, while 12 gives 100, which is not written. Any
		// other rule throws.
		switch (paraFormat.getLineSpacingRule()) {
			case LineSpacingRule.EXACTLY:
				style.setLength("line-height", paraFormat.getLineSpacing(), 4);
				break;
			case LineSpacingRule.AT_LEAST:
				style.setLength("line-height", Math.max(paraFormat.getLineSpacing(), minLineHeight), 4);
				break;
			case LineSpacingRule.MULTIPLE:
				double percent = MathUtil.round(paraFormat.getLineSpacing() / 12.0D * 100.0D);
				if (percent != 100.0D)
					style.setPercent("line-height", percent);

				// A percentage line-height in CSS is relative to the element's font size, which is
				// set here to minLineHeight.
				style.setLength("font-size", minLineHeight, 4);
				break;
			default:
				throw new IllegalStateException("Unknown line spacing rule.");
		}

		// Outside a table the whole border collection is written; inside one, only a visible
		// horizontal border, and never when flags is 3.
		if (flags == 0) {
			BorderStyleUtils.applyCollection(style, paraFormat.getBorders(), false, false, lastColumn);
		} else if (paraFormat.getBorders().getHorizontal().isVisible() && flags != 3) {
			BorderStyleUtils.applyBorder(style, paraFormat.getBorders().getHorizontal(), 0, false, false, lastColumn);
		}

		ShadingStyleWriter.write(paraFormat.getShading(), style);
		// The writing mode is written only when it differs from lr-tb.
		String writingMode = ListStyleHelper.layoutModeName(paraFormat.getTextFlow());
		if (!"lr-tb".equals(writingMode))
			style.setStringValue("writing-mode", writingMode);

		return style;
	}

	// Copies every default property that the style does not set yet.
	private static void fillDefaults(StyleBlock styles) {
		// Values already in styles are kept, even if they equal the default.
		for (CssDeclaration style : defaults) {
			String styleName = style.getName();
			if (styles.getPropertyValue(styleName) == null)
				styles.setComputedValue(styleName, defaults.getPropertyValue(styleName));
		}
	}

	/**
	 * Outside a table, each side margin is the list-aware indent minus that side's border distance
	 * and effective width, with the borders swapped for right-to-left text; a left indent of 36
	 * with distance 4 and width 1 gives 31.
	 */
	private static void applyMargins(Paragraph para, ParagraphFormat fmt, boolean inTable, boolean ignoreTop, boolean ignoreBottom, int verticalSplit, StyleBlock style) throws Exception {
		MarginSpacing margin = new MarginSpacing();

		ListLabelHelper layout = ListLabelHelper.forParagraph(para);
		if (inTable) {
			margin.setLeft(0.0D);

			// A first-line indent of -18 gives a left margin of 18, so the negative text-indent
			// brings the first line back to the cell edge.
			if (layout.getFirstLineIndent() < 0.0D)
				margin.setLeft(-layout.getFirstLineIndent());

			margin.setRight(0.0D);
		} else {
			margin.setLeft(layout.getLeftIndent());
			margin.setRight(layout.getRightIndent());

			Border leftBorder = fmt.getBidi() ? fmt.getBorders().getRight() : fmt.getBorders().getLeft();
			margin.setLeft(margin.getLeft() - (leftBorder.getDistanceFromText() + BorderStyleUtils.effectiveWidth(leftBorder)));

			Border rightBorder = fmt.getBidi() ? fmt.getBorders().getLeft() : fmt.getBorders().getRight();
			margin.setRight(margin.getRight() - (rightBorder.getDistanceFromText() + BorderStyleUtils.effectiveWidth(rightBorder)));
		}

		// Vertical spacing comes from applySpacing but is then cleared for table paragraphs and
		// for sides the caller asks to ignore.
		applySpacing(para, fmt, margin);

		if (ignoreTop || inTable)
			margin.setTop(0.0D);

		if (ignoreBottom || inTable)
			margin.setBottom(0.0D);

		// The returned margin from sideTop, not the one built above, is what gets written.
		margin = margin.sideTop(verticalSplit, fmt.getBidi());
		style.setLength("margin-top", margin.getTop(), 4);
		style.setLength("margin-right", margin.getRight(), 4);
		style.setLength("margin-bottom", margin.getBottom(), 4);
		style.setLength("margin-left", margin.getLeft(), 4);
	}

	/**
	 * Starts from the left and right border distances, then flags decides what goes into top and
	 * bottom.
	 */
	private static void applyBorderPadding(ParagraphFormat fmt, int flags, boolean ignoreTop, boolean ignoreBottom, int verticalSplit, StyleBlock style) throws Exception {
		PaddingPrefixProperty padding = new PaddingPrefixProperty();
		padding = padding.withFlags(verticalSplit, fmt.getBidi());

		// Uses the format's own left and right borders, without the right-to-left swap that
		// applyMargins makes.
		padding.setLeft(padding.getLeft() + fmt.getBorders().getLeft().getDistanceFromText());
		padding.setRight(padding.getRight() + fmt.getBorders().getRight().getDistanceFromText());

		// A flags value outside 0 to 3 adds nothing to the top or bottom.
		switch (flags) {
			case 0:
				if (!ignoreTop)
					padding.setTop(padding.getTop() + fmt.getBorders().getTop().getDistanceFromText());

				if (!ignoreBottom)
					padding.setBottom(padding.getBottom() + fmt.getBorders().getBottom().getDistanceFromText());
				break;
			// Case 1 always adds the top distance, adds the top distance again at the bottom when
			// the horizontal border is visible, and adds space after unless the bottom is ignored.
			case 1:
				padding.setTop(padding.getTop() + fmt.getBorders().getTop().getDistanceFromText());
				if (fmt.getBorders().getHorizontal().isVisible())
					padding.setBottom(padding.getBottom() + fmt.getBorders().getTop().getDistanceFromText());

				if (!ignoreBottom)
					padding.setBottom(padding.getBottom() + fmt.getSpaceAfter());
				break;
			// Case 2 adds space after unless ignored, and adds the top distance to both top and
			// bottom only with a visible horizontal border.
			case 2:
				if (!ignoreBottom)
					padding.setBottom(padding.getBottom() + fmt.getSpaceAfter());

				if (fmt.getBorders().getHorizontal().isVisible()) {
					padding.setTop(padding.getTop() + fmt.getBorders().getTop().getDistanceFromText());
					padding.setBottom(padding.getBottom() + fmt.getBorders().getTop().getDistanceFromText());
				}
				break;
			// Case 3 always adds the bottom distance, and adds the top distance only with a
			// visible horizontal border.
			case 3:
				if (fmt.getBorders().getHorizontal().isVisible())
					padding.setTop(padding.getTop() + fmt.getBorders().getTop().getDistanceFromText());

				padding.setBottom(padding.getBottom() + fmt.getBorders().getBottom().getDistanceFromText());
				break;
		}

		// All four sides are flagged before the padding is applied to the style.
		padding.setHasTop(true);
		padding.setHasRight(true);
		padding.setHasBottom(true);
		padding.setHasLeft(true);

		padding.applyTo(style);
	}

	/**
	 * Only a true direction changes anything, swapping codes 0 and 2; every other code passes
	 * through as is.
	 */
	private static int flipAlignmentForBidi(int alignment, boolean direction) {
		if (direction) {
			switch (alignment) {
				case 0:
					return 2;

				case 2:
					return 0;
			}
		}
		return alignment;
	}

	/**
	 * Pairs with flipAlignmentForBidi: 2 when direction is true, 0 otherwise.
	 */
	private static int defaultAlignment(boolean direction) {
		return direction ? 2 : 0;
	}
}

/*
 * Builds the run format of a list label's spans. createLabelFormat copies the name, both sizes,
 * the italic flag and the locale from the font getLabelRunFont picks, then applies any fallback
 * name, complex script flag and revision mark. It returns the canonical instance from
 * LayoutRunFormat. getParagraphFormat supplies the paragraph side, and the class only holds static
 * methods.
 */
package com.drarorel.tika.asp.words;

/**
 * Run properties of the layout spans of a list label (ListLabelNode): the label text or picture
 * and the tab or space after it.
 */
final class RunFormats
{
	private RunFormats()
	{
	}

	/**
	 * The run properties of a label span, made in the layout's document context: the font of the
	 * label (isLabel) or of the paragraph mark (the trailing tab or space, see getLabelRunFont),
	 * with the revision mark of the label side (2 inserted, 3 deleted, as ListMarkerState sets
	 * them), the complex script font when bidi is used and the label is right-to-left or of the
	 * complex char type (2), and the fallback font's name in place of the font's when one is
	 * given (the label font lacks the glyphs).
	 */
	static LayoutRunFormat createLabelFormat(Paragraph labelParagraph, LayoutPropertyPools context, boolean isLabel,
			boolean revised, DocumentLayoutSettings settings, int mark, int charType, boolean rightToLeft,
			boolean bidi, String fallbackFont) throws Exception
	{
		LayoutRunFormat props = new LayoutRunFormat(context, labelParagraph.getDocument().getCustomProperties());
		Font font = getLabelRunFont(labelParagraph, isLabel, revised);
		if (font != null)
		{
			props.setName(font.getName());
			// Sizes are stored in thousandths: a size of 11 becomes 11000, and 10.5 becomes 10500.
			props.setSize((int) Math.round(font.getSize() * 1000));
			props.setComplexSize((int) Math.round(font.getSizeBi() * 1000));
			props.setItalicFlag(font.getItalic());
			props.setLocaleId(font.getLocaleId());
		}
		// Set after the font's own name, so the fallback wins; size, italic and locale still come
		// from the label font.
		if (fallbackFont != null)
			props.setName(fallbackFont);
		// Example: bidi true and charType 2 set complex script even for left-to-right text; bidi
		// false never sets it.
		props.setComplexScript(bidi && (rightToLeft || charType == 2));
		// Any mark other than 2 or 3 leaves both revision flags unset.
		if (mark == 2)
			props.setInsertRevision(true);
		else if (mark == 3)
			props.setDeleteRevision(true);
		return LayoutRunFormat.canonicalize(props);
	}

	/**
	 * The paragraph format the label is laid out with.
	 */
	static ParagraphFormat getParagraphFormat(Paragraph labelParagraph, DocumentLayoutSettings settings)
	{
		return labelParagraph.getParagraphFormat();
	}

	/**
	 * The font of a label run: the list label's font for the label itself, the paragraph mark's
	 * font for the tab or space after it. The revised label uses the same fonts (only its text and
	 * revision mark differ).
	 */
	static Font getLabelRunFont(Paragraph labelParagraph, boolean isLabel, boolean revised) throws Exception
	{
		// Also used when isLabel is true but the paragraph has no list label.
		if (isLabel && labelParagraph.getListLabel() != null)
			return labelParagraph.getListLabel().getFont();
		return labelParagraph.getParagraphBreakFont();
	}
}

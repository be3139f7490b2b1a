package com.drarorel.tika.asp.words;

/**
 * Holds the text styles for a specific chart used by the render context for
 * the chart.
 * 
 */

final class ChartTextStyles {

	/**
	 * Constructs the text styles for the chart. Computes styles based on the
	 * chart's text formatting.
	 * 
	 * @param context the context for the chart
	 * @throws Exception if an error occurs
	 */

	ChartTextStyles(ChartBuildContext context) throws Exception {
		// Builds the base style first, because the bold styles below are copied from it.
		baseText = createTitleText(context.getChart().getFill(), context);

		// labelText and secondaryText are separate objects, so the size change below affects
		// labelText only.
		labelText = createBoldText(baseText);

		secondaryText = createBoldText(baseText);

		// An explicit or non-default size is scaled by 1.2 and truncated, e.g. 1500 becomes
		// 1800; otherwise the fixed value 1800 is used.
		if (baseText.hasProperty(17)
				|| (baseText.getFontSize().getValue() != 1000)) {
			int val = (int) (baseText.getFontSize().getValue() * 1.2);
			labelText.setFontSize(new Percent(val));
		} else
			labelText.setFontSize(new Percent(1800));

		primaryFrame = new ParagraphProperties();
		centeredFrame = new ParagraphProperties();
		// centeredFrame differs from primaryFrame only by alignment 0x1.
		centeredFrame.setAlignment(0x1);
	}

	/**
	 * Creates a bold text style, given a simple text style.
	 * 
	 * @param simpleText the simple text style; not changed
	 * @return the bold text style
	 */

	private static RunProperties createBoldText(RunProperties simpleText) {
		RunProperties boldText = new RunProperties();
		boldText.assignFrom(simpleText);

		// Bold is forced only when the simple style does not set property 1; otherwise the
		// inherited value stays.
		if (!simpleText.hasProperty(1))
			boldText.setBold(true);
		return boldText;
	}

	/**
	 * Create the text style for chart titles. Derived from the document default
	 * text settings: the chart's own text properties, and where they set none the minor theme
	 * font (Calibri when the theme gives none), 10 pt and the chart's text colour.
	 * 
	 * @param baseStyle the chart's text properties, if present
	 * @param context   the rendering context
	 * @return the new chart text style
	 */

	private static RunProperties createTitleText(ChartDataSource baseStyle,
			ChartBuildContext context) throws Exception {
		RunProperties chartFont = baseStyle == null ? null : baseStyle.getFirstFont();
		RunProperties result = new RunProperties();
		// The chart's own run properties come first; the defaults fill in what they leave unset.
		if (chartFont != null)
			result.assignFrom(chartFont);
		if (chartFont == null || !chartFont.hasProperty(17))
			result.setFontSize(new Percent(1000));
		if (chartFont == null || !chartFont.hasProperty(22)) {
			result.setFont(new TextStyle());
			result.getFont().setFontName(context.getLayoutContext().getPosition().getFontName(131073));
			// Fall back to Calibri when the theme gives no usable font name.
			if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(result.getFont().getFontName()))
				result.getFont().setFontName("Calibri");
		}
		if (chartFont == null || !chartFont.hasProperty(29))
			result.setFill(createAxisFormat());

		return result;
	}

	/**
	 * The fill of chart text: text colour 1 darkened (lumMod 65%, lumOff 35%), as ChartTitle's
	 * default style.
	 */

	private static FormatSource createAxisFormat() {
		SchemeColor scheme = new SchemeColor();
		scheme.setSchemeIndex(12);
		LumModTransform lum = new LumModTransform();
		lum.setValue(0.65);
		LumOffTransform offset = new LumOffTransform();
		offset.setValue(0.35);
		com.drarorel.tika.asp.words.internal.NodeUtils.add(scheme.getTransforms(), lum);
		com.drarorel.tika.asp.words.internal.NodeUtils.add(scheme.getTransforms(), offset);
		return new ShadingAdapter(scheme);
	}

	final RunProperties getBaseText() {
		return baseText;
	}

	final RunProperties getSecondaryText() {
		return secondaryText;
	}

	final RunProperties getLabelText() {
		return labelText;
	}

	final ParagraphProperties getPrimaryFrame() {
		return primaryFrame;
	}

	final ParagraphProperties getCenteredFrame() {
		return centeredFrame;
	}

	private RunProperties baseText;
	private RunProperties secondaryText;
	private RunProperties labelText;
	private ParagraphProperties primaryFrame;
	private ParagraphProperties centeredFrame;
}

package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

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

	ChartTextStyles(RenderContext3 context) throws Exception {
		// Builds the base style first, because the bold styles below are copied from it.
		baseText = createTitleText(context.getSeriesCollection().getTextProperties(),
				context);

		// labelText and secondaryText are separate objects, so the highlight change below affects
		// labelText only.
		labelText = createBoldText(baseText);

		secondaryText = createBoldText(baseText);

		// An explicit or non-default highlight is scaled by 1.2 and truncated, e.g. 1500 becomes
		// 1800; otherwise the fixed value 1800 is used.
		if (baseText.hasProperty(17)
				|| (baseText.getShadowColor().getValue() != 1000)) {
			int value = (int) (baseText.getShadowColor().getValue() * 1.2);
			labelText.setHighlightColor(new Percent(value));
		} else
			labelText.setHighlightColor(new Percent(1800));

		primaryFrame = new ParagraphProperties2();
		centeredFrame = new ParagraphProperties2();
		// centeredFrame differs from primaryFrame only by alignment 0x1.
		centeredFrame.setAlignment(0x1);
	}

	/**
	 * Creates a bold text style, given a simple text style.
	 * 
	 * @param simpleText the simple text style; not changed
	 * @return the bold text style
	 */

	private static FontKey createBoldText(FontKey simpleText) {
		FontKey boldText = new FontKey();
		boldText.copyFrom(simpleText);

		// Bold is forced only when the simple style does not set property 1; otherwise the copied
		// value stays.
		if (!simpleText.hasProperty(1))
			boldText.setRightToLeft(true);
		return boldText;
	}

	/**
	 * Create the text style for chart titles. Derived from the document default
	 * text settings.
	 * 
	 * @param baseStyle the base style, if present; if null, creates a default
	 *                  style
	 * @param context   the rendering context
	 * @return the new chart text style
	 */

	private static FontKey createTitleText(MeasureContext baseStyle,
			RenderContext3 context) throws Exception {
		FontKey textStyle = new FontKey();
		textStyle.setHighlightColor(new Percent(1000));
		textStyle.setAsciiFont(new TextStyle());
		textStyle.getAsciiFont().setFontFamily(
				context.getSettings().getFonts()
						.getName(131073));
		// Falls back to Calibri when the font name from the settings is rejected by isValidName.
		if (!StringUtil2.isValidName(textStyle.getAsciiFont().getFontFamily()))
			textStyle.getAsciiFont().setFontFamily("Calibri");
		textStyle.setShadow(createAxisFormat(context));

		FontKey result;
		if (baseStyle != null)
			result = baseStyle.getFont();
		else
			result = new FontKey();
		// Runs after textStyle is fully built, so the font fallback and the shadow fill are part
		// of what is copied.
		result.copyFrom(textStyle);

		return result;
	}

	/**
	 * Creates a Fill2 object from the first theme line color.
	 * 
	 * @param context the rendering context
	 * @return the fill
	 * @throws Exception if anything goes wrong
	 */

	private static FillFormat createAxisFormat(RenderContext3 context)
			throws Exception {
		// Uses theme line colour 0 from the current cursor state.
		AbstractColor accent1 = context.getMetrics().getState()
				.lineThemeColor(0);

		return new ShadingAdapter(accent1);
	}

	final FontKey getBaseText() {
		return baseText;
	}

	final FontKey getSecondaryText() {
		return secondaryText;
	}

	final FontKey getLabelText() {
		return labelText;
	}

	final ParagraphProperties2 getPrimaryFrame() {
		return primaryFrame;
	}

	final ParagraphProperties2 getCenteredFrame() {
		return centeredFrame;
	}

	private FontKey baseText;
	private FontKey secondaryText;
	private FontKey labelText;
	private ParagraphProperties2 primaryFrame;
	private ParagraphProperties2 centeredFrame;
}

/*
 * Lays out a chart series title. It sizes the title from the measured text bounds, or from font
 * line spacing when isEmpty() holds, and places it centred horizontally at the top of its layout
 * box.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

final class SeriesLayout extends FixedDocumentWriter
{
	SeriesLayout(ChartTitleHolder titleHolder, RenderContext context, Rect seriesTitle)
	{
		super(titleHolder, context, seriesTitle);
	}

	@Override
	final FontKey createLayoutInfo() throws Exception
	{
		FontKey font;
		(font = new FontKey()).copyFrom(getContext().getCursor().getTextStyle().getDefaultFontKey());
		return font;
	}

	@Override
	final float computeWidth(final Document2 document, final TextFitOptions options, final TextFitResult text)
	{
		if (isEmpty())
		{
			return computeAxisWidth(document, options, text);
		}
		// Otherwise the size is the Y component of the fitted text bounds plus the cursor padding
		// on both sides.
		return PackedFloatPair.unpackY(text.getBounds().getPacked()) + (2 * getContext().getCursor().padding);
	}

	@Override
	final void layoutItem(final Rect seriesTitle, final Rect available) throws Exception
	{
		Rect box = getLayoutData();
		// Centres the title across the box width and aligns it with the top of the box.
		float x = box.getLeft() + ((box.getWidth() - getTitleWidth()) / 2);
		float y = box.getTop();

		setOffset(x, y);
	}

	private float computeAxisWidth(final Document2 document, final TextFitOptions options, TextFitResult text)
	{
		float paddedHeight;
		float height = 0;
		// Uses the tallest line spacing among the content's paragraph styles, and falls back to
		// the options' style cache when there are none.
		if (document.getContent() != null && document.getContent().getParagraphStyles().size() > 0)
		{
			for (ParagraphStyle style : document.getContent().getParagraphStyles())
			{
				height = Math.max(height, ChartRenderUtil.measureLineSpacing(style.getProperties().getFontKey(), getContext()));
			}
		}
		else
		{
			height = ChartRenderUtil.measureLineSpacing(options.getStyleCache(), getContext());
		}

		// The text extent is rounded up to a whole multiple of this step, then 2 * 57150 is added;
		// for example, an extent of 250 with a step of 100 gives 300 + 114300.
		float lineThikness = (float) CollectionUtil.nextStep(height);
		return (float) Math.ceil((paddedHeight = PackedFloatPair.unpackY(text.getBounds().getPacked())) / lineThikness) * lineThikness + (2 * 57150);
	}

	@Override
	final float computeHeight() throws Exception
	{
		// Padding is added only when isEmpty() is false.
		return isEmpty() ? getTitleHeight() : getTitleHeight() + getPadding();
	}

}

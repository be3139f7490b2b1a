/*
 * Holds a canvas as the source, a PointRing target set by callers, and a Rect giving the source in
 * target terms. The Rect starts as Rect.EMPTY. loadStyle replaces it with the bounds that
 * BookmarkFieldHelper computes for a shape node against the canvas.
 */
package tika.words;

final class StyleContext2
{
	StyleContext2(tika.words.internal.Canvas2 canvas)
        {
		sourceStyle = canvas;
		styleValue = tika.words.internal.Rect.EMPTY;
        }

	/**
	 * Overwrites any value set earlier through setStyleValue.
	 */
	final void loadStyle(ShapeLayout4 node) throws Exception
        {
		styleValue = BookmarkFieldHelper.getShapeBounds(node, sourceStyle);
        }

	final tika.words.internal.Canvas2 getSourceStyle()
        {
		return sourceStyle;
        }

	final PointRing getTargetStyle()
        {
		return targetStyle;
        }

	final void setTargetStyle(PointRing value)
        {
		targetStyle = value;
        }

	final tika.words.internal.Rect getStyleValue()
        {
		return styleValue;
        }

	final void setStyleValue(tika.words.internal.Rect value)
        {
		styleValue = value;
        }

        /// Source style.
	private tika.words.internal.Canvas2 sourceStyle;
        /// Target style.
	private PointRing targetStyle;
        /// Source style in target context.
	private tika.words.internal.Rect styleValue;

}

package tika.words;

import tika.words.internal.PathGroup;
import tika.words.internal.PathTransform;
import tika.words.internal.RenderParameters;
import tika.words.internal.ShapeBounds;
import tika.words.internal.StrokeDefaults;
import tika.words.internal.StrokeStyle;
import tika.words.internal.VectorPath;

/**
 * Applies a thin stroke style to rendered paths.
 */
final class StrokeEffect implements Renderer
{
	/**
	 * Set the stroke of the path to the configured style, or to a default one.
	 * 
	 * @param exemplar Exemplar outline
	 * @param polygon Polygon
	 * @param font Alignment
	 * @param bounds Shape bounds
	 * @return Stroked path
	 */
	@Override
	public final VectorPath render(VectorPath exemplar, PathGroup polygon, PathTransform font,
			ShapeBounds bounds)
	{
		// The other arguments are ignored; the exemplar is changed in place and returned. Until
		// endSection receives a non-null style, the default paint stroke of width 0.15 is used.
		exemplar.setStroke(strokeStyle != null ? strokeStyle : new StrokeStyle(StrokeDefaults.PAINT, 0.15f));
		return exemplar;
	}
	
	@Override
	public final void beginSection(RenderParameters parameters)
	{}
	
	@Override
	public final void endSection(StrokeStyle style)
	{
		// A null style keeps the previous stroke; otherwise the given style is kept but its width
		// is forced to 0.15.
		if (style != null)
		{
			strokeStyle = style.copy();
			strokeStyle.setWidth(0.15f);
		}
	}
	
	private StrokeStyle strokeStyle;
}

package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.Transform;

final class ShapeDrawer
	extends ShapeEmitter
{
	ShapeDrawer(final ShapeBase base)
	{super(base);}
	
	private void applyPosition(final DrawCanvas background,
			final TransformStack parent)
	{
		// two floats packed into one long: the low 32 bits hold the first one
		final long scaleFactor = DrawingShapeRenderer.getScaleFactor(getContext().getShape());
		final ColorPair CxCy;
		// The low float goes in as the first scale and the high float as the second. The darkened
		// result is what gets applied.
		final Transform t = (CxCy = parent.currentTransforms(Float.intBitsToFloat((int)scaleFactor),
							PackedPoint.getY(scaleFactor),
						true)).getDarkened();
		// A canvas without a transform takes this one; otherwise it is concatenated to the
		// canvas's own.
		if (background.getTransform() == null) background.setTransform(t);
		else background.getTransform().multiply(t);
	}
	
	@Override
	public final Drawable resolve(final SeriesData param) throws Exception
	{
		// The shape's transform stays pushed while content is built and positioned. The finally
		// block pops it even on exceptions, so the stack stays balanced.
		param.getStatistics().push(getContext().getTransform());
		try
		{
			// Content gets its own SeriesData, sequenced by the shape's size in points. The
			// caller's sequence is left as it was.
			final SeriesData param2 = new SeriesData(param.getSource());
			final Drawable background;
			param2.setSequence(getBase().getBoundsInPointsRect().getSize());
			// createContent must return a DrawCanvas here, otherwise the cast throws.
			applyPosition((DrawCanvas)(background = createContent(param2)), param.getStatistics());
			return background;
		}
		finally {param.getStatistics().pop();}
	}
}

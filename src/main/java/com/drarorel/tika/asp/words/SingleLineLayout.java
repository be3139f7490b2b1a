/*
 * Supplies Shape3DLayoutBase with a fixed DefaultStrokeEffect fill style, an OutlineOffsetter line
 * style and a ClipFilter built with false. FlaggedLayout differs by passing true and by taking its
 * fill style from NodeUtils.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

final class SingleLineLayout extends Shape3DLayoutBase
{
	// The identity argument is ignored; this layout always passes 1.
	SingleLineLayout(ShapeEffectParams shape, int shapeIdentity)
	{
		super(shape, 1);
	}

	@Override
	protected final ContentAppender createFillStyle()
	{
		return new DefaultStrokeEffect();
	}

	@Override
	protected final ShapeArranger createLineStyle()
	{
		return new OutlineOffsetter();
	}

	@Override
	protected final ClipFilter createGeometry(Vector3D fillColor, Vertex3D strokeColor)
	{
		return new ClipFilter(false, fillColor, strokeColor, shape.getProjectionType());
	}
}

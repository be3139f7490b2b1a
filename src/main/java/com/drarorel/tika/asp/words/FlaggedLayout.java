/*
 * Supplies a Shape3DLayoutBase with its three parts: a content appender from NodeUtils that
 * receives the paragraph flag and shape id, a ClipFilter built with true and the shape's
 * projection type, and an ArrowHeadBuilder for lines.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

final class FlaggedLayout extends Shape3DLayoutBase
{
	FlaggedLayout(ShapeEffectParams shape, int shapeIdentity, boolean paragraphFlag)
	{
		super(shape, shapeIdentity);
		flag = paragraphFlag;
	}

	@Override
	protected final ContentAppender createFillStyle()
	{
		return NodeUtils.createContentAppender(shape, flag, this.shapeId);
	}

	@Override
	protected final ClipFilter createGeometry(Vector3D fillVector3d, Vertex3D strokeVertex3d)
	{
		return new ClipFilter(true, fillVector3d, strokeVertex3d, shape.getProjectionType());
	}

	private boolean flag;

	@Override
	protected final ShapeArranger createLineStyle()
	{
		return new ArrowHeadBuilder();
	}
}

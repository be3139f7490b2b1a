/*
 * Finds the union rectangle of a set of shapes. The shapes go into a drawing list, and a fresh
 * collector visits that list. Each visited table node is measured on a deep copy with its stroke
 * cleared, and the result is merged into the running bounds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

final class BoundsCollector extends ImageUtil {
	static RectF boundsOf(ShapeNode[] shapes) throws Exception {
		DrawCanvas list = new DrawCanvas();
		list.appendAll(shapes);
		return computeBounds(list);
	}

	static RectF computeBounds(DrawCanvas list) throws Exception {
		// A new instance is made for each call, since the running bounds live in a field.
		BoundsCollector tracker = new BoundsCollector();
		return tracker.collectInto(list);
	}

	private RectF collectInto(DrawCanvas list) throws Exception {
		bounds = RectF.EMPTY;
		list.accept(this);
		return bounds;
	}

	@Override
	public final void visitTable(ShapeNode shapeNode) throws Exception {
		// Copying first means clearing the stroke for measuring leaves the caller's shape
		// untouched.
		ShapeNode clone = shapeNode.deepCopy();
		clone.setStroke((StrokeStyle) null);
		RectF elementBounds = boundsHelper.calculate(clone);
		// EMPTY means nothing has been measured yet, so the first element replaces it instead of
		// being unioned with it.
		bounds = RectF.areEqual(bounds, RectF.EMPTY)
				? elementBounds
				: RectF.union(bounds, elementBounds);

		super.visitTable(shapeNode);
	}

	private RectF bounds;
	private BoundsCalculator2 boundsHelper = new BoundsCalculator2();
}

/*
 * Renders a ShapeGeometry's paths through a PathWriter. Both entry points first calculate the
 * geometry's guides at the writer's scale, which changes the guide values stored on that geometry.
 * Each path is then rendered with DmlPathRenderer. collectShape merges every path into one
 * ShapeNode and returns null when nothing was drawn. renderPaths makes one node per path on a
 * DrawCanvas and may then adjust a stroked rect outline.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

final class GeometryRenderer {
	
	private ShapeGeometry geometry;

	private GeometryRenderer(ShapeGeometry geometry) {
		this.geometry = geometry;
	}
	
	static ShapeNode collectShape(ShapeGeometry geometry, PathWriter writer) {
		return new GeometryRenderer(geometry).collectPath(writer);
	}

	static DrawCanvas renderPaths(ShapeGeometry geometry, PathWriter writer)
			throws Exception {
		return new GeometryRenderer(geometry).collectPaths(writer);
	}
	
	private ShapeNode collectPath(PathWriter writer) {
		// Paths refer to guide values, so the guides must be calculated before any path is
		// rendered.
		geometry.getGuides().calculate((float) writer.getScaleX(), (float) writer.getScaleY());
		ShapeNode shape = new ShapeNode();

		for (ShapeExtent path : geometry.getPaths()) {
			DmlPathRenderer.renderTo(path, shape, writer);
		}

		if (shape.getGeometry().getCount() == 0) {
			return null;
		}

		return shape;
	}

	private DrawCanvas collectPaths(PathWriter writer) throws Exception {
		geometry.getGuides().calculate((float) writer.getScaleX(), (float) writer.getScaleY());

		DrawCanvas canvas = new DrawCanvas();

		for (ShapeExtent path : geometry.getPaths()) {
			ShapeNode shape;

			// Paths that build to null are skipped.
			if ((shape = DmlPathRenderer.build(path, writer)) != null) {
				canvas.append(shape);
			}
		}

		fitRectPath(canvas, writer);
		return canvas;
	}

	/**
	 * Acts only for a reversed writer and a "rect" preset whose canvas holds one stroked node with
	 * one subpath of exactly three segments.
	 */
	private void fitRectPath(DrawCanvas canvas, PathWriter writer) {
		if (!writer.isReversed()) {
			return;
		}

		if (!"rect".equals(geometry.getPresetName())
				|| canvas.getCount() != 1) {
			return;
		}

		ShapeNode shape;
		if ((shape = (ShapeNode) canvas.getChild(0)).getGeometry().getCount() != 1) {
			return;
		}

		if (shape.getStroke() == null) {
			return;
		}

		Subpath subpath;
		if ((subpath = shape.getGeometry().getSubpaths().get(0)).getCount() != 3) {
			return;
		}

		float radius;
		double minSize;
		// With a minimum scale of 0.5 and a stroke width of 2, 0.5 < 2, so radius = 2 / 0.5 = 4;
		// with a minimum scale of 3, radius is half the width, 1.
		radius = (minSize = Math.min(writer.getScaleX(), writer.getScaleY())) < shape.getStroke()
				.getWidth() ? shape.getStroke().getWidth() / (float) minSize : shape
				.getStroke().getWidth() / 2;

		// Move both end points of each of the three segments inwards/outwards by the computed offset
		setCorner(subpath, 0, -radius, -radius, radius, -radius);
		setCorner(subpath, 1, radius, -radius, radius, radius);
		setCorner(subpath, 2, radius, radius, -radius, radius);
	}

	/**
	 * Segments that are not LinePath are left unchanged.
	 */
	private static void setCorner(Subpath subpath, int index, float dX1,
			float dY1, float dX2, float dY2) {
		LinePath linePath;
		if ((linePath = NodeUtils.safeCast(subpath.getSegments()
				.get(index), LinePath.class)) != null) {
			offsetPoint(linePath.getValues(), 0, dX1, dY1);
			offsetPoint(linePath.getValues(), 1, dX2, dY2);
		}
	}

	private static void offsetPoint(LongList points, int index, float dX,
			float dY) {
		long packed;
		packed = points.get(index);
		// X is read as the float whose bits are the low 32 bits of the packed long, and Y through
		// FixedPoint.getY; both are offset and packed again.
		points.set(index, FixedPoint.pack(Float.intBitsToFloat((int) packed)
				+ dX, FixedPoint.getY(packed) + dY));
	}

}

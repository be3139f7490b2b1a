/*
 * Builds render helpers for fills: a Shading whose background pattern colour is the given colour,
 * and a Transform that scales by the render context's factors while keeping a given point fixed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Helpers shared by the fill formats when they render: a solid shading from one colour, and the
 * scaling of a fill image about a point.
 */
final class FillUtil {
	private FillUtil() {
	}

	/**
	 * A solid shading of the given colour: a clear texture (0) over the colour as background, so
	 * the whole area shows that colour.
	 */
	static Shading createShading(Color2 color) {
		Shading shading = new Shading();
		shading.setBackgroundPatternColorData(color);
		return shading;
	}

	/**
	 * The context's scale applied about the given origin (a FixedPoint packed point): the origin
	 * stays where it is. A mirrored axis (negative scale) about the centre of the bounds maps the
	 * fill back onto the same bounds.
	 */
	static Transform transformAt(RenderContext2 ctx, long origin) {
		float sx = (float) ctx.getScaleX();
		float sy = (float) ctx.getScaleY();
		// The x coordinate is the low 32 bits of the packed point read as float bits; with scale 2
		// and x 10 the offset is 10 - 2 * 10 = -10, so x 10 maps to 2 * 10 - 10 = 10 and stays
		// put.
		float ox = Float.intBitsToFloat((int) origin);
		float oy = FixedPoint.getY(origin);
		return new Transform(sx, 0.0F, 0.0F, sy, ox - sx * ox, oy - sy * oy);
	}
}

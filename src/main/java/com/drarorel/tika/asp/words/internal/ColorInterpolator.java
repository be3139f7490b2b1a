/*
 * Blends two colors by mapping each into another three-component space with one fixed 3×3 matrix,
 * mixing there, and mapping back with a second matrix.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Blends two colors linearly after converting them to XYZ components.
 */
public final class ColorInterpolator {
	public static Color2 interpolate(Color2 a, Color2 b, double t) {
		if (t == 0)
			return b;

		if (t == 1)
			return a;

		double[] xa = toComponents(a);
		double[] xb = toComponents(b);
		for (int i = 0; i < 3; i++)
			xb[i] = (xa[i] * t) + (xb[i] * (1 - t));

		return fromComponents(xb);
	}

	private static double[] toComponents(Color2 c) {
		return DoubleUtil.multiply(toXyz, NodeUtils.toVector(c));
	}

	private static Color2 fromComponents(double[] xyz) {
		return NodeUtils.toColor(
				DoubleUtil.multiply(fromXyz, xyz));
	}

	/**
	 * toXyz and fromXyz each hold the nine coefficients of a 3×3 matrix, passed as they are to
	 * DoubleUtil.multiply.
	 */
	private static double[] toXyz = new double[] { 0.4360747, 0.3850649, 0.1430804, 0.2225045, 0.7168786, 0.0606169,
			0.0139322, 0.0971045, 0.7141733 };
	private static double[] fromXyz = new double[] { 3.1338561, -1.6168667, -0.4906146, -0.9787684, 1.9161415,
			0.033454, 0.0719453, -0.2289914, 1.4052427 };
}

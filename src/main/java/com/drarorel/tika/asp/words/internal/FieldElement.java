/*
 * Gives Karatsuba multiplication and squaring on 16-word int arrays, each split into 8-word halves
 * at offsets 0 and 8 and built from 8-word operations, and fills a 32-word output. It also carries
 * a scale factor that starts at 1.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class FieldElement
{
	protected FieldElement(int length)
	{
	}

	final int getOffset()
	{
		return offset;
	}
	private int offset = 0;

	final float getScale()
	{
		return scale;
	}
	final void setScale(float value)
	{
		scale = value;
	}
	private float scale = 1.0f;

	// Multiplies two 512-bit values from their 256-bit halves (Karatsuba), giving a 1024-bit product
	public static void multiply(int[] x, int[] y, int[] product)
	{
		Int256Math.multiply(x, y, product);
		Int256Math.multiplyAt(x, 8, y, 8, product, 16);

		int carry24 = Int256Math.addToEachOther(product, 8, product, 16);
		int carry16 = carry24 + Int256Math.addTo(product, 0, product, 8, 0);
		carry24 += Int256Math.addTo(product, 24, product, 16, carry16);

		int[] diffX = new int[8];
		int[] diffY = new int[8];
		// Each diff stores the magnitude of a half difference; when the two results differ,
		// (xH-xL)(yH-yL) is negative and its magnitude is added instead. Example: xH=3, xL=1,
		// yH=2, yL=5 gives 6+5+6=17, which is 3*5+1*2.
		boolean negative = Int256Math.diff(x, 8, x, 0, diffX, 0) != Int256Math.diff(y, 8, y, 0, diffY, 0);

		int[] middle = new int[16];
		Int256Math.multiply(diffX, diffY, middle);

		CMapStream.addWordAt(32, carry24 + (negative ? CMapStream.addTo(16, middle, 0, product, 8)
				: CMapStream.subtractFrom(16, middle, 0, product, 8)), product, 24);
	}

	// Squares a 512-bit value from its 256-bit halves (Karatsuba), giving a 1024-bit result
	public static void square(int[] x, int[] result)
	{
		Int256Math.square(x, result);
		Int256Math.squareAt(x, 8, result, 16);

		int carry24 = Int256Math.addToEachOther(result, 8, result, 16);
		int carry16 = carry24 + Int256Math.addTo(result, 0, result, 8, 0);
		carry24 += Int256Math.addTo(result, 24, result, 16, carry16);

		int[] diff = new int[8];
		// The result of diff is ignored because a square is never negative, so the middle product
		// is always subtracted.
		Int256Math.diff(x, 8, x, 0, diff, 0);

		int[] middle = new int[16];
		Int256Math.square(diff, middle);

		CMapStream.addWordAt(32, carry24 + CMapStream.subtractFrom(16, middle, 0, result, 8), result, 24);
	}
}

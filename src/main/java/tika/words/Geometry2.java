/*
 * Holds a rectangle as four edges plus two strings, where the no-argument form leaves the edges 0
 * and the strings null.
 */
package tika.words;

final class Geometry2
{
	Geometry2(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	Geometry2()
	{
	}

	int left, top;
	int right, bottom;
	String value;
	String label;
}

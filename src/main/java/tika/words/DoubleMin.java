/*
 * Returns the smaller of two doubles, giving b on ties or when either value is NaN.
 */
package tika.words;

final class DoubleMin implements BinaryOp
{
	@Override
	public final double combine(double a, double b)
	{
		if (a < b) {
			return a;
		}
		return b;
	}
}

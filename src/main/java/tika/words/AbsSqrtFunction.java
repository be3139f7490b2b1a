/*
 * Maps v to the square root of |v|, so -9 gives 3.
 */
package tika.words;

final class AbsSqrtFunction
    implements Curve
{

    @Override
    public final double transform(double v)
    {
        return Math.sqrt(Math.abs(v));
    }
}

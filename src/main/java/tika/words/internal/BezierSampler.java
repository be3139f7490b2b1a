/*
 * Evaluates a quadratic Bezier curve whose three points come from one TripleList entry. Each point
 * is packed in a long, with X as float bits in the low 32 bits and Y read through
 * PackedPoint.unpackY. The constructor precomputes the per-axis polynomial coefficients P0 - 2P1 +
 * P2 and 2(P1 - P0) and packs them the same way. As a result, sample needs only t²·a + t·b + P0
 * per axis.
 */
package tika.words.internal;

final class BezierSampler
{
    /**
     The first point of the curve.
     */
    private long controlValue = 0;
    /**
     The middle point of the curve.
     */
    private long midValue = 0;
    /**
     The coefficient of the squared parameter.
     */
    private long startValue = 0;
    /**
     The coefficient of the linear parameter.
     */
    private long endValue = 0;
    /**
     The last point of the curve.
     */
    private long tailValue = 0;

    /**
     * Returns 0 for a parameter outside [0,1], and returns the stored end points exactly at 0 and
     * 1 without rounding. Example: points (0,0), (1,2), (2,0) give coefficients (0,-4) and (2,4),
     * so t = 0.5 yields x = 0·0.25 + 2·0.5 = 1 and y = -4·0.25 + 4·0.5 = 1.
     */
    final long sample(float parameter)
    {
        if (parameter < 0 || parameter > 1)
        {
            return 0;
        }

        if (parameter == 0)
        {
            return controlValue;
        }

        if (parameter == 1)
        {
            return tailValue;
        }

        return PackedPoint.packFloats(evaluate(parameter, true),
                evaluate(parameter, false));
    }

    private float evaluate(float parameter, boolean useX)
    {
        float start = useX ? Float.intBitsToFloat((int)startValue) : PackedPoint.unpackY(startValue);
        float end = useX ? Float.intBitsToFloat((int)endValue) : PackedPoint.unpackY(endValue);
        float control = useX ? Float.intBitsToFloat((int)controlValue) : PackedPoint.unpackY(controlValue);

        return start * MathUtil.square(parameter) +
                end * parameter +
                control;
    }

    BezierSampler(TripleList coeffs, int index)
    {
        controlValue = coeffs.getFirst(index);
        midValue = coeffs.getSecond(index);
        tailValue = coeffs.getThird(index);

        // Both term methods read the three point fields, so these lines must follow the
        // assignments above.
        startValue = PackedPoint.packFloats(curvatureTerm(true), curvatureTerm(false));
        endValue = PackedPoint.packFloats(slopeTerm(true), slopeTerm(false));
    }

    private float curvatureTerm(boolean useX)
    {
        float control = useX ?
                Float.intBitsToFloat((int)(controlValue))
                :
                PackedPoint.unpackY(controlValue);
        float mid = useX ? Float.intBitsToFloat((int)(midValue)) : PackedPoint.unpackY(midValue);
        float tail = useX ?
                Float.intBitsToFloat((int)(tailValue))
                :
                PackedPoint.unpackY(tailValue);
        float result = control - mid * 2 + tail;
        return result;
    }

    private float slopeTerm(boolean useX)
    {
        float control = useX ?
                Float.intBitsToFloat((int)(controlValue))
                :
                PackedPoint.unpackY(controlValue);
        float mid =
                useX ? Float.intBitsToFloat((int)(midValue)) : PackedPoint.unpackY(midValue);

        float result = -2 * control + mid * 2;
        return result;
    }

    final long getStartValue()
    {
        return startValue;
    }

    final long getEndValue()
    {
        return endValue;
    }

    final long getControlValue()
    {
        return controlValue;
    }
}

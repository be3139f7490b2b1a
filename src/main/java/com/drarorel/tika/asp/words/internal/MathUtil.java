/*
 * Static helpers for rounding, floors, logarithms, clamping and unit conversion. Each helper
 * stands alone and keeps no state.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers. Rounding goes to the even neighbour at a midpoint unless a mode says otherwise,
 * and logarithms take their base as the second argument.
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static double round(double value) {
        // Math.rint rounds a midpoint to the even neighbour: 2.5 gives 2.0 and -0.5 gives -0.0.
        return Math.rint(value);
    }

    public static double round(double value, int digits) {
        return round(value, digits, MathMode.TO_EVEN);
    }

    /** Rounds to the given digits after the point; mode MathMode.TO_EVEN, or 1 for away from zero. */
    public static double round(double value, int digits, int mode) {
        // BigDecimal cannot hold NaN or infinity and would throw, so these values are returned
        // unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Going through Double.toString rounds the shortest decimal form: 2.675 is taken as
        // "2.675", so HALF_UP gives 2.68, not the 2.67 that its exact binary value would give. Any
        // mode other than TO_EVEN rounds half up, and negative digits round to tens: -2 turns
        // 1234.5 into 1200.0.
        return new BigDecimal(Double.toString(value))
                .setScale(digits, mode == MathMode.TO_EVEN ? RoundingMode.HALF_EVEN : RoundingMode.HALF_UP).doubleValue();
    }

    public static double floor(double value) {
        return Math.floor(value);
    }

    /** The largest value with the given digits after the point that is not above value. */
    public static double floor(double value, int digits) {
        double scale = Math.pow(10, digits);
        // floor(2.349, 2) is floor(234.9) / 100, which is 2.34.
        return Math.floor(value * scale) / scale;
    }

    public static double ceil(double value) {
        return Math.ceil(value);
    }

    /** value / divisor, rounded up, for non-negative values. */
    public static int ceilDiv(int value, int divisor) {
        // ceilDiv(7, 2) is (7 + 1) / 2, which is 4. The value value + divisor - 1 must fit in an
        // int.
        return (value + divisor - 1) / divisor;
    }

    /** The whole part, towards zero. */
    public static double integerPart(double value) {
        // integerPart(-2.7) is -2.0, and integerPart(2.7) is 2.0.
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }

    public static double log(double value, double base) {
        // The quotient of two natural logarithms, so log(8, 2) is 3 up to floating-point error.
        return Math.log(value) / Math.log(base);
    }

    public static int sign(float value) {
        if (Float.isNaN(value)) {
            throw new ArithmeticException("Function does not accept floating point Not-a-Number values.");
        }
        // Both 0.0f and -0.0f give 0.
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    public static double clamp(double value, double min, double max) {
        // A NaN value stays NaN, and when min is above max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static short min(short a, short b) {
        return a < b ? a : b;
    }

    public static short max(short a, short b) {
        return a > b ? a : b;
    }

    public static boolean isZero(long value) {
        return value == 0;
    }

    /** Rounds to the nearest int, to the even one at a midpoint. */
    public static int toInt(float value) {
        // toInt(2.5f) is 2. Values beyond the int range become Integer.MIN_VALUE or MAX_VALUE
        // through the cast.
        return (int) Math.rint(value);
    }

    /** A length in EMUs, to whole EMUs. */
    public static double toEmu(double value) {
        return Math.rint(value);
    }

    /** A length in points, to whole points. */
    public static double toPoints(double value) {
        return Math.rint(value);
    }

    public static double pointsToTwips(double points) {
        // There are 20 twips to a point, so 12 points give 240.
        return points * 20.0;
    }

    public static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /** value scaled by a percentage: 100 keeps it. */
    public static int scale(int value, int percent) {
        // The product is taken as a long, so scale(50000000, 150) gives 75000000 without overflow.
        // Division cuts towards zero, so scale(5, 33) gives 1.
        return (int) ((long) value * percent / 100);
    }
}

/*
 * Static, stateless number helpers that the rest of the engine calls: equality and zero tests
 * built on a magnitude-scaled epsilon, detection of the -Double.MAX_VALUE or NaN absent-value
 * marker, several rounding and integer-division modes, angle and rectangle normalisation, a prime
 * lookup for table capacities, a 3x3 matrix-vector product and an exact-length byte read. The
 * methods read only the constants and their arguments, so they need no call order.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Static helpers for the engine's floating-point values: tolerant comparisons, the
 * -Double.MAX_VALUE "undefined" sentinel, rounding to whole units, clamping, angle ranges and a
 * few integer divisions used by the table layout.
 */
public final class DoubleUtil {
    /**
     * Two doubles closer than this (scaled by their magnitude when it exceeds 1) count as equal.
     */
    private static final double EPSILON = 1.0E-10;

    /**
     * The float counterpart of {@link #EPSILON}; floats carry about seven significant digits.
     */
    private static final float FLOAT_EPSILON = 1.0E-5F;

    /**
     * The value the style and property readers return for a size or number that is absent.
     */
    private static final double UNDEFINED = -Double.MAX_VALUE;

    /**
     * Degrees in one turn, the modulus for normalizeDegrees.
     */
    private static final double FULL_CIRCLE = 360.0;

    /**
     * Radians in one turn, the modulus for normalizeRadians.
     */
    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * Primes for hash table sizes; each is a little more than the previous one times 1.2.
     */
    private static final int[] PRIMES = {
            3, 7, 11, 17, 23, 29, 37, 47, 59, 71, 89, 107, 131, 163, 197, 239, 293, 353, 431, 521,
            631, 761, 919, 1103, 1327, 1597, 1931, 2333, 2801, 3371, 4049, 4861, 5839, 7013, 8419,
            10103, 12143, 14591, 17519, 21023, 25229, 30293, 36353, 43627, 52361, 62851, 75431,
            90523, 108631, 130363, 156437, 187751, 225307, 270371, 324449, 389357, 467237, 560689,
            672827, 807403, 968897, 1162687, 1395263, 1674319, 2009191, 2411033, 2893249, 3471899,
            4166287, 4999559, 5999471, 7199369};

    private DoubleUtil() {
    }

    /**
     * True when the value lies within the tolerance of 0.
     */
    public static boolean isZero(double value) {
        // The test is <=, so a value exactly at EPSILON still counts as zero; NaN fails every
        // comparison and so is never zero.
        return Math.abs(value) <= EPSILON;
    }

    /**
     * True when the value lies within the float tolerance of 0.
     */
    public static boolean isZero(float value) {
        // The float bound is absolute, not scaled: 1E-6F is zero and 2E-5F is not.
        return Math.abs(value) <= FLOAT_EPSILON;
    }

    /**
     * The negation of {@link #isZero(double)}.
     */
    public static boolean isNonZero(double value) {
        return !isZero(value);
    }

    /**
     * True when both values are the same number within the tolerance. The tolerance grows with
     * the magnitude, so 1E12 and 1E12 + 1E-3 are equal too. NaN equals nothing.
     */
    public static boolean areEqual(double a, double b) {
        // The exact check is needed for equal infinities, whose difference is NaN and would fail
        // the tolerance test below.
        if (a == b) {
            return true;
        }
        // The scale is at least 1, so near zero the tolerance is the plain EPSILON; for a = 3 and
        // b = 3 + 5E-10 it is 3E-10, and the two are not equal.
        double scale = Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
        return Math.abs(a - b) <= EPSILON * scale;
    }

    /**
     * Float version of {@link #areEqual(double, double)}.
     */
    public static boolean areEqual(float a, float b) {
        if (a == b) {
            return true;
        }
        // Same scaling as the double version: at 1000 the tolerance becomes 1000 * 1E-5 = 0.01.
        float scale = Math.max(1.0F, Math.max(Math.abs(a), Math.abs(b)));
        return Math.abs(a - b) <= FLOAT_EPSILON * scale;
    }

    /**
     * True when the values differ by no more than the given tolerance.
     */
    public static boolean areEqual(double a, double b, double tolerance) {
        // The tolerance here is absolute and does not grow with the magnitude; the exact test
        // again covers equal infinities.
        return a == b || Math.abs(a - b) <= tolerance;
    }

    /**
     * True when a is below b and not equal to it within the tolerance.
     */
    public static boolean isLessThan(double a, double b) {
        // 3 - 1E-12 against 3 gives false: a < b holds, but the two are equal within the
        // tolerance.
        return a < b && !areEqual(a, b);
    }

    /**
     * True for a value above 0.
     */
    public static boolean isPositive(double value) {
        // No tolerance here, unlike isZero: 1E-12 is positive even though isZero also holds for
        // it.
        return value > 0.0;
    }

    /**
     * True when every value is zero within the tolerance.
     */
    public static boolean areAllZero(double... values) {
        // An empty argument list gives true.
        for (double value : values) {
            if (!isZero(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the -Double.MAX_VALUE sentinel that marks an absent size or number, and for NaN,
     * which some computations yield for the same case.
     */
    public static boolean isUndefined(double value) {
        // An exact comparison is enough because the marker is a single value; -Double.MAX_VALUE /
        // 2 is an ordinary number.
        return value == UNDEFINED || Double.isNaN(value);
    }

    /**
     * Rounds half away from zero, so 127.5 gives 128 and -2.5 gives -3.
     */
    public static int roundToInt(double value) {
        // The magnitude is rounded and the sign restored, which makes rounding symmetric;
        // Math.round would take -2.5 to -2. The int cast saturates huge values and turns NaN into
        // 0.
        return (int) (value < 0.0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

    /**
     * Rounds up to the next whole number, so 2.1 gives 3 and -2.9 gives -2.
     */
    public static int roundUpToInt(double value) {
        // The cast saturates the same way: values beyond the int range give Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        return (int) Math.ceil(value);
    }

    /**
     * Rounds a non-negative value up to a multiple of the given step; 15 with step 4 gives 16.
     */
    public static int roundUp(int value, int multiple) {
        // Java's % keeps the sign of value, hence the non-negative precondition. For 15 with step
        // 4, 15 % 4 = 3 and 15 + 4 - 3 = 16. A multiple of 0 throws ArithmeticException.
        int remainder = value % multiple;
        return remainder == 0 ? value : value + multiple - remainder;
    }

    /**
     * Long version of {@link #roundUp(int, int)}.
     */
    public static long roundUp(long value, long multiple) {
        // A zero multiple throws ArithmeticException here too.
        long remainder = value % multiple;
        return remainder == 0 ? value : value + multiple - remainder;
    }

    /**
     * Drops the fraction, so 2.9 gives 2 and -2.9 gives -2.
     */
    public static int toInt(double value) {
        // Truncates toward zero and saturates outside the int range.
        return (int) value;
    }

    /**
     * Narrows to 16 bits.
     */
    public static short toShort(int value) {
        // Keeps the low 16 bits, so 40000 becomes 40000 - 65536 = -25536.
        return (short) value;
    }

    /**
     * Values beyond the float range become infinity, and precision drops to about seven digits.
     */
    public static float toFloat(double value) {
        return (float) value;
    }

    /**
     * The value at float precision, so sizes stored from it survive a float round trip.
     */
    public static double toPrecision(double value) {
        // The float result widens back to double when returned, so 0.1 gives 0.10000000149011612.
        return (float) value;
    }

    /**
     * -1, 0 or 1 by the sign of the value; values within the tolerance of 0 give 0.
     */
    public static int sign(double value) {
        // Uses the tolerant zero test, so 1E-11 gives 0.
        return isZero(value) ? 0 : value > 0.0 ? 1 : -1;
    }

    /**
     * Expects min <= max; when it is not, a value below min returns min before max is checked.
     */
    public static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Float version, with the tests in the same order.
     */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Maps an angle in degrees into 0 (inclusive) to 360 (exclusive); -90 gives 270.
     */
    public static double normalizeDegrees(double degrees) {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90 and the next step adds one
        // turn.
        double result = degrees % FULL_CIRCLE;
        if (result < 0.0) {
            result += FULL_CIRCLE;
        }
        // Adding 360 to a tiny negative remainder such as -1E-14 rounds to exactly 360; mapping
        // that to 0 keeps the upper bound exclusive.
        return result >= FULL_CIRCLE ? 0.0 : result;
    }

    /**
     * Maps an angle in radians into 0 (inclusive) to 2π (exclusive).
     */
    public static double normalizeRadians(double radians) {
        // Same steps as normalizeDegrees with 2π as the modulus; 5π/2 gives π/2, up to rounding.
        double result = radians % TWO_PI;
        if (result < 0.0) {
            result += TWO_PI;
        }
        return result >= TWO_PI ? 0.0 : result;
    }

    /**
     * A rectangle with the same corners and a non-negative width and height: a negative extent
     * moves the origin to the other edge.
     */
    public static RectF normalize(RectF rect) {
        // Only the getters are called on the input; the result is always a new rectangle.
        float x = rect.getX();
        float y = rect.getY();
        float width = rect.getWidth();
        float height = rect.getHeight();
        if (width < 0.0F) {
            // Moving the origin by the negative extent keeps the far edge fixed: x 10 with width
            // -4 becomes x 6 with width 4.
            x += width;
            width = -width;
        }
        if (height < 0.0F) {
            y += height;
            height = -height;
        }
        return new RectF(x, y, width, height);
    }

    /**
     * Points per EMU: one point is 12700 EMU.
     */
    public static double emuToPoints(double emu) {
        // 25400 EMU gives 25400 / 12700 = 2 points.
        return emu / 12700.0;
    }

    public static boolean isOdd(int value) {
        // A bit test instead of % 2, so negative odd numbers such as -3 also give true.
        return (value & 1) != 0;
    }

    public static boolean isEven(int value) {
        return (value & 1) == 0;
    }

    /**
     * The rounded quotient, half away from zero: 1000 / 600 gives 2 and 200 / 600 gives 0.
     */
    public static int divideRounded(int dividend, int divisor) {
        // The division happens in double so the fraction survives for the rounding: -900 / 600 =
        // -1.5 gives -2. A zero divisor does not throw here; the infinite quotient saturates in
        // the cast.
        return roundToInt((double) dividend / divisor);
    }

    /**
     * The quotient with the fraction dropped, the counterpart of {@link #remainder(int, int)}.
     */
    public static int quotient(int dividend, int divisor) {
        // Truncates toward zero, so -7 / 2 gives -3, unlike floorDivide; a zero divisor throws
        // ArithmeticException.
        return dividend / divisor;
    }

    public static int remainder(int dividend, int divisor) {
        // The result takes the sign of the dividend: -7 % 2 is -1, and quotient * divisor +
        // remainder gives the dividend back.
        return dividend % divisor;
    }

    /**
     * The largest whole number not above the quotient, so -7 / 2 gives -4.
     */
    public static int floorDivide(int dividend, int divisor) {
        // Math.floorDiv also throws ArithmeticException for a zero divisor.
        return Math.floorDiv(dividend, divisor);
    }

    /**
     * The smallest prime from the size table that is at least the given capacity, or the next odd
     * number not divisible by a smaller odd number beyond the table.
     */
    public static int getPrime(int min) {
        // The table is ascending, so the first entry not below min is the smallest fit; any min up
        // to 3, including 0 and negative values, gives 3.
        for (int prime : PRIMES) {
            if (prime >= min) {
                return prime;
            }
        }
        // min | 1 sets the low bit, so an even min moves up one (8000000 becomes 8000001) and an
        // odd min stays; stepping by 2 then skips even numbers.
        for (int candidate = min | 1; candidate < Integer.MAX_VALUE; candidate += 2) {
            if (isPrime(candidate)) {
                return candidate;
            }
        }
        // Reached only when no odd candidate below Integer.MAX_VALUE passes the test.
        return min;
    }

    private static boolean isPrime(int candidate) {
        // Among even numbers only 2 is prime, which lets the loop below try odd divisors only.
        if ((candidate & 1) == 0) {
            return candidate == 2;
        }
        // A composite number has a factor no larger than its square root, so trial division can
        // stop there: 49 tries 3, 5 and 7.
        int limit = (int) Math.sqrt(candidate);
        for (int divisor = 3; divisor <= limit; divisor += 2) {
            if (candidate % divisor == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multiplies a 3x3 matrix, flattened row by row into nine values, by a three-value vector.
     */
    public static double[] multiply(double[] matrix, double[] vector) {
        // A new array is returned on each call; neither input is written.
        double[] result = new double[3];
        for (int row = 0; row < 3; row++) {
            // Row-major layout: the entries of row r sit at 3r, 3r + 1 and 3r + 2.
            result[row] = matrix[row * 3] * vector[0] + matrix[row * 3 + 1] * vector[1]
                    + matrix[row * 3 + 2] * vector[2];
        }
        return result;
    }

    /**
     * Reads exactly count bytes from the given position of the source. A source that ends sooner
     * throws, so a wrongly decrypted or truncated buffer is noticed here.
     */
    public static byte[] readBytes(InputSource source, int count, int position) throws Exception {
        // The position is set first, so the result does not depend on where an earlier read left
        // the source.
        source.setPosition(position);
        // A count of 0 skips the loop and returns an empty array.
        byte[] result = new byte[count];
        int offset = 0;
        while (offset < count) {
            // A read may deliver fewer bytes than asked, so each pass requests only what is still
            // missing, starting at the current offset.
            int read = source.read(result, offset, count - offset);
            // A read of 0 is treated like end of data, which also keeps the loop from spinning
            // forever.
            if (read <= 0) {
                throw new IllegalStateException("Unexpected end of data: read " + offset + " of "
                        + count + " bytes.");
            }
            offset += read;
        }
        return result;
    }
}

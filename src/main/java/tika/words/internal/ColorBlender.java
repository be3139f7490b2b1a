/*
 * Blends two colors by converting each into a three-component space with one fixed matrix,
 * interpolating linearly between them, and converting the result back with a second fixed matrix.
 */
package tika.words.internal;

public final class ColorBlender {
    /**
     * A weight of exactly 0 or 1 returns the matching input instance with no matrix round trip.
     * Other weights are not range-checked, so values outside 0..1 extrapolate. Example: weight
     * 0.25 with components 0.8 and 0.4 gives 0.8*0.25 + 0.4*0.75 = 0.5.
     */
    public static ColorValue blend(ColorValue first, ColorValue second, double firstWeight) {
        if (firstWeight == 0) {
            return second;
        }

        if (firstWeight == 1) {
            return first;
        }

        double firstXyzColor[] = toXyz(first);
        double secondXyzColor[] = toXyz(second);
        for (int index = 0; index < 3; index++) {
            // The result overwrites the second color's array in place. Each index reads only its
            // own pair of components before writing, so no later step sees a changed value.
            secondXyzColor[index] = firstXyzColor[index] * firstWeight +
                    secondXyzColor[index] * (1 - firstWeight);
        }

        return fromXyz(secondXyzColor);
    }

    private static double[] toXyz(ColorValue color) {
        return MathUtil.multiply(FORWARD_MATRIX, Checks.toDoubles(color));
    }

    private static ColorValue fromXyz(double[] matrix) {
        return Checks.toColor(MathUtil.multiply(INVERSE_MATRIX, matrix));
    }

    private static double[] FORWARD_MATRIX = {
            0.4360747,
            0.3850649,
            0.1430804,
            0.2225045,
            0.7168786,
            0.0606169,
            0.0139322,
            0.0971045,
            0.7141733
    };

    private static double[] INVERSE_MATRIX = {
            3.1338561,
            -1.6168667,
            -0.4906146,
            -0.9787684,
            1.9161415,
            0.033454,
            0.0719453,
            -0.2289914,
            1.4052427
    };
}

package tika.words;

/**
 * Provides a curve transformation for a value.
 */
interface Curve
{
    /**
     * Works on a primitive double, so there is no boxing and no null input.
     */
    double transform(double p0);
}

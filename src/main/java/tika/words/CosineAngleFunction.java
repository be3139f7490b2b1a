/*
 * Returns d times the cosine of the angle of point (d2, d3), so (10, 3, 4) gives 10 × 3/5 = 6.
 */
package tika.words;

final class CosineAngleFunction implements TernaryOp {
    @Override
    public final double apply(double d, double d2, double d3) {
        return d * Math.cos(Math.atan2(d3, d2));
    }
}

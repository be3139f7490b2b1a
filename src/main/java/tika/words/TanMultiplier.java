/*
 * Combines a and b as a times the tangent of b, after passing b through CollectionUtil.toRadians.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class TanMultiplier implements BinaryOp {

    @Override
    public final double combine(double a, double b) {
        return a * Math.tan(CollectionUtil.toRadians(b));
    }

}

/*
 * Returns d times the cosine of d2, after CollectionUtil.toRadians converts d2.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class CosineFunction implements BinaryOp {
    @Override
    public final double apply(double d, double d2) {
        return Math.cos(CollectionUtil.toRadians(d2)) * d;
    }
}

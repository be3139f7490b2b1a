package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Возвращает a * sin(b), где b переводится в радианы.
/// </summary>
final class SineBinaryOp implements BinaryOp
{
    @Override
    public final double combine(double a, double b) {
       	// The result's magnitude never exceeds |a|, since the sine lies in -1..1.
       	return a * Math.sin(CollectionUtil.toRadians(b));
    }
}

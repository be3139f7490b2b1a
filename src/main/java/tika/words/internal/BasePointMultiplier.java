package tika.words.internal;

import java.math.BigInteger;

/**
 * Basic behavior for a point multiplier.
 */
public abstract class BasePointMultiplier implements PointMultiplier {
	/**
	 * Multiplies the given {@link Point point} by the given {@link BigInteger scalar}.
	 */
	@Override
	public final Point multiply(Point p, BigInteger k) {
		// A zero scalar or an infinity point returns infinity without calling multiplyPositive, so
		// subclasses never receive zero.
		final int sign = k.signum();
		if (sign == 0 || p.isInfinity()) {
			return p.getCurve().getInfinity();
		}

		Point positive = multiplyPositive(p, k.abs());
		// The sign is restored by negation, and the result must pass validatePoint.
		Point result = sign > 0 ? positive : positive.negate();

		return PointUtil.validatePoint(result);
	}

	/**
	 * While the {@link BigInteger scalar} parameter of {@link #multiply(Point, BigInteger)} may be negative or
	 * positive, this method is guaranteed to be called with a positive scalar.
	 */
	protected abstract Point multiplyPositive(Point p, BigInteger k);
}

/*
 * Gathers static helpers for elliptic-curve scalar multiplication, and separately holds four
 * immutable settings (a headers flag and delimiter, quote and comment characters) set in the
 * constructor. twinMultiply computes k*P + l*Q: it first imports Q onto P's curve, then picks a
 * Koblitz, GLV-endomorphism or interleaved-wNAF path. The wNAF paths take signs off the scalars,
 * clamp window widths to between 2 and 16, and turn negative digits into lookups in the negated
 * precomputed tables. Points come back through validatePoint. normalizeAll inverts a run of field
 * elements using a single inversion.
 */
package tika.words.internal;

import java.math.BigInteger;

public class PointUtil {
	private boolean headers;
	
	private char delimiter;
	private char quoteChar;
	private char commentChar;

	public static boolean isDoubleTermPoint(RunList paragraphRuns) {
		// True only if all three tests pass. getCharacteristic is called before the instanceof
		// test, so it runs on any RunList whose dimension is above 1.
		if(paragraphRuns.getDimension() > 1 && paragraphRuns.getCharacteristic().equals(CurveConstants.TWO) && paragraphRuns instanceof ParagraphPartData) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isSingleTerm(RunList paragraphRuns) {
		if(paragraphRuns.getDimension() == 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Every branch passes its result through validatePoint, so an invalid sum throws
	 * IllegalStateException instead of being returned.
	 */
	public static Point twinMultiply(Point p, BigInteger k,
			Point q, BigInteger l) {
		Curve c = p.getCurve();
		q = checkedMultiply(c, q);

		if (c instanceof Curve.Binary) {
			boolean koblitz = ((Curve.Binary) c).isKoblitz();
			if (koblitz) {
				return validatePoint(
						p.multiply(k).add(q.multiply(l)));
			}
		}

		Endomorphism m = c.getEndomorphism();
		if (m instanceof GlvEndomorphism) {
			return validatePoint(multiplyEndomorphic(
					new Point[] { p, q }, new BigInteger[] { k, l },
					(GlvEndomorphism) m));
		}

		return validatePoint(twinMultiplyWnaf(p, k, q, l));
	}

	/**
	 * Performs no arithmetic: it throws IllegalArgumentException when p lies on a different curve,
	 * and otherwise returns c.importPoint(p).
	 */
	public static Point checkedMultiply(Curve c, Point p) {
		if (!c.isSameCurve(p.getCurve())) {
			throw new IllegalArgumentException(
					"Point must be on the same curve");
		}

		return c.importPoint(p);
	}
	
	/**
	 * Replaces points[off..off+len) with their inverses, each also times the inverse of iso when
	 * iso is given. Example with len 2 and elements a, b: zs becomes [a, ab] and u = 1/(ab); the
	 * loop sets the second element to a*u = 1/b and u to 1/a, which then goes to points[off]. len
	 * must be at least 1, or zs[0] is out of range.
	 */
	public static void normalizeAll(FieldElement[] points, int off, int len, FieldElement iso) {
		// Running products of the elements, inverted once and then unwound.
		FieldElement[] zs = new FieldElement[len];

		zs[0] = points[off];
		int i = 0;
		while(++i < len) {
			zs[i] = zs[i - 1].multiply(points[i + off]);
		}
		
		// The loop leaves i equal to len, so this steps back to the full product.
		i--;
		
		if (iso != null) {
			zs[i] = zs[i].multiply(iso);
		}

		FieldElement u = zs[i].invert();

		while (i > 0) {
			// The post-decrement makes j use the old index while zs[i] below uses the new one,
			// which holds the product of every earlier element.
			int j = off + (i--);
			FieldElement tmp = points[j];
			points[j] = zs[i].multiply(u);
			u = u.multiply(tmp);
		}

		// All later factors have been multiplied back out, so u is the inverse of the first
		// element alone.
		points[off] = u;
	}
	
	/**
	 * Simple shift-and-add multiplication.
	 * 
	 * @param p
	 *            The point to multiply.
	 * @param k
	 *            The multiplier.
	 * @return The result of p * k.
	 */
	public static Point multiply2(Point p, BigInteger k) {
		// Uses right-to-left double and add on |k|. For k = 5 (binary 101): bit 0 sets r = P, step
		// 1 doubles to 2P and skips it, step 2 doubles to 4P and adds it, giving 5P. For k = 0 the
		// bit length is 0, so the result is infinity.
		BigInteger kAbs = k.abs();

		Point r = p.getCurve().getInfinity();

		int t = kAbs.bitLength();
		if (t > 0) {
			if (kAbs.testBit(0)) {
				r = p;
			}
			for (int i = 1; i < t; i++) {
				p = p.twice();
				if (kAbs.testBit(i)) {
					r = r.add(p);
				}
			}
		}
		if (k.signum() < 0) {
			return r.negate();
		}
		return r;
	}
	
	public static Point normalizePoint(Curve c, Point p) {
		if (!c.isSameCurve(p.getCurve())) {
			throw new IllegalArgumentException("Point must be on the same curve");
		}

		// Rebuilds the point on c by encoding it uncompressed and decoding it again.
		return c.decodePoint(p.getEncoded(false));
	}
	
	static Point validatePoint(Point result) {
		if (!result.isValid(false, false)) {
			throw new IllegalStateException("Invalid result");
		}
		return result;
	}
	
	static Point twinMultiplyWnaf(Point p, BigInteger k, Point q,
			BigInteger l) {
		boolean negP = k.signum() < 0, negQ = l.signum() < 0;

		k = k.abs();
		l = l.abs();

		int minWidth = 2;

		// The clamp keeps widths from 2 to 16: a window size of 1 becomes 2, and 20 becomes 16.
		int width1 = Math.max(minWidth, Math.min(16, ExportContext.getWindowSize(k.bitLength())));
		int width2 = Math.max(minWidth, Math.min(16, ExportContext.getWindowSize(l.bitLength())));

		PrecompInfo P1 = ExportContext.precompute(p, width1, true);
		PrecompInfo Q1 = ExportContext.precompute(q, width2, true);

		// The sign of the scalar is handled by swapping in the negated table, not by negating the
		// final sum.
		Point[] preCompPxs = (negP ? P1.getPrecompNeg() : P1.getPrecomp());
		Point[] preCompQxs = (negQ ? Q1.getPrecompNeg() : Q1.getPrecomp());
		Point[] preCompInvPxs = negP ? P1.getPrecomp() : P1.getPrecompNeg();
		Point[] preCompInvQxs = negQ ? Q1.getPrecomp() : Q1.getPrecompNeg();

		byte[] wnafP = ExportContext.generateWindowNaf(width1, k);
		byte[] wnafQ = ExportContext.generateWindowNaf(width2, l);

		return interleaveMultiply(preCompPxs, preCompInvPxs, wnafP, preCompQxs, preCompInvQxs, wnafQ);
	}
	
	/**
	 * The second point is not given: it is produced from p by pointMap during precomputation. Both
	 * tables therefore share one width, set by the longer of the two scalars.
	 */
	static Point twinMultiplyPrecomp(Point p, BigInteger k, PointMap pointMap,
			BigInteger l) {
		boolean negP = k.signum() < 0, negQ = l.signum() < 0;

		k = k.abs();
		l = l.abs();

		int minWidth = 2;

		int width1 = Math.max(minWidth, Math.min(16, ExportContext.getWindowSize(Math.max(k.bitLength(), l.bitLength()))));
		int width2 = width1;

		Point q = ExportContext.precomputeWithPointMap(p, width1, true, pointMap);

		PrecompInfo P1 = ExportContext.getPrecompInfo(p);
		PrecompInfo Q1 = ExportContext.getPrecompInfo(q);

		Point[] preCompPxs = (negP ? P1.getPrecompNeg() : P1.getPrecomp());
		Point[] preCompQxs = (negQ ? Q1.getPrecompNeg() : Q1.getPrecomp());
		Point[] preCompInvPxs = (negP ? P1.getPrecomp() : P1.getPrecompNeg());
		Point[] preCompInvQxs = (negQ ? Q1.getPrecomp() : Q1.getPrecompNeg());

		byte[] wnafP = ExportContext.generateWindowNaf(width1, k);
		byte[] wnafQ = ExportContext.generateWindowNaf(width2, l);

		return interleaveMultiply(preCompPxs, preCompInvPxs, wnafP, preCompQxs, preCompInvQxs, wnafQ);
	}
	
	/**
	 * Walks the wNAF digits from the most significant position down. Runs of all-zero positions
	 * are counted and applied as one timesPow2, and twicePlus then doubles once and adds the
	 * looked-up points. A digit d selects table entry |d| >>> 1 (±1 → 0, ±3 → 1, ±5 → 2), taken
	 * from the inverse table when d is negative.
	 */
	private static Point interleaveMultiply(Point[] preCompPxs,
			Point[] preCompInvPxs, byte[] wnafP, Point[] preCompQxs,
			Point[] preCompInvQxs, byte[] wnafQ) {
		int len = Math.max(wnafP.length, wnafQ.length);

		Curve c = preCompPxs[0].getCurve();
		Point infinity = c.getInfinity();
		Point r = infinity;

		int i = len - 1;
		int zeroes = 0;
		for (; i >= 0; --i) {
			// The shorter wNAF is treated as padded with zero digits at the top.
			int wiP = i < wnafP.length ? (int) wnafP[i] : 0;
			int wiQ = i < wnafQ.length ? (int) wnafQ[i] : 0;

			if ((wiP | wiQ) == 0) {
				zeroes++;
				continue;
			}

			Point tP = infinity;
			if (wiP != 0) {
				boolean negative = wiP < 0;
				int index = (Math.abs(wiP) >>> 1);
				Point tPrecomp = negative ? preCompInvPxs[index] : preCompPxs[index];
				tP = tP.add(tPrecomp);
			}

			if (wiQ != 0) {
				boolean negative = wiQ < 0;
				int index = (Math.abs(wiQ) >>> 1);
				Point tQprecomp = negative ? preCompInvQxs[index] : preCompQxs[index];
				tP = tP.add(tQprecomp);
			}

			// Pending zero positions must be doubled in before twicePlus, so r moves up one bit
			// per position processed.
			if (zeroes > 0) {
				r = r.timesPow2(zeroes);
				zeroes = 0;
			}
			r = r.twicePlus(tP);
		}
		// Trailing zero positions still shift the result, so the remaining doublings are applied
		// here.
		if (zeroes > 0) {
			r = r.timesPow2(zeroes);
		}
		return r;
	}
	
	private static Point multiplyEndomorphic(
			Point[] ps, BigInteger[] ks, GlvEndomorphism glv) {
		Curve c = ps[0].getCurve();
		BigInteger n = c.getOrder().multiply(c.getCofactor());

		BigInteger[] abs = new BigInteger[4];
		int len = 0;
		for (int i = 0; i < 2; ++i) {
			// Each scalar is reduced modulo order times cofactor before the split. abs ends up as
			// a0, b0, a1, b1, paired with each point and its image under the endomorphism's point
			// map.
			BigInteger[] ab = glv.decomposeScalar(ks[i].mod(n));
			abs[len++] = ab[0];
			abs[len++] = ab[1];
		}

		PointMap cp = glv.getPointMap();

		return multiplyMulti(ps, cp, abs);
	}
	
	private static Point multiplyMulti(Point[] ps,
			PointMap cp, BigInteger[] abs) {
		int halfCount = ps.length, fullCount = halfCount << 1;

		boolean[] negs = new boolean[fullCount];
		PrecompInfo[] infos = new PrecompInfo[fullCount];
		byte[][] wnafs = new byte[fullCount][];

		for (int i = 0; i < halfCount; ++i) {
			// Slot 2i holds point i and slot 2i+1 holds its mapped image. Both share one width
			// taken from the longer half-scalar, so their precomputed tables match.
			int i0 = i << 1, i1 = i0 + 1;

			BigInteger ai0 = abs[i0];
			negs[i0] = ai0.signum() < 0;
			ai0 = ai0.abs();

			BigInteger ai1 = abs[i1];
			negs[i1] = ai1.signum() < 0;
			ai1 = ai1.abs();

			int minWidth = 2;
			int width = Math.max(minWidth, Math.min(16, ExportContext.getWindowSize(Math.max(ai0.bitLength(), ai1.bitLength()))));

			Point Pi = ps[i];
			Point Qi = ExportContext.precomputeWithPointMap(Pi, width, true, cp);

			PrecompInfo infoP = ExportContext.getPrecompInfo(Pi);
			PrecompInfo infoQ = ExportContext.getPrecompInfo(Qi);

			infos[i0] = infoP;
			infos[i1] = infoQ;

			wnafs[i0] = ExportContext.generateWindowNaf(width, ai0);
			wnafs[i1] = ExportContext.generateWindowNaf(width, ai1);
		}

		return interleaveMultiplyMulti(negs, infos, wnafs);
	}
	
	private static Point interleaveMultiplyMulti(boolean[] negs,
			PrecompInfo[] infos, byte[][] wnafs) {
		int len = 0, count = wnafs.length;
		for (int i = 0; i < count; ++i) {
			len = Math.max(len, wnafs[i].length);
		}

		Curve c = infos[0].getPrecomp()[0].getCurve();
		Point infinity = c.getInfinity();
		Point r = infinity;

		int zeroes = 0;
		for (int i = len - 1; i >= 0; --i) {
			Point ti = infinity;

			for (int j = 0; j < count; ++j) {
				byte[] wnafJ = wnafs[j];
				int wi = i < wnafJ.length ? (int) wnafJ[i] : 0;
				if (wi != 0) {
					int index = (Math.abs(wi) >>> 1);

					PrecompInfo info = infos[j];
					// The positive table is used when the digit sign and the scalar sign agree:
					// for example, a negative digit on a negated half-scalar reads getPrecomp.
					Point[] preCompTable = (wi < 0 == negs[j]) ? info.getPrecomp() : info.getPrecompNeg();
					Point preCompPoint = preCompTable[index];
					ti = ti.add(preCompPoint);
				}
			}

			// This is a reference check: ti is still the same infinity instance when every digit
			// at this position is zero, and the position is then counted as a deferred doubling.
			if (ti == infinity) {
				++zeroes;
				continue;
			}

			if (zeroes > 0) {
				r = r.timesPow2(zeroes);
				zeroes = 0;
			}
			r = r.twicePlus(ti);
		}
		if (zeroes > 0) {
			r = r.timesPow2(zeroes);
		}
		return r;
	}
	
	/**
	 * Only these four settings are per-instance; none of the static point helpers reads them.
	 */
	public PointUtil(boolean headers, char delimiter, char quoteChar, char commentChar) {
		this.headers = headers;
		this.delimiter = delimiter;
		this.quoteChar = quoteChar;
		this.commentChar = commentChar;
	}

	public boolean hasHeaders() {
		return headers;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public char getQuoteChar() {
		return quoteChar;
	}

	public char getCommentChar() {
		return commentChar;
	}

}

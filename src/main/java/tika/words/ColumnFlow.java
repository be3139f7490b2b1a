/*
 * Column flow: swaps the two packed float halves of positions, locations and sizes, so x and y
 * exchange roles. mapMain and mapCross both apply the same swap.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class ColumnFlow extends FlowDirection {

	@Override
	public final long mapMain(long pos) {
		return flipY(pos);
	}

	@Override
	public final long mapCross(long pos) {
		return flipY(pos);
	}

	@Override
	public final Rect map(Rect rect) {
		return new Rect(flipX(rect.getLocation()), flipY(rect.getSize()));
	}

	/**
	 * A pair (a, b), with a in the low 32 bits, becomes (b, a).
	 */
	private static long flipY(long pos) {
		return PackedFloatPair.packFloats(PackedFloatPair.unpackY(pos), Float.intBitsToFloat((int) pos));
	}

	private static long flipX(long pos) {
		return PackedPoint.packFloats(PackedPoint.unpackY(pos), Float.intBitsToFloat((int) pos));
	}

	@Override
	public final NodeAlignment alignmentFor(int main, int cross) {
		switch (main) {
			case 0: return new CenterAlignment();
			case 1: return new StartAlignment();
			case 2: return new EndAlignment();
			default: throw new IllegalStateException("Unexpected node alignment.");
		}
	}
}

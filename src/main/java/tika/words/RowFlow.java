/*
 * Identity flow for rows: positions and rectangles pass through unchanged.
 */
package tika.words;

import tika.words.internal.Rect;

final class RowFlow extends FlowDirection {

	@Override
	public final long mapMain(long pos) {
		return pos;
	}

	@Override
	public final long mapCross(long pos) {
		return pos;
	}

	@Override
	public final Rect map(Rect rect) {
		return rect;
	}

	@Override
	public final NodeAlignment alignmentFor(int main, int cross) {
		switch (cross) {
			case 0: return new EndAlignment();
			case 1: return new CenterAlignment();
			case 2: return new StartAlignment();
			default: throw new IllegalStateException("Unexpected node alignment.");
		}
	}
}

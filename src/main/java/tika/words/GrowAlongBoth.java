/*
 * Mirrors the node rectangle within the reference, first along x and then along y.
 */
package tika.words;

import tika.words.internal.Rect;

final class GrowAlongBoth extends GrowDirection {

	@Override
	public final Rect grow(Rect node, Rect ref) {
		return growAlongY(growAlongX(node, ref), ref);
	}
	
}

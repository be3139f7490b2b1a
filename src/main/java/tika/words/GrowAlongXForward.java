/*
 * Mirrors the node rectangle along x only, keeping its y and size.
 */
package tika.words;

import tika.words.internal.Rect;

final class GrowAlongXForward extends GrowDirection {
	
	@Override
	public final Rect grow(Rect node, Rect ref) {
		return growAlongX(node, ref);
	}
}

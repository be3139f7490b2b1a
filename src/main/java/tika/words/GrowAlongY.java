/*
 * Mirrors the node rectangle along y only, keeping its x and size.
 */
package tika.words;

import tika.words.internal.Rect;

final class GrowAlongY extends GrowDirection {
	
	@Override
	public final Rect grow(Rect node, Rect ref) {
		return growAlongY(node, ref);
	}
}

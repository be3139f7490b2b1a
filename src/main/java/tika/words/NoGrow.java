/*
 * Returns the node rectangle unchanged and ignores the reference. BoxStyle uses it as the default
 * grow direction.
 */
package tika.words;

import tika.words.internal.Rect;

final class NoGrow extends GrowDirection {
	
	@Override
	public final Rect grow(Rect node, Rect ref) {
		return node;
	}
}

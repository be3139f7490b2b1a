/*
 * Base for placing a rectangle along y within a span of length pos, returning the aligned
 * rectangle.
 */
package tika.words;

import tika.words.internal.Rect;

abstract class NodeAlignment {
	public abstract Rect align(Rect rect, float pos);
}

/*
 * Base for strategies that move bounds along y within a container size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

abstract class NodeAlignment {
	public abstract RectF align(RectF paramRectF, float paramFloat);
}

/*
 * Pairs an Annotation paint with a flag telling whether it is opaque; both are set by the
 * constructor and read through the getters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;

// ------------------------------------------------------------------
// Holds a paint together with its opacity flag.
// ------------------------------------------------------------------
final class PaintResult
{
	final Annotation getPaint() { return paint; }
	final boolean isOpaque() { return opaque; }

	PaintResult(Annotation paint, boolean opaque)
	{
		this.paint = paint;
		this.opaque = opaque;
	}

	private Annotation paint;
	private boolean opaque;
}

/*
 * Immutable record of a playback state push. The constructor copies the transform, or makes a new
 * Transform when given null, and keeps the drawing-object state by reference. Only the transform
 * is therefore shielded from later changes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * What a state push saves of a metafile playback: the transform (for a transform push, the
 * transform pushed) and the current drawing objects of the player, kept as the player gives them.
 */
final class StateSnapshot
{
	StateSnapshot(Transform transform, Object objects)
	{
		this.transform = transform != null ? transform.copy() : new Transform();
		this.objects = objects;
	}

	/**
	 * A copy made when the snapshot was taken, so later changes to the player's transform do not
	 * reach it.
	 */
	final Transform getTransform()
	{
		return transform;
	}

	/**
	 * The current objects (pens, brushes, fonts and the like) as the player saved them.
	 */
	final Object getObjects()
	{
		return objects;
	}

	private final Transform transform;
	private final Object objects;
}

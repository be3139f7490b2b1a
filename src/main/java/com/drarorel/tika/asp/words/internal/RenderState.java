package com.drarorel.tika.asp.words.internal;

/**
 * The drawing state of a metafile playback (transform and the current objects), as StateStack
 * saves and restores it.
 */
interface RenderState
{
	/**
	 * A copy of the current state, saved by a state push.
	 */
	StateSnapshot getSnapshot();

	/**
	 * A copy of the current state with the given transform, saved by a transform push.
	 */
	StateSnapshot snapshotWith(Transform transform);

	/**
	 * Restores the state a snapshot holds; transform is the product of the transforms of the
	 * entries left on the stack.
	 */
	void restoreState(StateSnapshot snapshot, Transform transform);
}

package com.drarorel.tika.asp.words.internal;

/**
 * The device a metafile is played back on, as far as its clip is concerned: StateStack saves the
 * clip on every push and gives it back when the entry is popped.
 */
interface RenderTarget
{
	/**
	 * The current clip, saved by a state push.
	 */
	ClipState getClip();

	/**
	 * The current clip, saved by a transform push; the clip region then counts when the clip is
	 * rebuilt from the transform entries left on the stack.
	 */
	ClipState getClipWithTransform();

	/**
	 * Restores the clip an entry saved; combined is the union of the clips of the transform
	 * entries left on the stack.
	 */
	void restoreClip(ClipState clip, Shape3 combined);
}

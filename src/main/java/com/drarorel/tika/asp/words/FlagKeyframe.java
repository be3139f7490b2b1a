/*
 * A Keyframe whose apply writes its time value into its target through the target's setTopMargin.
 */
package com.drarorel.tika.asp.words;

/**
 * A value a layout algorithm suggests for a variable, or caps it at: applying it stores the time
 * (the value) in the target and leaves the target's rule flags as they are.
 */
final class FlagKeyframe extends Keyframe
{
	FlagKeyframe(float time, ConstraintVariable target)
	{
		super(time, target);
	}

	@Override
	public final void apply()
	{
		getTarget().setTopMargin(getTime());
	}
}

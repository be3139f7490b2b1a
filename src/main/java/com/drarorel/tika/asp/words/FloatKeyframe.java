/*
 * Applying this keyframe copies its float time into the top margin of the target
 * ConstraintVariable. The constructor only passes both values on to Keyframe.
 */
package com.drarorel.tika.asp.words;

/**
 * A value a node pushes down to the variables of its children (BoundedItem.getLevels): applying
 * it stores the time (the value) in the child's variable.
 */
final class FloatKeyframe extends Keyframe
{
	FloatKeyframe(float time, ConstraintVariable target)
	{
		super(time, target);
	}

	@Override
	public final void apply()
	{
		getTarget().setTopMargin(getTime());
	}
}

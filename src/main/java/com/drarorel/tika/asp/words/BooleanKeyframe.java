package com.drarorel.tika.asp.words;

/**
 * A value a layout rule sets on a variable: applying it stores the time (the value) in the
 * target, flags the target as set by a rule, and records whether the rule locks it.
 */
final class BooleanKeyframe extends Keyframe
{
	BooleanKeyframe(float time, ConstraintVariable target, boolean locked)
	{
		super(time, target);
		this.locked = locked;
	}

	@Override
	public final void apply()
	{
		getTarget().setTopMargin(getTime());
		getTarget().setTitlePage(true);
		// Applied as given, so false leaves the target unlocked.
		getTarget().setMirrorMargins(locked);
	}

	private final boolean locked;
}

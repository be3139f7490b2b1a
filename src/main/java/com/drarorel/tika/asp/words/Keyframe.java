/*
 * Base for timed actions that carry a time and a target variable, with each subclass deciding what
 * apply does with them.
 */
package com.drarorel.tika.asp.words;

abstract class Keyframe
{
	protected Keyframe(float time, ConstraintVariable target)
	{
		this.time = time;
		this.target = target;
	}
	
	public abstract void apply();
	
	public final float getTime() { return time; }
	
	public final ConstraintVariable getTarget() { return target; }
	
	public boolean matches(ValueKeyframe other) { return false; }
	
	private float time;
	private ConstraintVariable target;
}

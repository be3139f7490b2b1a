package tika.words;

// This keyframe applies the current time to the left coordinate of the
// target shape and hides the shape.

final class TriggerKeyframe extends Keyframe
{
	public TriggerKeyframe(float time, BoxShape target)
	{
		super(time, target);
	}
	
	@Override
	public final void apply()
	{
		getTarget().setLeft(getTime());
		// Same as FlagKeyframe except the locked flag is left alone.
		getTarget().setHidden(true);
	}
}

package tika.words;

// This keyframe applies the current time to the left coordinate of the
// target shape, with no other effects.

final class SimpleKeyframe extends Keyframe
{
	public SimpleKeyframe(float time, BoxShape target)
	{
		super(time, target);
	}
	
	@Override
	public final void apply()
	{
		// Unlike the trigger and flag keyframes, the hidden state is left as it is.
		getTarget().setLeft(getTime());
	}
}

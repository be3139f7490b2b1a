package tika.words;

// This keyframe applies the current time to the left coordinate of the
// target shape, hides the shape and sets its locked flag.

final class FlagKeyframe extends Keyframe
{
	public FlagKeyframe(float time, BoxShape target, boolean locked)
	{
		super(time, target);
		this.locked = locked;
	}
	
	@Override
	public final void apply()
	{
		getTarget().setLeft(getTime());
		getTarget().setHidden(true);
		// The flag is applied as given, so false sets the shape unlocked.
		getTarget().setLocked(locked);
	}
	
	private boolean locked;
}

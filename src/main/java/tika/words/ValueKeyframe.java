package tika.words;

// This keyframe stores the time as the top coordinate of the
// ResolvedNode supplied as the target.

final class ValueKeyframe extends Keyframe
{
	public ValueKeyframe(float time, ResolvedNode node)
	{
		// The node doubles as the target; the typed field is kept for setTop.
		super(time, node);
		this.node = node;
	}
	
	@Override
	public final void apply()
	{
		node.setTop(getTime());
	}
	
	@Override
	public final boolean matches(ValueKeyframe other)
	{
		// Targets compare by identity, times through MathUtil.floatEquals rather than ==.
		return (getTarget() == other.getTarget() && MathUtil.floatEquals(getTime(), other.getTime()));
	}
	
	private ResolvedNode node;
}

package tika.words;

// This keyframe stores the current time as the slack of the target vertex
// and may also move the vertex's left coordinate to the time.

final class PeakKeyframe extends Keyframe
{
	public PeakKeyframe(float time, LayoutVertex vertex)
	{
		super(time, vertex);
		this.vertex = vertex;
	}
	
	@Override
	public final void apply()
	{
		// Slack is always set, even when the left coordinate is kept.
		vertex.setSlack(getTime());
		
		// The left coordinate is moved and the vertex hidden only when the
		// time is smaller in magnitude than the existing left coordinate.
		
		if (Math.abs(vertex.getLeft()) > Math.abs(getTime()))
		{
			vertex.setLeft(getTime());
			vertex.setHidden(true);
		}
	}
	
	private LayoutVertex vertex;
}

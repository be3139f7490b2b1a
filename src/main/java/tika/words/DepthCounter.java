/*
 * Tracks nesting depth during a forward or backward walk; each step reports whether it just
 * reached the target depth, e.g. forward from 0, stepForward gives 1 and true.
 */
package tika.words;

final class DepthCounter
{
	private boolean forward;
	private int depth;
	
	DepthCounter(boolean forward, boolean atStart)
	{
		this.forward = forward;
		depth = atStart ? getStartDepth() : 0;
	}
	
	final boolean stepForward()
	{
		int targetDepth = forward ? 1 : 0;
		return ++depth == targetDepth;
	}
	
	final boolean stepBack()
	{
		int targetDepth = forward ? 0 : -1;
		return --depth == targetDepth;
	}
	
	final boolean isAtStart()
	{
		return depth == getStartDepth();
	}
	
	private int getStartDepth()
	{
		return forward ? 1 : -1;
	}
}

/*
 * Base for fill-style builders: the type is fixed at 1, and the flags return whatever setFlags
 * last stored.
 */
package tika.words.internal;

abstract class AbstractRecordHandler implements Typed
{
	public abstract FillStyle buildRule(RenderContext2 context);

	@Override
	public final int getType()
	{
		return(1);
	}

	private int depth ;
	@Override
	public final int getFlags()
	{
		return depth;
	}

	@Override
	public final void setFlags(int v)
	{
		this.depth = v;
	}
}

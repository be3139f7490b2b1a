/*
 * Container node carrying a depth, a BoundsBox child and flags.
 */
package tika.words.internal;

public final class ScopedNode extends ContainerNode
{
	public ScopedNode(int depth, BoundsBox child, int flags)
	{
		this.depth = depth;
		this.child = child;
		this.flags = flags;
	}

	@Override
	public final void accept(ImageField visitor) throws Exception
	{
		// visit runs before the container's own traversal and endVisit after it, so the visitor's
		// calls bracket the children.
		visitor.visit(this);
		super.accept(visitor);
		visitor.endVisit(this);
	}

	public final int getDepth()
	{
		return depth;
	}

	public final BoundsBox getChild()
	{
		return child;
	}

	public final int getFlags()
	{
		return flags;
	}

	private int depth;

	private BoundsBox child;

	private int flags;
}

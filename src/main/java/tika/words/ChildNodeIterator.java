package tika.words;

/**
 * Iterates over the children of a container.
 */
final class ChildNodeIterator extends ElementIterator
{
	/**
	 * Initializes a new instance of the <see cref="ChildNodeIterator"/> class.
	 *
	 * @param container The container.
	 */
	ChildNodeIterator(Container container)
	{
		super(container);
	}
	
	@Override
	final boolean moveNext()
	{
		// The iterator counts as started only while current is non-null.
		if (!this.hasStarted())
		{
			this.current = (ContainerChild)((Container)this.container).getFirstChild();
		}
		else if (!this.isFinished())
		{
			this.current = this.current.getNextPart();
		}

		return !this.isFinished();
	}
	
	@Override
	protected final boolean hasStarted()
	{
		return this.current != null;
	}
	
	@Override
	protected final boolean isFinished()
	{
		// Iteration stops at the first hidden child, so any children after it are never visited.
		return this.hasStarted() && ((ContainerChild)this.current).isHidden();
	}
}

package tika.words;

/**
 * Holds a hyperlink's id, target frame and tooltip on top of the extension support inherited from
 * AbstractExtensible.
 */
final class Hyperlink extends AbstractExtensible implements Cloneable
{
	private String id;
	private String targetFrame;
	private String tooltip;

	public final Hyperlink copy()
	{
		Hyperlink copy;
		(copy = (Hyperlink) memberwiseClone()).setExtensions(copy.copyExtensions());
		return copy;
	}


	public final String getId()
	{
		return this.id;
	}

	public final void setId(String value)
	{
		this.id = value;
	}


	public final String getTargetFrame()
	{
		return this.targetFrame;
	}

	public final void setTargetFrame(String targetFrame)
	{
		this.targetFrame = targetFrame;
	}


	public final String getTooltip()
	{
		return this.tooltip;
	}

	public final void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	private Object memberwiseClone()
	{
		try
		{
			// Hyperlink implements Cloneable, so Object.clone does not throw here; the wrapper
			// only satisfies the checked exception.
			return clone();
		}
		catch (CloneNotSupportedException exception)
		{
			throw new IllegalStateException(exception);
		}
	}
}

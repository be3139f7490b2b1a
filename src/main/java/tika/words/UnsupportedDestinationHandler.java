/*
 * Discards destinations of types 0x100 to 0x102. selectChild returns this handler for them, and
 * processDestination issues a level-1 warning naming the destination. The empty finish, text and
 * property overrides drop everything inside. Other types are passed to the base class.
 */
package tika.words;

/**
 * Special handler to ignore unsupported destination groups.
 */
final class UnsupportedDestinationHandler extends RtfElementHandler
{
	UnsupportedDestinationHandler(RtfReaderContext context)
	{
		super(context);
	}

	// Drops the unsupported destinations with a warning.
	@Override
	final void processDestination(RtfToken tag)
			throws Exception
	{
		switch (currentType())
		{
			case 0x100: // Theme Data
				context.warning2(1, "Theme Data is not supported.");
				break;
			case 0x101: // Colors Schema Mapping
				context.warning2(1, "Colors Schema Mapping is not supported.");
				break;
			case 0x102: // Data store
				context.warning2(1, "Data store is not supported.");
				break;
			default:
				super.processDestination(tag);
		}
	}

	@Override
	final void finish()
	{
	}

	@Override
	final void handleText(RtfToken textToken)
	{
	}

	@Override
	final void handleProperty(RtfToken propertyToken)
	{
	}

	@Override
	final AttributeHandler selectChild(Token3 tag)
			throws Exception
	{
		switch (tag.getType())
		{
			case 0x100:
			case 0x101:
			case 0x102:
				return this;
			default:
				return super.selectChild(tag);
		}
	}

	private int currentType()
	{
		// The type is read from the parent in the token state, not from this handler's own current
		// tag.
		return context.getTokenState().getParent().getCurrentTag().getType();
	}
}

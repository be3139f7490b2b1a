package tika.words;

final class HtmlRootNode extends ElementNode5
{
	HtmlRootNode()
	{
		super("html");
	}

	/**
	 * Uses the root-element and end-document calls instead of the ordinary tag pair.
	 */
	@Override
	final void write(PrettyHtmlWriter writer) throws Exception
	{
		writer.startRootElement(getName());
		getAttributeList().write(writer);

		for (Node3 child : getChildNodes())
		{
			child.write(writer);
		}

		writer.endDocument();
	}
}

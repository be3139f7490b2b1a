package tika.words;

/**
 * Leaf node whose text is emitted through the writer's writeText.
 */
class TextNode4 extends Node3
{
	/**
	 * Initializes a new instance of the TextNode4 class.
	 *
	 * @param text
	 *            The content of the node.
	 */
	TextNode4(String text)
	{
		this.text = text;
	}

	private String text;

	@Override
	final void write(PrettyHtmlWriter writer)
	{
		writer.writeText(text);
	}

	final String getText()
	{
		return text;
	}
}

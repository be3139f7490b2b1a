/*
 * Models the html element at the top of the output tree. Its write emits the tag and attributes,
 * then each child in order, and then ends the document.
 */
package com.drarorel.tika.asp.words;

final class HtmlRoot extends Element
{
	HtmlRoot()
	{
		super("html");
	}

	/**
	 * Uses the root-element and end-document calls instead of the ordinary tag pair.
	 */
	@Override
	final void write(HtmlDocumentWriter writer)
	{
		writer.startInlineElement(getName());
		getAttributes().write(writer);

		for (HtmlOutputNode child : getChildNodes())
		{
			child.write(writer);
		}

		writer.endDocument();
	}
}

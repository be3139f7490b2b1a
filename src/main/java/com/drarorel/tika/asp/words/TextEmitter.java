/*
 * Holds a text and, when written, passes it to the writer's conditional-start output.
 */
package com.drarorel.tika.asp.words;

final class TextEmitter extends HtmlOutputNode
{
	TextEmitter(String text)
	{
		this.text = text;
	}

	@Override
	final void write(HtmlDocumentWriter stream)
	{
		stream.writeConditionalStart(this.text);
	}

	private String text;
}

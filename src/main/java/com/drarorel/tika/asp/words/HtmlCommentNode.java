/*
 * Holds one comment's text and, when the output tree is written, hands it unchanged to the
 * writer's comment call.
 */
package com.drarorel.tika.asp.words;

/**
 * A comment of the HTML output tree. It has no children and writes "&lt;!--text--&gt;".
 */
final class HtmlCommentNode extends HtmlOutputNode
{
	HtmlCommentNode(String text)
	{
		this.text = text;
	}

	@Override
	final void write(HtmlDocumentWriter writer)
	{
		writer.writeComment(text);
	}

	final String getText()
	{
		return text;
	}

	private String text;
}

/*
 * Writes, as raw output, the marker that closes a conditional comment block.
 */
package com.drarorel.tika.asp.words;

final class EndIfCommentEmitter extends HtmlOutputNode
{
	EndIfCommentEmitter()
	{
	}

	@Override
	final void write(HtmlDocumentWriter stream)
	{
		stream.writeRaw("<![endif]-->", true);
	}
}

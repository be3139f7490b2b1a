package com.drarorel.tika.asp.words;

final class EndIfCommentEmitter extends Node2
{
	EndIfCommentEmitter()
	{
	}

	@Override
	final void write(HtmlDocumentWriter stream)
	{
		// Closes the conditional comment opened by TextEmitter.
		stream.writeRaw("<![endif]-->", true);
	}
}

package com.drarorel.tika.asp.words;

/** Empty placeholder node without text. */
final class PlaceholderNode extends Node
{
	PlaceholderNode(DocumentBase document)
	{
		setDocument(document);
	}

	@Override public final int getNodeType()
	{
		return 38;
	}

	@Override public final String getText()
	{
		return "";
	}

	/**
	 * The visitor is never called, and the node always reports true.
	 */
	@Override public final boolean accept(DocumentVisitor visitor)
	{
		return true;
	}
}

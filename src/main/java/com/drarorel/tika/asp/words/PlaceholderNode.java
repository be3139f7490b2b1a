package com.drarorel.tika.asp.words;

/** Empty placeholder node without text. */
final class PlaceholderNode extends Node
{
	PlaceholderNode(DocumentBase document)
	{
		setDocument(document);
		this.document = document;
	}

	/**
	 * The document's sentinel is made while the document is constructed, before the document can
	 * hand it out, so it keeps the document itself: the nodes parented to it answer with it.
	 */
	@Override public final DocumentBase getDocument()
	{
		return document;
	}

	private final DocumentBase document;

	@Override public final int getNodeType()
	{
		return NodeType.NULL;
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

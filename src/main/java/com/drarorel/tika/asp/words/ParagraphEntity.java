package com.drarorel.tika.asp.words;

/**
 * Layout page (part type 1): holds the columns (part type 2) of its section, the header and
 * footer parts and the items floating on the page.
 */
final class ParagraphEntity extends ContainerNode
{
	@Override
	final int getPartType() { return 1; }
}

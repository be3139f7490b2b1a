/*
 * Wraps one node so that building this block inserts that node through the given document builder.
 */
package com.drarorel.tika.asp.words;

final class NodeItem implements BlockBuildable
{
	NodeItem(Node node)
	{
		this.node = node;
	}
	
	@Override
	public final void buildBlock(DocumentBuilder builder) throws Exception
	{
		builder.insertNode(this.node);
	}
	
	private Node node;
}

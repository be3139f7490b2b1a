package tika.words;

import java.util.ArrayList;

/**
 Allows to build the argument text for a field consisting of a mixture
 of text and nodes.
*/
public class FieldArgumentBuilder implements BlockBuildable
{
	/**  
	Appends a text to the builder.
	*/
	public FieldArgumentBuilder addText(String text)
	{
	// Returns this so calls can be chained.
	tika.words.internal.CollectionUtil.addItem(m_parts , new TextItem(text));
	return this;
	}


	/**  
	Appends a node to the builder.
	*/
	public FieldArgumentBuilder addNode(Inline node)
	{
	tika.words.internal.CollectionUtil.addItem(m_parts , new NodeItem(node));
	return this;
	}


	/**  
	Appends a field to the builder.
	*/
	public FieldArgumentBuilder addField(FieldBuilder fieldBuilder)
	{
	tika.words.internal.CollectionUtil.addItem(m_parts , fieldBuilder);
	return this;
	}


	/**  
	Builds the collected items with the given document builder.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void buildBlock(DocumentBuilder documentBuilder) throws Exception
	{
		// Items are built in the order they were added, so text, nodes and nested fields appear
		// interleaved as appended.
		for (BlockBuildable item : m_parts)
			item.buildBlock(documentBuilder);
	}

	private ArrayList<BlockBuildable> m_parts = new ArrayList<BlockBuildable>();
}

package tika.words;

/**
 * Represents a special type of tag that has semantics associated with the content 
 * it encloses (for example, street address, city etc.).
 */
public class SmartTag extends CompositeNode<Node> implements IMarkupNode
{
	/**
	 * Initializes a new instance of the SmartTag class.
	 */
	public SmartTag(DocumentBase doc)
	{
		super(doc);
	}

	/** Returns the node type of a smart tag. */
	@Override
	public int getNodeType()
	{
		return 27;
	}

	/**
	 * Swaps element, uri and the property collection with the other tag; children are left
	 * untouched. The collections are exchanged as objects, so each moves whole with its contents.
	 */
	final void swapContents(SmartTag tag)
	{
		// Swap element and uri.
		String docTmp = element;
		element = tag.element;
		tag.element = docTmp;

		docTmp = uri;
		uri = tag.uri;
		tag.uri = docTmp;

		// Custom XmlPr properties are swapped by reference.
		CustomXmlPropertyCollection xmlTmp = properties;
		properties = tag.properties;
		tag.properties = xmlTmp;
	}

	@Override final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions nodeCopyOptions)
	{
		SmartTag cloneTag = (SmartTag)super.cloneInternal(isCloneChildren, nodeCopyOptions);
		// A deep clone of the properties keeps edits on the copy from reaching this tag's
		// collection.
		cloneTag.properties = properties.deepClone();
		return cloneTag;
	}

	/**
	 * Accepts a visitor.
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return acceptCore(visitor);
	}

	/**
	 * Calls the corresponding visit method of the visitor.
	 */
	@Override
	final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitSmartTagStart(this);
	}

	/**
	 * Calls the corresponding visit method of the visitor.
	 */
	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitSmartTagEnd(this);
	}

	/** 
	 * Returns true if this node can contain the specified node.
	 */
	@Override
	final boolean canContain(Node node)
	{
		return NodeUtils.canSmartTagContain(node);
	}

	/** 
	 * Specifies an identifier that can be used to resolve the contents of this smart tag.
	 */
	public String getElement()
	{
		return element;
	}	
	public void setElement(String value)
	{
		// Null is rejected, but an empty string is accepted and is the default.
		tika.words.internal.CollectionUtil.checkNotNull((Object) value, "Element");
		element = value;
	}		

	/** 
	 * Specifies the URI of the schema to which the element refers. 
	 */
	public String getUri()
	{
		return uri;
	}
	public void setUri(String value)
	{
		// Null is rejected; "" is accepted.
		tika.words.internal.CollectionUtil.checkNotNull((Object) value, "Uri");
		uri = value;
	}

	/** 
	 * Returns the CustomXmlPropertyCollection associated with the smart tag. 
	 */
	public CustomXmlPropertyCollection getProperties()
	{
		return properties;
	}		

	/**
	 * Reserved for internal use.
	 */
	@Override
	@ReservedForInternalUse
        @Deprecated
	public int getLevel_IMarkupNode()
	{
		// Fixed at 1 for every smart tag.
		return 1;
	}

	private String element = "";
	private String uri = "";
	private CustomXmlPropertyCollection properties = new CustomXmlPropertyCollection();
}

/*
 * A marker node that closes the content range of the comment sharing its id, reporting node type
 * 34. Comment's reply code looks for these by id, both to place a reply's range end and to remove
 * it along with the reply.
 */
package tika.words;

/**
 Marks the end of a range of document content which a comment applies to.
 */
public final class CommentRangeEnd extends Node implements IdentifiedNode3, DisplacementHolder
{
	final void setDisplacedCustomXmlInternal(int value)
	{
		this.displacedCustomXml = value;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final int getDisplacedByCustomXml()
	{
		return displacedCustomXml;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setDisplacedByCustomXml(int value)
	{
		displacedCustomXml = value;
	}

	public CommentRangeEnd(DocumentBase doc, int id)
	{
		super(doc);
		this.id = id;
	}

	/**
	 Gets or sets the identifier for this comment range end.
	 */
	public final int getId()
	{
		return id;
	}
	public final void setId(int value)
	{
		this.id = value;
	}

	private int id;

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final int getIdInternal()
	{
		return this.getId();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setIdInternal(int value)
	{
		// Writes the field directly, with the same effect as setId.
		this.id = value;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final int getParentIdInternal()
	{
		// A range marker has no parent comment, so this is fixed at -1 and the setter below
		// ignores its argument.
		return -1;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated 
	public final void setParentIdInternal(int value)
	{
	}

	@Override
	public final int getNodeType()
	{
		return 34;
	}

	/**
	 * Starts at 2, and only the two setters change it.
	 */
	private int displacedCustomXml = 2;

	@Override
	public final boolean accept(DocumentVisitor visitor) throws Exception 
	{
		return visitorActionToBool(visitor.visitCommentRangeEnd(this));
	}
}

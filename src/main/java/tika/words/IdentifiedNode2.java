package tika.words;

/**
 * Base class for the end marker of a range; paired with an AnnotatedNode by id.
 */
abstract class IdentifiedNode2
	extends Node
	implements IdentifiedNode3, DisplacementHolder
{

	/**
	 * Must equal the id of the AnnotatedNode that starts the range, or NodeFinder.findPartById
	 * will not pair them.
	 */
	private int nodeId;
	private int displacedCount;

	protected IdentifiedNode2(DocumentBase baseDoc, int id, int displacedCount)
	{
		super(baseDoc);
		this.nodeId = id;
		this.displacedCount = displacedCount;
	}


	/**
	 * Gets the identifier of this node.
	 */
	final int getId()
	{
		return this.nodeId;
	}


	/**
	 * Sets the identifier of this node.
	 */
	final void setId(int value)
	{
		this.nodeId = value;
	}


	/**
	 * Gets the displacement value.
	 */
	final int getDisplacedCount()
	{
		return this.displacedCount;
	}


	/**
	 * Gets the displacement value.
	 */
	@Override
	public int getDisplacedByCustomXml()
	{
		return this.displacedCount;
	}


	/**
	 * Sets the displacement value.
	 */
	@Override
	public void setDisplacedByCustomXml(int value)
	{
		this.displacedCount = value;
	}


	/**
	 * Gets the identifier of a node.
	 */
	@Override
	public int getIdInternal()
	{
		return this.nodeId;
	}


	/**
	 * Sets the identifier of a node.
	 */
	@Override
	public void setIdInternal(int value)
	{
		this.nodeId = value;
	}


	/**
	 * Always returns -1.
	 */
	@Override
	public int getParentIdInternal()
	{
		return -1;
	}


	/**
	 * Not implemented.
	 */
	@Override
	public void setParentIdInternal(int value)
	{
		// ignored
	}
}

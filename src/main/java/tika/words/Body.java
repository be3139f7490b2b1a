package tika.words;

///<summary>
/// The body represents the main story of the section.
///</summary>
///<seealso cref="Section"/>
public class Body extends Story
{
    /// <summary>
	/// C'tor.
	/// </summary>
	public Body(DocumentBase doc)
		{
			// The body is created detached; it gets its section through its parent node.
			super(doc, 1);
		}

	@Override
	public int getNodeType()
	{
		// Code elsewhere looks up the enclosing body by this type value, for example when a
		// bookmark end needs a paragraph.
		return 3;
	}

	/// <summary>
	/// Gets the parent section that owns this body.
	/// </summary>
	///<returns>The owner section</returns>
	public Section getParentSection()
	{
		// Returns null while detached; throws ClassCastException if the parent is not a Section.
		return (Section)getParentNode();
	}

	/// <summary>
	/// Allows visitors to visit the body and descendant nodes.
	/// </summary>
	/// <param name="visitor">The visitor that will visit the body.</param>
	///<returns>True if all nodes were visited; false if visiting was canceled.</returns>
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return acceptCore(visitor);
	}

	/// <summary>
	/// Returns true if can contain.
	/// </summary>
	/// <param name="child">The child node.</param>
	///<returns>true if can contain; otherwise, false.</returns>
	@Override
	final boolean canContain(Node child)
	{
		// Node types 29 and 30 are allowed here in addition to whatever Story accepts.
		if (child.getNodeType() == 29 || child.getNodeType() == 30)
			return true;
		else
			return super.canContain(child);
	}

	@Override
	final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitBodyStart(this);
	}

	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitBodyEnd(this);
	}

    public void ensureMinimum() throws Exception
    {
        StyleUtils.ensureMinimumContent(this);
    }
}

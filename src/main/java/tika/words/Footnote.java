package tika.words;

/** Represents a footnote or an endnote in a Word document.
 
*/
public class Footnote extends InlineStory implements RevisionTrackable
{
	/** 
	 Initializes a new instance of the Footnote class.
	 
	 <param name="doc">The document to which the new note will be added.</param>
	 <param name="footnoteType">One of the FootnoteType values.</param>
	 
	*/
	public Footnote(DocumentBase doc, int footnoteType)
	{
		// Numbering is automatic, the reference mark is empty, and the run properties start empty.
		this(doc, footnoteType,true, "", new RunProperties2());
	}
	
	/** 
	 Internal constructor
	 
	*/
	Footnote(DocumentBase doc, int footnoteType, boolean auto, String referenceMark, RunProperties2 runPr)
	{
		// The footnote type is not checked here; an invalid value surfaces only when getStoryType
		// is called.
		super(doc, runPr);
		this.footnoteType = footnoteType;
		this.auto = auto;
		this.referenceMark = referenceMark;
	}
	
	/** 
	 Returns the node type of a footnote.
	 
	*/
	@Override
	public int getNodeType()
	{
		return 20;
	}
	
	/** 
	 Returns the type of the story corresponding to the given footnote type.
	 
	 <seealso cref="StoryType">StoryType</seealso>
	 
	*/
	@Override
	public int getStoryType()
	{
		// A footnote maps to story type 2 and an endnote to 3. Any other type throws
		// IllegalStateException.
		switch (footnoteType)
		{
			case FootnoteType.FOOTNOTE:
				return 2;
			case FootnoteType.ENDNOTE:
				return 3;
			default:
				throw new IllegalStateException("Unknown footnote type.");
		}
	}
	
	/** 
	 Returns the type of the footnote.
	 
	 <seealso cref="FootnoteType">FootnoteType</seealso>
	 
	*/
	public int getFootnoteType()
	{
		return footnoteType;
	}
	private int footnoteType;
	
	/** 
	 Gets or sets whether the footnote is automatically numbered. Default is true.
	 When this option is turned off, use <see cref="ReferenceMark">ReferenceMark</see> property to specify the 
	 footnote's custom number.
	 
	*/
	public boolean isAuto()
	{
		return auto;
	}
	
	/**
	 * Turning automatic numbering off also discards any custom mark already set.
	 */
	public void isAuto(boolean value)
	{
		auto = value;
		
		// Clear referenceMark when auto is turned off
		if (!auto)
			referenceMark = "";
	}
	private boolean auto;
	
	/** 
	 Gets or sets custom label of the footnote, which appears near corresponding footnote's text in the document body.
	 The default value is empty string. Applied when <see cref="IsAuto">IsAuto</see> is false.
	 
	*/
	public String getReferenceMark()
	{
		return referenceMark;
	}
	
	public void setReferenceMark(String value)
	{
		referenceMark = value;
		
		// True by default, but if referenceMark is set, auto should be turned
		// off by default.
		auto = tika.words.internal.StringUtil.isNullOrEmpty(referenceMark);
	}
	private String referenceMark;
	
	/** 
	 Accept's a visitor.
	 
	 <param name="visitor">The visitor that will visit the node.</param>
	 <returns>False if the visitor requested the enumeration to stop.</returns>
	 
	*/
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		// The start and end callbacks for this node come from getVisitorPreAction and
		// getVisitorPostAction below.
		return acceptCore(visitor);
	}
	
	/** 
	 Overridden. Invokes the footnote start visitor method.
	 
	 <param name="visitor">The visitor that will visit the node.</param>
	 
	*/
	@Override
	final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitFootnoteStart(this);
	}
	
	/** 
	 Overridden. Invokes the footnote end visitor method.
	 
	 <param name="visitor">The visitor that will visit the node.</param>
	 
	*/
	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitFootnoteEnd(this);
	}
	
	final void setEndnoteType(int endnoteType)
	{
		footnoteType = FootnoteType.ENDNOTE;
	}
	
	
	/**  Specifies the revision that inserted this footnote.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public TypedAttribute getInsertRevision()
	{
		// Revision data is kept in the run properties, not in fields of this node.
		return getRunPr().getInsertRevision();
	}


	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(TypedAttribute value)
	{
		// Key 14 is the insert revision. Delete uses 12, move-from uses 13 and move-to uses 15.
		// removeMoveRevisions depends on these same keys.
		getRunPr().setAttr(14, value);
	}	
		
	
	/**  Specifies the revision that deleted this footnote.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public TypedAttribute getDeleteRevision()
	{
		return getRunPr().getDeleteRevision();
	}


	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(TypedAttribute value)
	{
		getRunPr().setAttr(12, value);
	}
	
	
	/**  Specifies the revision that moved this footnote from the current location.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public ClonableAttribute getMoveFromRevision()
	{
		return getRunPr().getMoveFromRevision();
	}


	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(ClonableAttribute value)
	{
		getRunPr().setAttr(13, value);
	}	
	
	
	/**  Specifies the revision that moved this footnote to the current location.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public ClonableAttribute getMoveToRevision()
	{
		return getRunPr().getMoveToRevision();
	}


	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(ClonableAttribute value)
	{
		getRunPr().setAttr(15, value);
	}	
	
	
	/**  Removes MoveToRevision and MoveFromRevision properties.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions()
	{
		// Only the two move keys are removed; the insert and delete revisions are kept.
		getRunPr().remove(13);
		getRunPr().remove(15);
	}
	
	
}

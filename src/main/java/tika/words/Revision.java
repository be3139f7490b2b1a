/*
 * Represents one tracked change, on either a document node or a style. It is backed by a
 * RevisionBase that stores the author and date, and by the RevisionCollection that holds it. Node
 * revisions set parentNode and style revisions set parentStyle, and the style case is marked by
 * revision type 3, which getGroup and isInline check. accept and reject both go through resolve,
 * which changes the node or style and then removes the revision from its collection.
 */
package tika.words;

import java.util.Date;

public class Revision {
	Revision(int revisionType, RevisionBase revisionBase, Node parentNode, RevisionCollection parentCollection)
    {
        this(revisionType, revisionBase, parentCollection);

        this.parentNode = parentNode;
        // Only a MarkerNode parent makes the revision inline; see isInline.
        this.isInlineNode = parentNode instanceof MarkerNode;
    }

    // Revision type 3 marks a style revision.
    Revision(int revisionType, RevisionBase revisionBase, Style parentStyle, RevisionCollection parentCollection)
    {
        this(3, revisionBase, parentCollection);
        this.parentStyle = parentStyle;
    }

    /**
     * Shared setup for both constructors above; it leaves both parents null for the caller to set.
     */
    private Revision(int revisionType, RevisionBase revisionBase, RevisionCollection parentCollection)
    {
        this.collection = parentCollection;

        this.revisionType = revisionType;
        this.revisionBase = revisionBase;
    }
	
    /**
     * Accepts the revision that is represented by the Revision object.
     * @see #reject()
     * @throws Exception 
     */
    public void accept() throws Exception
    {
        resolve(true, new RevisionTracker(true));
    }

    /**
     * Reject the revision that is represented by the Revision object.
     * @see #accept()
     * @throws Exception 
     */
    public void reject() throws Exception
    {
        resolve(true, new RevisionTracker(false));
    }

    /**
     * Accepts or rejects the revision that is represented by the Revision object.
     */
    final void resolve(boolean removeFromCollection, RevisionTracker tracker) throws Exception
    {
        // Node revisions are resolved through NodeUtils. Otherwise this is a style revision, and
        // the tracker built by accept or reject picks the branch.
        if (parentNode != null)
            NodeUtils.resolveNode(parentNode, tracker);
        else if (tracker.isTracking())
        {
            // When tracking, every run and paragraph attribute of the style is cleared.
            parentStyle.getRunProperties().clearAttributes();
            parentStyle.getParagraphProperties().clearAttributes();
        }
        else
        {
        	PropertyCollection2 runProperties = parentStyle.getRunProperties();	
        	// When not tracking, only attribute 10010 is removed from the run and paragraph
        	// properties, and the rest of the style stays.
        	runProperties.remove(10010);
            
        	FrameProperties paragrapProperties = parentStyle.getParagraphProperties();	
        	paragrapProperties.remove(10010);
        }

        // accept and reject always pass true; a caller passing false leaves the revision in its
        // collection.
        if (removeFromCollection)
        {
            collection.remove(this);
        }
    }

    /**
     * Gets name of the author of the revision.
     */
    public String getAuthor()
    {
        return revisionBase.getAuthor();
    }
    /**
     * Sets name of the author of the revision.
     */
    public void setAuthor(String value)
    {
    	// Null or empty names are refused, with the value itself as the exception message.
    	if(!tika.words.internal.StringUtil.isNotEmpty(value)) 
    		throw new IllegalArgumentException(value);

    	revisionBase.setAuthor(value);
    }

    /**
     * The date and time for the revision.
     */
    final tika.words.internal.DateTimeValue getDateTimeValue()
    {
        return revisionBase.getFormatting();
    }
    
    /**
     * The date and time for the revision.
     *
     * @see #setDateTime(Date)
     */
    public Date getDateTime()
    {
    	Revision This = this;
        // Converts the DateTimeValue, read from the base's formatting, into a Date.
        return tika.words.internal.DateTimeValue.toDate(This.getDateTimeValue());
    }


    /** The date and time for the revision.
     */
    private void setDateTimeValue(tika.words.internal.DateTimeValue value)
    {
        revisionBase.setFormatting(value);
    }
    /**
     * Indicates the date and time for the revision.
     *
     * @see #getDateTime()
     */
    public void setDateTime(Date value)
    {
        // Converts the Date first, then writes the result to the RevisionBase.
        setDateTimeValue(tika.words.internal.DateTimeValue.fromDate(value));
    }

    /**
     Returns a revision type. */
    public int getRevisionType()
    {
        return revisionType;
    }

    /**
     Returns a value indicating parent of the revision.
     Cannot be null. */
    public Node getParentNode()
    {
        // A style revision has no node, so this throws rather than returning null.
        if (parentNode == null)
            throw new IllegalStateException("Can not access ParentNode for a style revision. Use ParentStyle instead.");

        return parentNode;
    }

    /**
     Returns a value indicating parent Style object representing the revision.
     Cannot be null. */
    public Style getParentStyle()
    {
        if (parentStyle == null)
            throw new IllegalStateException("Can not access ParentStyle for a node revision. Use ParentNode instead.");

        return parentStyle;
    }

    /**
     Returns a value indicating a group that the revision belongs to.
    */
    public RevisionGroup getGroup() 
    {
        // Style revisions belong to no group; node revisions are looked up in their collection.
        if (revisionType == 3)
            return null;

        return collection.findGroup(this);
    }
    
    /**
     Returns true if the revision is an 'inline' revision. I.e. it's a revision of an inline node.
    */
    final boolean isInline()
    {
        // A style revision is never inline, whatever isInlineNode holds.
        return revisionType != 3 && isInlineNode;
    }

    /**
     * Null for style revisions, which sends resolve to the style branch.
     */
    private Node parentNode;
    private Style parentStyle;

    private RevisionCollection collection;
    private RevisionBase revisionBase;
    private int revisionType;
    
    /**
     True if the parent node is a marker node.
    */
    private boolean isInlineNode;
}

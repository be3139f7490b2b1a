package com.drarorel.tika.asp.words;

import java.util.Date;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class Revision
{
    // Represents a single tracked change in the document.

    /**
     * Initializes revision associated with a node.
     */
    Revision(int revisionType, RevisionContainer revisionBase, Node parentNode, RevisionCollection owner)
    {
        this(revisionType, revisionBase, owner);

        mParentNode = parentNode;
        // This is decided once, from the node's type at construction.
        mInlineNode = parentNode instanceof InlineRunContext;
    }

    /**
     * Initializes revision associated with a style.
     */
    Revision(int revisionType, RevisionContainer revisionBase, Style parentStyle, RevisionCollection owner)
    {
        // Style revisions always have type 3.
        this(3, revisionBase, owner);
        mParentStyle = parentStyle;
    }

    /**
     * Exactly one of mParentNode or mParentStyle is set by the public constructors. applyChange
     * relies on that to choose a branch.
     */
    private Revision(int revisionType, RevisionContainer revisionBase, RevisionCollection owner)
    {
        mOwner = owner;
        mRevisionType = revisionType;
        mRevisionBase = revisionBase;
    }

    /**
     * Accepts the revision and removes it from the owning RevisionCollection.
     */
    public void accept() throws Exception {
        // Accept passes true to the tracker and reject passes false. The tracker is what tells the
        // two apart.
        applyChange(true, new RevisionTracker(true));
    }

    /**
     * Rejects the revision and removes it from the owning RevisionCollection.
     */
    public void reject() throws Exception {
        applyChange(true, new RevisionTracker(false));
    }

    /**
     * Applies the tracker's decision to this revision and optionally removes it from the owner's collection.
     */
    final void applyChange(boolean removeFromOwner, RevisionTracker tracker) throws Exception {
        if (mParentNode != null)
        {
            // Regular node revision.
            RevisionResolver.applyToNode(mParentNode, tracker);
        }
        else
        {
            // Style revision.
            if (tracker.isIncludeMoves())
            {
                // Both the run and the paragraph property sets are changed, because a style
                // revision can sit in either one.
                mParentStyle.getRunProps().clearAttributes();
                mParentStyle.getParagraphProps().clearAttributes();
            } else {
                mParentStyle.getRunProps().remove(10010);
                mParentStyle.getParagraphProps().remove(10010);
            }
        }

        // Bulk accept and reject pass false because they iterate a copy and clear the whole
        // collection afterwards.
        if (removeFromOwner)
            mOwner.removeRevision(this);
    }

    /**
     * The name of the author of this change.
     */
    public String getAuthor()
    {
        return mRevisionBase.getAuthor();
    }

    public void setAuthor(String value)
    {
        // The rejected value becomes the exception message.
        if (!StringUtil2.isNotEmpty(value))
            throw new IllegalArgumentException(value);

        mRevisionBase.setAuthor(value);
    }

    /**
     * Gets the raw date and time of this revision.
     */
    final DateValue getRawDateTime()
    {
        // The date lives in the shared RevisionContainer object, so any revision holding the same
        // object sees changes to it.
        return mRevisionBase.getDateTime();
    }

    /**
     * The date and time this change was made.
     */
    public Date getDateTime() {
        DateValue raw = this.getRawDateTime();
        return DateValue.toDate(raw);
    }

    /**
     * Sets the date directly.
     */
    private void setRawDateTime(DateValue value)
    {
        mRevisionBase.setDateTime(value);
    }

    public void setDateTime(Date value)
    {
        setRawDateTime(DateValue.fromDate(value));
    }

    /**
     * The type of change which the revision represents.
     */
    public int getRevisionType()
    {
        return mRevisionType;
    }

    /**
     * The node which contains this revision. Not available for style revisions.
     */
    public Node getParentNode()
    {
        // Style revisions have no node, so this throws rather than returning null.
        if (mParentNode == null)
            throw new IllegalStateException("Can not access ParentNode for a style revision. Use ParentStyle instead.");

        return mParentNode;
    }

    /**
     * The style which contains this revision. Not available for node revisions.
     */
    public Style getParentStyle()
    {
        if (mParentStyle == null)
            throw new IllegalStateException("Can not access ParentStyle for a node revision. Use ParentNode instead.");

        return mParentStyle;
    }

    /**
     * The group of related revisions.
     * For a style revision, null is returned.
     */
    public RevisionGroup getGroup()
    {
        // Style revisions are never searched for in the groups.
        if (mRevisionType == 3)
            return null;

        return mOwner.findGroup(this);
    }

    private RevisionCollection mOwner;
    private int mRevisionType;
    private Node mParentNode;
    private Style mParentStyle;
    private boolean mInlineNode;
    private RevisionContainer mRevisionBase;

    /**
     * A style revision is never inline, whatever mInlineNode holds.
     */
    final boolean isInline() { return (mRevisionType != 3) && mInlineNode; }
}

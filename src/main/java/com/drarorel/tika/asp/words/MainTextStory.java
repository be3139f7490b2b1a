/*
 * Holds a story's paragraphs in a cursor list and tracks its first and last paragraphs separately.
 * insertNode and removeChild are the only paths that change the list. Both update the two end
 * fields first and then the list, and both call onChanged afterwards. insertNode places a
 * paragraph by moving the list cursor to one of its neighbours, so insertion is relative to where
 * that neighbour already sits. onRemoved handles a removed SectionStory child. If the section
 * still holds a start container, that container is either removed or its section link is handed to
 * the previous section.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * firstNode and lastNode are kept alongside nodeList, and insertNode and removeChild update both.
 */
final class MainTextStory extends StoryRangeBase
{
    MainTextStory(DocumentLayout webPage)
    {
        super(webPage);
    }

    /**
     * Always true for this story type.
     */
    @Override
    final boolean needsFinalize()
    {
        return true;
    }

    @Override
    final int getStoryType()
    {
        return StoryType.MAIN_TEXT;
    }

    @Override
    final DocumentPart getFirstChild()
    {
        return this.firstNode;
    }

    /**
     * The cast means a value that is not a ParagraphEntity throws ClassCastException, while null
     * is stored as is and empties the end.
     */
    @Override
    final void setFirstChild(DocumentPart value)
    {
        this.firstNode = (ParagraphEntity) value;
    }

    @Override
    final DocumentPart getLastChild()
    {
        return this.lastNode;
    }

    @Override
    final void setLastChild(DocumentPart value)
    {
        this.lastNode = (ParagraphEntity) value;
    }

    /**
     * No child has a handler here; every argument gives null.
     */
    @Override
    final ContainerNode getHandler(DocumentPart ct)
    {
        return null;
    }

    @Override
    final void insertNode(DocumentPart parent, DocumentPart previous, DocumentPart obj, boolean hasImage)
    {
        ParagraphEntity paragraph = (ParagraphEntity) obj;

        // The paragraph is detached and its layout reset before its neighbours are read and it is
        // linked in again.
        paragraph.detachEx();
        paragraph.resetLayout();

        // The paragraph becomes first when the story is empty or its previous is the current
        // first. It becomes last likewise, with its next.
        if (this.firstNode == null || paragraph.getPrevious() == this.firstNode)
            this.setFirstChild(paragraph);

        if (this.lastNode == null || paragraph.getNext() == this.lastNode)
            this.setLastChild(paragraph);

        // Placed after its previous paragraph if there is one, otherwise after its next. With
        // neither, it goes in at the current cursor.
        if (paragraph.getPrevious() != null)
        {
            // The cursor is first set on the neighbour so that the insertion lands next to it
            // rather than wherever an earlier call left the cursor.
            this.nodeList.moveTo((ParagraphEntity) paragraph.getPrevious());
            this.nodeList.insertAndAdvance(paragraph);
        }
        else if (paragraph.getNext() != null)
        {
            this.nodeList.moveTo((ParagraphEntity) paragraph.getNext());
            this.nodeList.insertAfterCursor(paragraph);
        }
        else
            this.nodeList.insertAfterCursor(paragraph);

        // Runs after every insertion and removal, including a removal where the paragraph was not
        // found in the list.
        this.onChanged();
    }

    @Override
    final void removeChild(DocumentPart obj)
    {
        // The ends move to neighbouring paragraphs before the list entry is removed. The entry is
        // removed only if moveTo finds it.
        if (this.firstNode == obj)
            this.setFirstChild(this.firstNode.getPrevious());

        if (this.lastNode == obj)
            this.setLastChild(this.lastNode.getNext());

        // moveTo returns false when the paragraph is absent; the list is then left alone, though
        // the end fields above may already have changed.
        if (this.nodeList.moveTo((ParagraphEntity) obj))
            this.nodeList.removeCurrent();

        this.onChanged();
    }

    @Override
    final void onRemoved(LayoutTreeNode child) throws Exception
    {
        // The child must be a SectionStory. Its start page, once released, is removed when empty;
        // otherwise the first page is given to the previous section.
        SectionStory fn = (SectionStory) child;
        // The cast above throws for any child that is not a SectionStory, before validation runs.
        NodeValidator.validate(fn);

        if (null != fn.getStartContainer())
        {
            fn.getStartContainer();
            fn.releaseStartContainer();

            if (fn.getStartContainer().isEmpty())
            {
                // an empty note reference is removed
                fn.getStartContainer().remove();
            }
            else
            {
                ((SectionStory) fn.getPrev()).getStartContainer();
                fn.getStartContainer();
                // With a non-empty start container, the first paragraph is moved to the previous
                // section, which is read through getPrev and cast to SectionStory.
                this.firstNode.setSection((SectionStory) fn.getPrev());
            }
        }

        fn.isEmpty2();
        super.onRemoved(child);
    }

    @Override
    final ArrayList<DocumentPart> collectChildren(DocumentPart startAfter, DocumentPart endAt)
    {
        // Always throws; paragraphs are reached through getNodeList.
        throw new IllegalStateException("Use GetPages instead.");
    }

    /**
     * Returns the live list, not a copy. Moving its cursor changes where a later insertNode puts a
     * paragraph that has no neighbours.
     */
    final CursorList<ParagraphEntity> getNodeList()
    {
        return this.nodeList;
    }

    /**
     * The same value as getFirstChild, typed as ParagraphEntity so callers need no cast.
     */
    final ParagraphEntity getFirstChild2()
    {
        return this.firstNode;
    }

    /**
     * Shares its order and cursor with insertNode and removeChild; firstNode and lastNode below
     * must name entries of this list.
     */
    private CursorList<ParagraphEntity> nodeList = new CursorList<>();
    private ParagraphEntity firstNode;
    private ParagraphEntity lastNode;
}

/*
 * Base of the footnote and endnote story ranges. It keeps the first and last note areas of its
 * chain, while subclasses supply per-column lookup and creation through build and setLayoutNode.
 * getPartBounds finds the neighbouring areas of a column, and linkParts inserts an area relative
 * to them, which places a new area in the chain.
 */
package com.drarorel.tika.asp.words;

/**
 * Note story of a document layout: the footnote story (FootnoteStory) or the endnote story
 * (EndnoteStory). A column that holds notes of the story has one note area (a NoteArea) for
 * it, and the areas of the story are chained in column order, first to last.
 */
abstract class NoteStoryBase extends StoryRangeBase
{
    NoteStoryBase(DocumentLayout layout)
    {
        super(layout);
    }

    /**
     * The note area of this story in the column. With create, a missing area is made and linked
     * into the story; without it the result may be null.
     */
    abstract NoteArea build(ContainerEntity column, boolean create) throws Exception;

    /**
     * Drops the column's link to its note area of this story.
     */
    abstract void setLayoutNode(ContainerEntity column, NoteArea area);

    @Override
    final DocumentPart getFirstChild()
    {
        return firstArea;
    }

    @Override
    final void setFirstChild(DocumentPart value)
    {
        firstArea = value;
    }

    @Override
    final DocumentPart getLastChild()
    {
        return lastArea;
    }

    @Override
    final void setLastChild(DocumentPart value)
    {
        lastArea = value;
    }

    /**
     * The nearest note areas of this story before ([0]) and after ([1]) the column, searched
     * through the earlier and the later columns. An entry is null when there is none. create is
     * passed on to build for each column visited.
     */
    final NoteArea[] getPartBounds(ContainerEntity column, boolean create) throws Exception
    {
        NoteArea[] bounds = new NoteArea[2];

        // bounds[0] comes from the walk over later columns (getNext) and bounds[1] from earlier
        // ones (getPrevious). Each walk stops at the first column for which build returns an area;
        // parts that are not ContainerEntity are passed over. With create set, build may make an
        // area in the first column visited, which ends that walk.
        for (DocumentPart part = column.getNext(); part != null && bounds[0] == null; part = part.getNext())
        {
            if (part instanceof ContainerEntity)
                bounds[0] = build((ContainerEntity) part, create);
        }

        for (DocumentPart part = column.getPrevious(); part != null && bounds[1] == null; part = part.getPrevious())
        {
            if (part instanceof ContainerEntity)
                bounds[1] = build((ContainerEntity) part, create);
        }

        return bounds;
    }

    /**
     * Links the area into the chain of this story between before and after. An area that follows
     * no other goes first; one with neither neighbour starts the chain. With attach, an area
     * without a container is appended to the container getHandler gives.
     */
    final void linkParts(NoteArea before, NoteArea after, NoteArea area, boolean attach) throws Exception
    {
        // The after neighbour wins when both are known. With neither, the area goes after the
        // current last area, which is null for an empty chain.
        if (after != null)
            insertNode(null, after, area, attach);
        else if (before != null)
            insertNode(before, null, area, attach);
        else
            insertNode(getLastChild(), null, area, attach);
    }

    private DocumentPart firstArea;
    private DocumentPart lastArea;
}

/*
 * Defines a list level that shows a picture bullet: the bullet index is kept as the level's suffix
 * and the size is kept for writeSpecific, which puts it into the level's run properties.
 */
package com.drarorel.tika.asp.words;

/**
 * The level of a picture-bullet list: the level shows the picture bullet of the given index, and
 * its label font size is set to the size of the picture.
 */
final class ListNumberSize extends ListLevelStyle
{
    /**
     * @param imageListId the index of the picture bullet, written as the level's list index.
     * @param size the label font size in half points (the displayed bullet height).
     */
    ListNumberSize(ListLevelPosition position, int imageListId, int size)
    {
        super(position, "");
        this.setStart(2);
        this.setSuffix(imageListId);
        this.size = size;
    }

    /**
     * The level number comes from this definition's own position, so only that level of state gets
     * the size, and the other levels keep their run size.
     */
    @Override
    final void writeSpecific(ListState state)
    {
        // The stored size goes into the run properties of this definition's own level.
        state.getLevel(this.getLevel().getListLevelNumber()).getListLevel().getRunAttrs().setSize(this.size);
    }

    @Override
    final boolean hasContent()
    {
        // A picture bullet always shows a label, even though its format text is empty.
        return true;
    }

    private int size;
}

/*
 * Returns the flags of a ContainerNode part and 0 for any other part, including null, since
 * instanceof is false for null.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads the layout flags of a laid-out part: the flags word a container part keeps (see
 * ContainerNode.getFlags / NoteArea.setFlags); a part that is not a container has none.
 */
final class LayoutFlags
{
    private LayoutFlags()
    {
    }

    static int getFlags(DocumentPart part)
    {
        return part instanceof ContainerNode ? ((ContainerNode) part).getFlags() : 0;
    }
}

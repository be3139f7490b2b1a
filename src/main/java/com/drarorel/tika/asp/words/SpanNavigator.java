/*
 * findMarkerNode finds the first or last line of the container, optionally only one that holds a
 * span. nextMatch skips forward past lines laid out in floaters. Both follow sibling links;
 * findMarkerNode stops once a sibling's container is no longer this one, but nextMatch makes no
 * container check.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout container that a text flow runs through: a column (part type 2), a table cell (16), a
 * footnote or endnote area (256, 512), a header or footer story (1024) or the text of a text box
 * (2048).
 */
abstract class SpanNavigator extends ContainerNode
{
    /**
     * The first (atStart) or last line of this container; with skipEmpty, lines that hold no
     * span are passed over. Null when no line is left.
     */
    final LineNode findMarkerNode(boolean atStart, boolean skipEmpty) throws Exception
    {
        DocumentPart line = atStart ? getFirstChild() : getLastChild();
        // The container check ends the walk when the siblings run on into another container's
        // children.
        while (line != null && line.getContainer() == this)
        {
            if (line instanceof LineNode
                    && (!skipEmpty || ((LineNode) line).findFirstSpan(false, true) != null))
                return (LineNode) line;
            line = atStart ? line.getNextSibling() : line.getPrevSibling();
        }
        return null;
    }

    /**
     * The first node of this container from node on that is not laid out in a floater: a line
     * placed in a frame (an ElementNode with a floater, getFloater) is drawn with the floater,
     * so a walk over the container goes past it. Null when only such nodes are left.
     */
    final DocumentPart nextMatch(DocumentPart node)
    {
        DocumentPart current = node;
        // A null node, or a node that is not an ElementNode, is returned at once.
        while (current instanceof ElementNode && ((ElementNode) current).getFloater() != null)
            current = current.getNextSibling();
        return current;
    }
}

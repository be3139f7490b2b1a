/*
 * Detaches the parts of a node that is leaving the layout from their containers, while the node's
 * own list of parts stays intact.
 */
package com.drarorel.tika.asp.words;

/**
 * Helpers for layout nodes (LayoutTreeNode) leaving the layout.
 */
final class LayoutNodeSupport
{
    private LayoutNodeSupport()
    {
    }

    /**
     * Takes the laid-out parts of a layout node that is being removed out of the containers they
     * were placed in (a container left empty removes itself, as with DocumentPart.remove). The
     * parts stay linked to the node, so its owner can still see them when it is told of the
     * removal.
     */
    static void release(LayoutTreeNode node) throws Exception
    {
        for (DocumentPart part : node.collectChildren(null, null))
        {
            ContainerNode container = part.getContainer();
            // A part that is already outside any container is skipped instead of being removed
            // again.
            if (container != null)
                container.removeChild(part, true);
        }
    }
}

/*
 * Lays out one part, choosing the routine by its type code; parts that are already active are
 * skipped. The section-break and type-2048 routines wrap their layout in insert and remove
 * notifications and then mark the part active.
 */
package com.drarorel.tika.asp.words;

final class PartLayouter
{
    final void dispatch(DocumentPart part) throws Exception
    {
        if (part.isActive())
            return;

        {
            // Only the listed type codes are supported, and any other code throws. 1073741823
            // serves as the height limit for type-32 parts, as it does in the routines below.
            switch (part.getPartType())
            {
                case 1:
                    sectionLayouter.layout((ParagraphEntity)part);
                    break;

                case 8:
                    NodeUtils.layoutBox((BoxLayout)part);
                    break;

                case 16:
                    NodeUtils.layoutRow((ResizableEntity)part, false);
                    break;

                case 32:
                    part.getContainer();
                    tableLayouter.findNode((LineNode)part, 1073741823);
                    break;

                case 1024:
                    PartLayouter.layoutSectionBreak((StoryEntity)part);
                    break;

                case 2048:
                    layoutField((ShadingStyleContext)part);
                    break;

                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Order matters: notify insertion, lay out bounds, run the container pass, update height and
     * layout, and mark the node and its owner's owner active before notifying removal.
     */
    private static void layoutSectionBreak(StoryEntity node) throws Exception
    {
        {
            if( null!=node )
            {
                node.hasStory();
            }

            DocumentPart.notifyInserted(node);
            node.layoutBounds();
            ContainerLayoutPass ctx = new ContainerLayoutPass();
            ctx.layout(node, 1073741823, true, false);
            node.layoutHeight();
            NodeUtils.updateLayout(node);
            node.setActive(true);
            node.getOwner().getOwner().setActive(true);
            DocumentPart.notifyRemoved(node);
        }
    }

    /**
     * Example: a continuation part whose current height is 400 is laid out into 400.
     */
    private static void layoutField(ShadingStyleContext node) throws Exception
    {
        {
            DocumentPart.notifyInserted(node);
            ContainerLayoutPass ctx = new ContainerLayoutPass();
            // Only the first part of a chain is laid out without a height limit.
            int height = (node.getPrevious()==null) ? 1073741823 : node.getHeight();

            ctx.layout(node, height, true, false);

            node.setActive(true);
            DocumentPart.notifyRemoved(node);
        }
    }

    /**
     * Both helpers are created once per layouter and reused across dispatch calls.
     */
    private LayoutEngine sectionLayouter = new LayoutEngine();
    private PathResolver tableLayouter = new PathResolver();
}

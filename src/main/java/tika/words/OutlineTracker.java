package tika.words;

import tika.words.internal.HyperlinkNode;
import tika.words.internal.NodeBase;
import tika.words.internal.RunNode;

/**
 * Builds nested list nodes under the base part for list paragraphs; a currentLevel of -1 means no
 * list is open.
 */
final class OutlineTracker
{
    private int currentLevel;
    private HyperlinkNode currentList;
    private RunNode listPart;
    private NodeBase basePart;

    public OutlineTracker(NodeBase factory)
    {
        basePart = factory;
        reset();
    }

    public final void reset()
    {
        currentLevel = -1;
        currentList = null;
        listPart = null;
    }

    public final void applyOutline(ParagraphLayout3 layout)
    {
        // to determine whether the paragraph is affected by list formatting
        // it should be a list paragraph without outline information
        if (hasHeadingLevel(layout) || layout.getListId() == 0)
        {
            // Dropping the open list makes the next list paragraph start a fresh nesting from the
            // base part.
            reset();
            return;
        }

        // check list levels of current item and intended item.
        while (currentLevel != layout.getListLevel())
        {
            // level down - travel up until new target found
            if (currentLevel > layout.getListLevel())
            {
                // Each nested list was added to the one above it, so its parent is the enclosing
                // list; going from level 2 to 0 climbs twice.
                currentList = (HyperlinkNode) currentList.getParent();
                currentLevel--;
            }

            // opening new nested list.
            // one list node is created per level until the target level is reached.
            else
            {
                HyperlinkNode hyperlink = new HyperlinkNode();
                if (currentList != null)
                {
                    currentList.visitItem(hyperlink);
                }
                else
                {
                    basePart.visitItem(hyperlink);
                }

                currentList = hyperlink;
                currentLevel++;
            }
        }

        // create new run node under the list node.
        listPart = new RunNode();
        // A new run node per paragraph, even when the level is unchanged.
        currentList.visitItem(listPart);
    }

    private static boolean hasHeadingLevel(ParagraphLayout3 layout)
    {
        return layout.getOutlineLevel() >= 0 &&
            layout.getOutlineLevel() <= 5;
    }

    public final boolean isActive()
    {
        return currentLevel != -1;
    }

    public final RunNode getListPart()
    {
        return listPart;
    }
}

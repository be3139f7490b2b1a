package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

/**
 * Represents an array of changes and their applications made by a single author
 */
public class RevisionGroup
{
    /**
     * Gets the text of the revision.
     *
     * If revision type is Formatting, then this property will provide a description
     * of the modified format.
     *
     * For tables, a string "Table" will be returned.
     */
    public String getText()
    {
        // A group holding exactly one table node reports "Table" before the format check. Table
        // groups are built from a RevisionInfo, so with the checks swapped they would be described
        // as paragraph formatting.
        if (nodes.size() == 1 && nodes.get(0).getNodeType() == NodeType.TABLE)
            return "Table";

        if (getFormatRevision() != null)
            return FormatDescriptions.describeParagraph(getFormatRevision(), getFirstNode().getDocument());

        return buildPlainText();
    }

    private String buildPlainText()
    {
        StringBuilder result = new StringBuilder();

        // Composite nodes add getOwnText and leaf nodes add getText. The result follows the order
        // of getVisibleNodes.
        for (Node node : getVisibleNodes())
        {
            NodeUtils.append(result,
                    node.isComposite() ? ((CompositeNode) node).getOwnText() : node.getText());
        }

        return result.toString();
    }

    /**
     * Gets an author of a revision.
     */
    public String getAuthor()
    {
        return revision.getAuthor();
    }

    /**
     * Gets revision type.
     */
    public int getRevisionType()
    {
        // Insert/delete types 0 and 1 pass through and any other type falls back to 0. Format
        // revisions and unrecognised revision classes both report 2, and moves report 4.
        if (revision instanceof InsertDeleteRevision)
        {
            switch (((InsertDeleteRevision) revision).getType())
            {
                case 0:
                    return 0;

                case 1:
                    return 1;

                default:
                    return 0;
            }
        }

        if (revision instanceof RevisionInfo)
            return 2;

        if (revision instanceof MoveRevision)
            return 4;

        return 2;
    }

    private static int[] formatPropertyIds = { 230, 270, 235, 240 };

    /**
     * Creates a change group from array of nodes and change properties.
     */
    RevisionGroup(ArrayList<Node> nodes, InsertDeleteRevision revision)
    {
        // Builds a new revision from the caller's type, author and color rather than keeping the
        // passed instance.
        this.revision = new InsertDeleteRevision(revision.getType(), revision.getAuthor(), revision.getDateTime());
        this.nodes = nodes;
    }

    /**
     * Creates a formatting change group from array of nodes and revision properties.
     */
    RevisionGroup(ArrayList<Node> nodes, RevisionInfo revision)
    {
        this.revision = new RevisionInfo((WordAttrCollection) revision.getRevisionProps().deepClone(), revision.getAuthor(), revision.getDateTime());
        this.nodes = nodes;
    }

    RevisionGroup(ArrayList<Node> nodes, MoveRevision revision, String moveRangeName)
    {
        this.revision = new MoveRevision(revision.getType(), revision.getAuthor(), revision.getDateTime());
        this.nodes = nodes;
        this.moveRangeName = moveRangeName;
    }

    /**
     * Returns the first node in the group.
     */
    final Node getFirstNode()
    {
        // Throws IndexOutOfBoundsException on an empty group.
        return nodes.get(0);
    }

    /**
     * Returns a list of all nodes in the group that represent content visible to the user.
     */
    final ArrayList<Node> getVisibleNodes()
    {
        // Computed once and cached, so later changes to nodes are not reflected.
        if (visibleNodes == null)
        {
            visibleNodes = new ArrayList<>();

            for (Node node : nodes)
            {
                // An end-of-cell paragraph stops the scan. It is kept only when it is the group's
                // first node, so a group that starts on a cell end still has one visible node.
                // Nodes of type 28 are always left out.
                if ((node.getNodeType() == NodeType.PARAGRAPH && ((Paragraph)(node)).isEndOfCell()))
                {
                    if (nodes.get(0) == node)
                        NodeUtils.add(visibleNodes, node);

                    break;
                }
                else if ((node.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG))
                {
                    NodeUtils.add(visibleNodes, node);
                }
            }
        }

        return visibleNodes;
    }


    private ArrayList<Node> visibleNodes;

    final InsertDeleteRevision getChangeRevision()
    {
        return NodeUtils.tryCast(revision, InsertDeleteRevision.class);
    }

    final MoveRevision getMoveRevision()
    {
        return NodeUtils.tryCast(revision, MoveRevision.class);
    }

    final RevisionInfo getFormatRevision()
    {
        return NodeUtils.tryCast(revision, RevisionInfo.class);
    }

    final ArrayList<Node> getNodes()
    {
        return nodes;
    }

    final String getMoveRangeName()
    {
        return moveRangeName;
    }

    private final RevisionContainer revision;
    private final ArrayList<Node> nodes;
    private String moveRangeName;

    /**
     * Returns true if the format revision holds any of the properties in formatPropertyIds.
     */
    final boolean isFormatChange()
    {
        // False for insert/delete and move groups. For format groups, true only when one of
        // formatPropertyIds is present.
        return getFormatRevision() != null && getFormatRevision().getRevisionProps().containsAny(formatPropertyIds);
    }
}

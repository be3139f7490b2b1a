/*
 * Decides whether a node may be a child of a table: rows are accepted, and so is any node that
 * NodeUtils.isAnyLevelNode accepts.
 */
package com.drarorel.tika.asp.words;

/**
 * Which nodes a composite node of the document may hold as children.
 */
final class ChildNodeValidator
{
    private ChildNodeValidator()
    {
    }

    /**
     * A table holds rows, and the nodes that may stand at any level (the range markers and
     * structured document tags, which wrap rows at table level), as Row does for its cells.
     */
    static boolean isValidTableChild(Node node)
    {
        return node.getNodeType() == NodeType.ROW || NodeUtils.isAnyLevelNode(node);
    }
}

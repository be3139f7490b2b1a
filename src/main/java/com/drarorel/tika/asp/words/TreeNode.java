package com.drarorel.tika.asp.words;

/**
 * Links a node to its parent and next node, and carries an index and a depth.
 */
interface TreeNode
{
    TreeNode getParent();

    void setParent(TreeNode parent);

    TreeNode getNext();

    void setNext(TreeNode nextNode);

    int getIndex();

    void setIndex(int index);

    int getDepth();

    void setDepth(int depth);

    boolean isEmpty();

    void clear();
}

package com.drarorel.tika.asp.words;

/**
 * Links a node to the nodes before and after it, and carries an index and a depth. An index of
 * Integer.MIN_VALUE stands for no index.
 */
interface TreeNode
{
    TreeNode getPrevNode();

    void setPrevNode(TreeNode node);

    TreeNode getNextNode();

    void setNextNode(TreeNode node);

    int getIndex();

    void setIndex(int index);

    int getDepth();

    void setDepth(int depth);

    boolean isUnset();

    void clearIndex();
}

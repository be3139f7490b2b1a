package com.drarorel.tika.asp.words.internal;

final class TreeNode
{

    public int index;

    public TreeNode parent;

    public TreeNode left;

    public TreeNode right;

    public int depth;

    public long weight;

    // Recomputes each inner node's weight as the sum of its children's weights.
    public final void update()
    {
        if (isLeaf())
            return;
        left.update();
        right.update();
        weight = left.weight + right.weight;
    }

    public final void setLeft(TreeNode left)
    {
        this.left = left;
        // Keeps the child's parent link in step with this link.
        left.parent = this;
    }

    public final void setRight(TreeNode right)
    {
        this.right = right;
        right.parent = this;
    }

    /**
     * A node with only one child also counts as a leaf, so update() stops there and keeps that
     * node's own weight.
     */
    public final boolean isLeaf()
    {
        if (left != null && right != null) return false;
        return true;
    }
}

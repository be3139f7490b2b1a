package com.drarorel.tika.asp.words.internal;

/**
 * Plain data holder with package-visible fields. left and right are FontKey, not TreeNode; as a
 * node of a weighted binary tree it links its children through leftChild and rightChild.
 */
final class TreeNode { 
	FontKey left;
	FontKey right;
	long key; 
	TreeNode parent; 

	public TreeNode()
	{
	}

    public int index;

    public TreeNode leftChild;

    public TreeNode rightChild;

    public int depth;

    public long weight;

    // Recomputes each inner node's weight as the sum of its children's weights.
    public final void update()
    {
        if (isLeaf())
            return;
        leftChild.update();
        rightChild.update();
        weight = leftChild.weight + rightChild.weight;
    }

    public final void setLeft(TreeNode left)
    {
        this.leftChild = left;
        // Keeps the child's parent link in step with this link.
        left.parent = this;
    }

    public final void setRight(TreeNode right)
    {
        this.rightChild = right;
        right.parent = this;
    }

    /**
     * A node with only one child also counts as a leaf, so update() stops there and keeps that
     * node's own weight.
     */
    public final boolean isLeaf()
    {
        if (leftChild != null && rightChild != null) return false;
        return true;
    }
}

/*
 * Node of a binary tree with parent links, in which updateTotal sets each inner node's total to
 * the sum of its two children's totals.
 */
package tika.words.internal;

final class TreeNode {

    public int index;
    public long total;
    public int size;
    public TreeNode parent;
    public TreeNode left;
    public TreeNode right;

    /**
     * Totals are recomputed bottom-up, and leaves keep their own total, so leaf totals must be set
     * before this is called on the root.
     */
    public final void updateTotal() {
        if (isLeaf())
            return;
        left.updateTotal();
        right.updateTotal();
        total = left.total + right.total;
    }

    public final void setLeft(TreeNode value) {
        left = value;
        left.parent = this;
    }

    public final void setRight(TreeNode value) {
        right = value;
        right.parent = this;
    }

    public final boolean isLeaf() {
        // A node with only one child also counts as a leaf, so updateTotal leaves its total
        // unchanged.
        return left == null || right == null;
    }
}

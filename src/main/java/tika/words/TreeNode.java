/*
 * Tree node with settable parent, first child, index and depth, plus a leaf test and detach.
 */
package tika.words;

interface TreeNode
{
	public abstract TreeNode getParent();
	public abstract void setParent(TreeNode value);
	public abstract TreeNode getFirstChild();
	public abstract void setFirstChild(TreeNode value);
	public abstract int getIndex();
	public abstract void setIndex(int value);
	public abstract int getDepth();
	public abstract void setDepth(int value);
	public abstract boolean isLeaf();
	public abstract void detach();
}

package com.drarorel.tika.asp.words.internal;

/**
 * Plain data holder with package-visible fields and no logic. left and right are FontKey, not
 * TreeNode.
 */
final class TreeNode { 
	FontKey left;
	FontKey right;
	long key; 
	TreeNode parent; 

	public TreeNode()
	{
	}
}

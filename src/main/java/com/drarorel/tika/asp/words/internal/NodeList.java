/*
 * A NodeBase of TreeNode2 elements, built with an initial capacity.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * {@link TreeNode2} 的列表。
 */
final class NodeList extends NodeBase<TreeNode2> {
    NodeList(int capacity) {
        super(capacity);
    }
}

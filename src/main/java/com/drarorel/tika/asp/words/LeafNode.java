/*
 * Overrides NodeState to report type 9 and to answer true to isContainer.
 */
package com.drarorel.tika.asp.words;

/**
 * 表示一个文档中抽象叶节点，没有子节点。
 */
final class LeafNode extends NodeState {
    /**
     * 一个值，指示当前节点是否为容器节点。
     */
    @Override
    final boolean isContainer() {
        return true;
    }

    /**
     * 获取类型。
     */
    @Override
    final int getType() {
        return 9;
    }
}

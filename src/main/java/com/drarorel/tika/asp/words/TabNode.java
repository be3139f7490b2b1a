/*
 * Wraps a tab source as a text run that dispatches to visitTab and exposes the leader of the
 * underlying DocumentNode.
 */
package com.drarorel.tika.asp.words;

/**
 * 表示文档中一个表示Word制表符的节点。
 */

final class TabNode extends LayoutTextRun {
    /**
     * 初始化制表符文档节点的新实例。
     *
     * @param source 源对象。
     */

    TabNode(DocumentPart source) throws Exception {
        super(source);
    }

    /**
     * 接受一个描述文档节点的结构的访问者。
     *
     * @param visitor 文档节点结构访问者。
     */
    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        visitor.visitTab(this);
    }

    /**
     * 获取制表符的引导线样式。
     */

    final int getLeader() {
        // The cast requires the source to be a DocumentNode.
        return ((DocumentNode) source).getLeader();
    }
}

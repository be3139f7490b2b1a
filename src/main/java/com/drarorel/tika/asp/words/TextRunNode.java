/*
 * Wraps a text source, optionally with explicit text, as a run dispatched to visitTextRun, and
 * adds rules for reversed layout and for splitting.
 */
package com.drarorel.tika.asp.words;

/**
 * 表示文档中一个文本运行节点。
 */

final class TextRunNode extends LayoutTextRun {
    /**
     * 初始化文本运行节点的新实例。
     *
     * @param source 源对象。
     */

    TextRunNode(DocumentPart source) throws Exception {
        super(source);
    }

    /**
     * 初始化文本运行节点的新实例。
     *
     * @param source 源对象。
     * @param text   文本内容。
     */

    TextRunNode(DocumentPart source, String text) throws Exception {
        super(source, text);
    }

    /**
     * 接受一个描述文档节点的结构的访问者。
     *
     * @param visitor 文档节点结构访问者。
     */
    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        visitor.visitTextRun(this);
    }

    /**
     * 获取当前节点是否应当从右到左排版。
     *
     * @return 如果当前节点从右到左排版，则为true；否则为false。
     */

    @Override
    final boolean isReversed() {
        // Only text longer than one character reverses, so a single complex-script character keeps
        // its order.
        if (this.text.length() > 1 && this.getElement().isComplexScript()) {
            return true;
        }
        return false;
    }

    /**
     * 获取文档节点是否可拆分为多个节点。
     *
     * @return 如果文档节点可以拆分为多个节点，则为 true；否则为 false。
     */

    @Override
    final boolean isSplittable() throws Exception {
        if (!this.getElement().isCharacter()) {
            return false;
        }
        // A character element whose first char is zero and which has no child nodes cannot split.
        // Empty text makes charAt(0) throw StringIndexOutOfBoundsException.
        if (getElement().getText().charAt(0) == 0
                && getElement().getChildNodes() == null)
            return false;
        return true;
    }
}

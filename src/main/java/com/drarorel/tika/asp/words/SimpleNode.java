/*
 * Wraps a simple field source as a text run that dispatches to visitSimple. All other behaviour
 * comes from LayoutTextRun.
 */
package com.drarorel.tika.asp.words;

/**
 * 表示Word文档模型中简单文档域的简单封装。
 */
final class SimpleNode extends LayoutTextRun {
    /**
     * 初始化简单文档域的新实例。
     *
     * @param source 简单文档域源对象。
     */
    SimpleNode(DocumentPart source) throws Exception {
        super(source);
    }

    /**
     * 接受一个结构描述节的访问者。
     */
    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        visitor.visitSimple(this);
    }
}

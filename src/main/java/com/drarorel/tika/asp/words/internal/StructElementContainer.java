/*
 * Keeps an ordered list of kid items for a structure element: nested elements, marked-content
 * references and object references. Each add method wraps its argument in the matching reference
 * item. writeKids writes the kids as the /K array, and visitChildren calls visit on each kid in
 * the same order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

// 实现结构元素容器基类(输出结构元素的子元素)
abstract class StructElementContainer extends PdfObject {

    // 构造函数
    protected StructElementContainer(DocumentContext context) {
        super(context);
    }

    // 重载方法：调用子结构元素对象的Visit方法
    @Override
    protected void visitChildren(PdfOutput context) throws Exception {
        for (PdfContentItem item : children) {
            PdfContentItem pdfItem = item;

            // 调用子结构元素对象的Visit方法
            pdfItem.visit(context);
        }
    }

    // 添加指定的结构元素
    public final void addElement(StructElement element) {
        // The parent link is set here so the element can write its /P entry.
        element.setParent(this);
        StructElementRef codeRef = new StructElementRef(element);
        NodeUtils.addTo(children, codeRef);
    }

    // 添加标记内容引用
    public final void addIndexedText(int index, String title) {
        MarkedContentRef codeRef = new MarkedContentRef(index, title);
        NodeUtils.addTo(children, codeRef);
    }

    // 添加对象引用
    public final void addLink(PdfObject owner, String title) {
        StructObjectRef codeRef = new StructObjectRef(owner, title);
        NodeUtils.addTo(children, codeRef);
    }

    // 写入所有子结构元素
    protected final void writeKids(PdfOutput stream) throws Exception {
        // 如果当前没有子结构元素
        if (children.size() == 0) return;

        // /K is left out entirely when there are no kids; otherwise each kid is followed by a
        // space.
        stream.write("/K [");
        for (PdfContentItem item : children) {
            PdfContentItem pdfItem = item;

            // 写入下一个对象
            pdfItem.writeTo(stream);

            // 写入空格
            stream.write(" ");
        }
        stream.write("]");
    }

    // 属性字段：子PDF内容链表
    private ArrayList<PdfContentItem> children = new ArrayList<PdfContentItem>();

}

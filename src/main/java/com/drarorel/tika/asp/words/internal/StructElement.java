/*
 * Writes one structure-tree element of type /StructElem. It holds the structure type, a parent
 * reference, optional alternate text, subclass entries from writeExtraEntries, and its kids. The
 * parent must be set before output, which StructElementContainer.addElement does when it adds the
 * element.
 */
package com.drarorel.tika.asp.words.internal;

// 实现结构元素对象
class StructElement extends StructElementContainer {

    // 属性字段：结构类型
    private String structureType;

    // 属性字段：Alt属性
    private String altText;

    // 属性字段：父结构元素引用
    private StructElementContainer parent;

    // 构造函数
    public StructElement(DocumentContext context,
                         String structureType,
                         String altText) {
        super(context);

        // 设置属性字段值
        this.structureType = structureType;
        this.altText = altText;
    }

    // 重载方法：对象请求输出
    @Override
    protected final void writeBody(PdfOutput output) throws Exception {
        PdfOutput stream = output;

        // 写入开始标志
        stream.write("<<");

        // 写入结构元素类型
        stream.writeEntry("/Type", "/StructElem");

        // 写入结构类型
        stream.writeEntry("/S", structureType);

        // 写入父结构元素对象的引用
        stream.writeEntry("/P", parent.getLabel());

        // 如果当前Alt文本不为空
        if (StringUtil2.isNotEmpty(altText) == true) {
            stream.writeString("/Alt", altText);
        }

        // Subclass entries come after /Alt and before /K.
        writeExtraEntries(stream);

        writeKids(stream);

        stream.write(">>");
    }

    // 写入其它实体对象(子类可重写此方法)
    protected void writeExtraEntries(PdfOutput stream) throws Exception {
    }

    // 设置属性字段
    public final void setParent(StructElementContainer parent) {
        // Set by StructElementContainer.addElement; writeBody reads the parent's label, so an
        // element that was never added has no parent to write.
        this.parent = parent;
    }

}

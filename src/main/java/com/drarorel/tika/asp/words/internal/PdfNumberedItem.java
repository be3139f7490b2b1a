/*
 * Base for items that carry an integer index set once at construction; subclasses decide how their
 * entry is written.
 */
package com.drarorel.tika.asp.words.internal;

// 实现抽象的PDF编码项对象
abstract class PdfNumberedItem {

    // 属性字段：编码索引
    private int index;

    // 构造函数
    protected PdfNumberedItem(int index) {

        // 设置属性字段值
        this.index = index;
    }

    // 抽象方法：写入编码实体对象
    public abstract void writeEntry(PdfOutput stream) throws Exception;

    // 获取索引属性
    public final int getIndex() {
        return index;
    }

}

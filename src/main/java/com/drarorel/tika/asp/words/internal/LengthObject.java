/*
 * Holds the byte length of a content stream and writes it as a bare integer; ContentStream sets it
 * after writing the stream data, and it stays 0 until then.
 */
package com.drarorel.tika.asp.words.internal;

// 定义长度值对象
public final class LengthObject extends PdfObject {

    // 构造函数
    LengthObject(DocumentContext context) {
        super(context);
    }

    // 设置长度值
    final void setLength(int value) {
        length = value;
    }

    // 属性字段：长度值
    private int length;

    // 重载方法：对象请求输出
    @Override
    protected final void writeBody(PdfOutput stream) throws Exception {
        stream.writeRaw(IntParser.format(length));
    }

}

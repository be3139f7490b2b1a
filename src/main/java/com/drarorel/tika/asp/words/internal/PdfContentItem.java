package com.drarorel.tika.asp.words.internal;

// 定义PDF内容项基类
abstract class PdfContentItem {

    // 抽象方法：将当前内容项写入PDF流
    public abstract void writeTo(PdfOutput stream) throws Exception;

    // 抽象方法：使用指定的渲染上下文访问当前内容项
    public abstract void visit(PdfOutput context) throws Exception;

}

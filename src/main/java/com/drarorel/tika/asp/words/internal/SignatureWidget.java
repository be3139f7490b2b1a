/*
 * Writes the widget annotation of a signature field and owns the objects it points to. A
 * SignatureDictionary is referenced from /V, and a FormXObject is referenced as the normal
 * appearance under /AP /N. Callers fill in the signature through getSignature before output.
 * visitChildren then writes both owned objects after the widget.
 */
package com.drarorel.tika.asp.words.internal;

// 实现签名窗口对象
final class SignatureWidget extends PdfObject {

    // 构造函数
    SignatureWidget(DocumentContext context, RectF fRect, String pageRef) throws Exception {
        super(context);

        // 设置属性字段值
        this.rect = fRect;

        // 创建表单签名字典对象
        signature = new SignatureDictionary(context);

        // 设置属性字段值
        this.pageRef = pageRef;

        // 创建外观的表单X对象
        appearance = new FormXObject(context);

        // 设置外观的内容流
        appearance.setContent(new ByteBuffer2());
    }

    // 属性字段：签名对象
    private SignatureDictionary signature;

    // 获取签名对象
    final SignatureDictionary getSignature() {
        // Returned so callers can fill it in before the widget is written.
        return signature;
    }

    private RectF rect = RectF.EMPTY;

    // 对象大块输出过程
    @Override
    protected final void writeBody(PdfOutput stream) throws Exception {
        // 写入输出开始标志
        stream.write("<<");

        // 写入/Type对象
        stream.writeEntry("/Type", "/Annot");

        // 写入/Subtype对象
        stream.writeEntry("/Subtype", "/Widget");

        // 写入域类型
        stream.writeEntry("/FT", "/Sig");

        // 写入/DR对象
        stream.writeEntry("/DR", "<<>>");

        // 写入/F对象
        stream.writeIntEntry("/F", 132);

        // 写入/Rect对象
        stream.writeValue("/Rect", rect);

        // 写入/V对象
        stream.writeEntry("/V", signature.getLabel());

        // 写入页面引用
        stream.writeEntry("/P", pageRef);

        // 写入/T对象
        stream.writeString("/T", "AsposeDigitalSignature");

        // 外观的表单X对象
        stream.writeRaw("/AP");
        // The appearance dictionary holds only /N, the normal appearance, which points to the
        // empty form built in the constructor.
        stream.write("<<");
        stream.writeRaw("/N");
        stream.write(appearance.getLabel());
        stream.write(">>");

        stream.write(">>");
    }

    // 重载方法：调用签名对象和外观对象的Visit方法
    @Override
    protected final void visitChildren(PdfOutput context) throws Exception {
        signature.writeTo(context);
        // Both owned objects are written here, because the widget body writes only their labels.
        appearance.writeTo(context);
    }

    // 属性字段：页面引用
    private String pageRef;

    // 属性字段：外观的表单X对象
    private FormXObject appearance;

}

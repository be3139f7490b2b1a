/*
 * Holds the values of a PDF signature dictionary, set through its setters, and writes them as one
 * dictionary of type /Sig. The byte range is formatted by MessageFormatter.formatRange and the
 * contents are wrapped in angle brackets. The filter names get a leading slash, and the text
 * fields are written as PDF strings. The signing time under /M is written only when the encryption
 * options have no owner password.
 */
package com.drarorel.tika.asp.words.internal;

// 实现表单签名字典对象
final class SignatureDictionary extends PdfObject {

    // 构造函数
    public SignatureDictionary(DocumentContext context) {
        super(context);
    }

    // 属性字段：过滤器
    private String filter;

    // 设置过滤器
    public final void setFilter(String filter) {
        // Written as a name with a slash put in front, so X becomes /X and the value is given
        // without the slash.
        this.filter = filter;
    }

    // 属性字段：子过滤器
    private String subFilter;

    // 设置子过滤器
    public final void setSubFilter(String subFilter) {
        // Written the same way as the filter, with a slash put in front.
        this.subFilter = subFilter;
    }

    // 属性字段：读取范围
    private String byteRange;

    // 设置读取范围
    public final void setByteRange(String byteRange) {
        // Passed through MessageFormatter.formatRange with 30 before it is written.
        this.byteRange = byteRange;
    }

    // 属性字段：联系信息
    private String contactInfo;

    // 设置联系信息
    public final void setContactInfo(String contactInfo) {
        // Written with writeString, like the location, reason and name.
        this.contactInfo = contactInfo;
    }

    // 属性字段：所在位置
    private String location;

    // 设置所在位置
    public final void setLocation(String location) {
        this.location = location;
    }

    // 属性字段：原因
    private String reason;

    // 设置原因
    public final void setReason(String reason) {
        this.reason = reason;
    }

    // 属性字段：名称
    private String name;

    // 设置名称
    public final void setName(String value) {
        name = value;
    }

    // 设置签名时间
    public final void setSignDate(DateValue signDate) {
        // When this setter is never called, signDate stays DateValue.MIN_VALUE.
        this.signDate = signDate;
    }

    // 设置内容
    public final void setContents(String contents) {
        // Written between angle brackets, so AB12 becomes <AB12>.
        this.contents = contents;
    }

    // 属性字段：签名时间
    private DateValue signDate = DateValue.MIN_VALUE;

    // 属性字段：内容
    private String contents;

    // 重载方法：对象请求输出
    @Override
    protected final void writeBody(PdfOutput stream) throws Exception {
        // 写入输出开始标志
        stream.write("<<");

        // 写入读取范围
        stream.writeEntry("/ByteRange", MessageFormatter.formatRange(byteRange, 30));

        // 写入输出内容
        stream.writeEntry("/Contents", MessageFormatter.format("<{0}>", contents));

        // 写入/Type对象
        stream.writeEntry("/Type", "/Sig");

        // 写入/Filter对象
        stream.writeEntry("/Filter", MessageFormatter.format("/{0}", filter));

        // 写入/SubFilter对象
        stream.writeEntry("/SubFilter", MessageFormatter.format("/{0}", subFilter));

        // 写入联系信息
        stream.writeString("/ContactInfo", contactInfo);

        // 写入所在位置
        stream.writeString("/Location", location);

        // 写入签名原因
        stream.writeString("/Reason", reason);

        // 写入名字
        stream.writeString("/Name", name);

        // 如果当前加密选项的拥有者密钥为空
        if (getContext().getOptions().getEncryptionOptions().getOwnerPassword() == null) {
            // Skipped when an owner password is set; with no owner password the date is written
            // even if setSignDate was never called.
            stream.writeDate("/M", signDate);
        }

        // 写入结束标志
        stream.write(">>");
    }

}

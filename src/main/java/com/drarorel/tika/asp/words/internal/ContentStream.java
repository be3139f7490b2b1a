/*
 * Buffers the bytes of a PDF content stream in memory and writes them out as a stream object.
 * Subclasses and drawing helpers such as PathWriter add operators to the buffer through the write
 * methods. On output, writeBody writes the dictionary with a /Length reference and picks a
 * compression filter. It then sends the buffer through encryption and the filter, records the byte
 * count in a LengthObject, and resets the buffer. visitChildren then writes that LengthObject, so
 * it depends on writeBody having run first.
 */
package com.drarorel.tika.asp.words.internal;

// 实现基本的PDF内容流类(被页面和模板类继承使用)
public class ContentStream extends PdfObject {

    // 构造函数
    public ContentStream(DocumentContext context) throws Exception {
        super(context);

        // 重置输出缓存及其输出器
        resetBuffer();
    }

    // 重置输出缓存及其输出器
    private void resetBuffer() throws Exception {
        buffer = new ByteBuffer2();
        // The writer targets the new buffer, so each reset also drops the old writer and
        // everything written through it.
        writer = new PdfOutput(buffer);
    }

    // 获取输入流(输出缓存字节）
    final InputSource getBuffer() {
        return this.buffer;
    }

    // 获取输出器
    final PdfOutput getWriter() {
        return writer;
    }

    // 写入文本
    final void write(String expression) throws Exception {
        this.writer.write(expression);
    }

    // 写入原始文本
    final void writeRaw(String expression) throws Exception {
        this.writer.writeRaw(expression);
    }

    // 写入键值对，并写入空格
    final void writeKeyValue(String key, String value) throws Exception {
        this.writer.writeKeyValue(key, value);
        // The trailing space separates this entry from whatever is written next; writeTriple below
        // does the same.
        this.writer.write(" ");
    }

    // 写入三个文本参数，并写入空格
    final void writeTriple(String name, String command, String args) throws Exception {
        this.writer.writeTriple(name, command, args);
        this.writer.write(" ");
    }

    // 写入字节数组
    final void write(byte[] buffer) throws Exception {
        // Writes the whole array; a null array fails when its length is read.
        write(buffer, 0, buffer.length);
    }

    // 写入字节数组中指定偏移量处的指定数目的字节
    final void write(byte[] buffer, int index, int count) throws Exception {
        this.writer.write(buffer, index, count);
    }

    // 写入指定字节
    final void writeByte(byte b) throws Exception {
        this.writer.writeByte(b);
    }

    // 写入指定点的两个坐标
    final void writeNumber(long value) throws Exception {
        // The long packs a point. Its low 32 bits are read as the raw bits of the first float, and
        // FixedPoint.getY gives the second.
        this.writer.writeFloat(Float.intBitsToFloat((int)value));
        this.writer.write(" ");
        this.writer.writeFloat(FixedPoint.getY(value));
    }

    // 写入一组浮点数
    final void writeFloats(float[] values) throws Exception {
        this.writer.writeFloats(values);
    }

    // 写入指定变换
    final void writeMatrix(Transform transform, String command) throws Exception {
        // The transform is followed by the given operator text, and each is followed by a space.
        this.writer.writeTransform(transform);
        this.writer.write(" ");
        this.writer.write(command);
        this.writer.write(" ");
    }

    // 写入内容流输出头字段
    void writeHeaderEntries(PdfOutput output) throws Exception {
    }

    // 在内容输出前调用
    protected void beforeWrite() throws Exception {
    }

    // 属性字段：内容流输出流
    private PdfOutput writer;

    // 属性字段：内容流输出缓存
    private ByteBuffer2 buffer;

    // 属性字段：内容流输出长度
    private LengthObject lengthObject;

    // 重载方法：输出值对象
    @Override
    protected final void writeBody(PdfOutput output) throws Exception {
        try {
            // 在内容输出前调用
            beforeWrite();

            PdfOutput stream = output;

            // 写入开始标志
            stream.write("<<");

            // 创建长度值对象
            lengthObject = new LengthObject(this.getContext());

            // 写入输出头字段
            writeHeaderEntries(output);

            // 写入/Length对象
            stream.writeEntry("/Length", lengthObject.getLabel());

            // 创建内容流过滤器
            StreamFilter streamFilter = createFilter();

            // 如果内容流过滤器不为空
            if (streamFilter != null) {
                // 写入内容流过滤器头部字段
                streamFilter.writeHeaderEntries(output);
            }

            // 写入结束标志
            stream.write(">>");

            // 写入Stream关键字并换行
            stream.writeLine("stream");

            // 获取生成器的目标流
            InputSource inputSource = stream.getStream();

            // 获取生成器的加密器
            EncryptionKeyHolder encryption = getEncryption();

            // 如果加密器不为空
            if (encryption != null) {
                // 创建PDF内容流的密码流
                inputSource = encryption.createCipherStream(inputSource);
            }

            // 如果内容流过滤器不为空
            if (streamFilter != null) {
                inputSource = streamFilter.wrap(inputSource);
            }

            // The length is measured as the growth of the wrapped stream's reported length across
            // the write below.
            final long lengthOffset = inputSource.length();

            // Copies buffer.length() bytes from the start of the buffer's backing array.
            inputSource.write(buffer.getBuffer(), 0, (int)buffer.length());

            // 设置长度值
            int len = (int)(inputSource.length() - lengthOffset);
            lengthObject.setLength(len);

            // 写入换行符
            stream.write("\r\n");

            // 写入EndStream指令
            stream.write("endstream");
        } finally {
            // Runs even if output fails, so the next write starts from an empty buffer and a fresh
            // writer, and content must be written again before each output.
            resetBuffer();
        }
    }

    // 重载方法：调用长度值对象的Visit方法
    @Override
    protected void visitChildren(PdfOutput context) throws Exception {
        // lengthObject is only set in writeBody, so this must run after it.
        lengthObject.writeTo(context);
    }

    // 创建内容流过滤器
    StreamFilter createFilter() throws Exception {
        // 如果当前缓存流的大小小于200字节，则不压缩
        if (buffer.length() < 200) return null;

        // 根据文本压缩类型获取过滤器
        switch (getContext().getOptions().getTextCompression()) {
            // Only reached for buffers of 200 bytes or more. For example, a 150-byte buffer got
            // null above whatever the option is, while a 300-byte buffer with option 2 gets an
            // LzwFilter below.
            case 0:

                // 不压缩
                return null;

            case 1:

                // 返回压缩过滤器对象1
                return new RunLengthFilter();

            case 2:

                // 返回压缩过滤器对象2
                return new LzwFilter();

            case 3:

                // Deflate (FlateDecode)
                return new DeflateFilter();

            default:

                // Options outside 0 to 3 stop the output with an exception instead of writing
                // unfiltered data.
                throw new IllegalStateException("Unknown text compression filter type.");
        }
    }

}

/*
 * Writes the sampled function that supplies colors to an axial shading. Its domain, input and
 * output counts and range come from ShadingFunctionParams built from the shading. The header adds
 * /Size and /BitsPerSample after the base entries. beforeWrite writes the samples through
 * getWriter when output starts.
 */
package com.drarorel.tika.asp.words.internal;

// 实现阴影函数
final class SampledFunction extends FunctionObject {

    // 构造函数
    private SampledFunction(DocumentContext context, ShadingFunctionParams shadingFunction) throws Exception {
        super(context, shadingFunction.getDomain(), shadingFunction.getInputCount(),
                shadingFunction.getOutputCount(), shadingFunction.getRange());

        // 设置属性字段值
        this.shadingFunction = shadingFunction;
    }

    // 属性字段：阴影函数对象
    private ShadingFunctionParams shadingFunction;

    // 创建函数对象
    static SampledFunction create(DocumentContext context, RectangleShape2 shading)
            throws Exception {
        ShadingFunctionParams mapper = ShadingFunctionParams.from(shading);
        return new SampledFunction(context, mapper);
    }

    // 重载方法：写入函数的输出流头字段
    @Override
    final void writeHeaderEntries(PdfOutput stream) throws Exception {
        // The base entries come first, and the sample layout entries follow them.
        super.writeHeaderEntries(stream);

        // 写入函数Size对象
        stream.writeValue("/Size", new int[] {shadingFunction.getSize()});

        // 写入BitsPerSample对象
        stream.writeIntEntry("/BitsPerSample", shadingFunction.getBitsPerSample());
    }

    // 重载方法：在内容输出前调用
    @Override
    protected final void beforeWrite() throws Exception {
        // Samples are written at output time rather than in the constructor.
        shadingFunction.writeSamples(getWriter());
    }

}

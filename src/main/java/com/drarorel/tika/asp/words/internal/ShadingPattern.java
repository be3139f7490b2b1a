/*
 * Writes a pattern object of PatternType 2 holding an inline axial shading (ShadingType 2) in RGB.
 * Its color function is a separate SampledFunction object, referenced by label and written as a
 * child. The constructor stores the shading and matrix and builds the function once. renderItem
 * reports a match only when the fill is a RectangleShape2, the matrix is the same, and every
 * compared shading property is equal.
 */
package com.drarorel.tika.asp.words.internal;

// 实现阴影模式实体
final class ShadingPattern extends PdfObject implements Renderer {

    // 构造函数
    ShadingPattern(DocumentContext context, RectangleShape2 shading, Transform shadingMatrix)
            throws Exception {
        super(context);

        // 设置属性字段值
        this.shading = shading;
        this.matrix = shadingMatrix;

        // 创建函数对象
        function = SampledFunction.create(getContext(), this.shading);
    }

    /**
     * The gradient whose geometry, colors and stops this pattern writes and compares.
     */
    private RectangleShape2 shading;

    /**
     * The pattern matrix, written under /Matrix and compared in renderItem.
     */
    private Transform matrix;

    /**
     * Created from the shading in the constructor; its label is written under /Function.
     */
    private FunctionObject function;

    // 重载方法：对象请求输出
    @Override
    protected final void writeBody(PdfOutput stream) throws Exception {
        // 写入开始标志
        stream.write("<<");

        // 写入Type对象
        stream.writeEntry("/Type", "/Pattern");

        // 写入PatternType对象
        stream.writeIntEntry("/PatternType", 2);

        // 写入Shading对象
        stream.write("/Shading");

        // 写入开始标志
        stream.write("<<");

        // 写入ShadingType对象
        stream.writeIntEntry("/ShadingType", 2);

        // 写入Extend对象
        stream.writeValue("/Extend", new boolean[] { true, true });

        // 写入ColorSpace对象
        stream.writeEntry("/ColorSpace", ColorSpace.getRgb().getPdfName());

        // 写入Coords对象
        long[] val = CommonUtil.coordinates(shading);
        // Each packed long from CommonUtil.coordinates yields two floats, giving x0 y0 x1 y1 for the
        // axial shading (ShadingType 2). /Extend true true carries the end colors past both ends.
        stream.writeValue("/Coords",
                new float[] {Float.intBitsToFloat((int)val[0]), FixedPoint.getY(val[0]),
                             Float.intBitsToFloat((int)val[1]), FixedPoint.getY(val[1])});

        // 写入Function对象
        stream.writeEntry("/Function", function.getLabel());

        // 写入结束标志
        stream.write(">>");

        // 写入Matrix对象
        stream.writeValue("/Matrix", matrix);

        // 写入结束标志
        stream.write(">>");
    }

    // 重载方法：调用函数对象的Visit方法
    @Override
    protected final void visitChildren(PdfOutput context) throws Exception {
        // Writes the function object that /Function refers to.
        function.writeTo(context);
    }

    // 重载方法：判断是否与指定的填充项相同
    @Override
    public final boolean renderItem(FillFormat2 fillStyle, Transform transform) {
        RectangleShape2 shading = NodeUtils.castTo(fillStyle, RectangleShape2.class);
        if (shading == null) return false;

        // Two equal shadings under different matrices count as different patterns.
        if (Transform.isSame(transform, matrix) == false) return false;

        return sameShading(this.shading, shading);
    }

    /**
     * Compares the stroke and fill colors, rectangle, gradient stops, offsets, weights and layer
     * index, returning false at the first difference.
     */
    private static boolean sameShading(RectangleShape2 shading1, RectangleShape2 shading2) {
        if (Color2.areEqual(shading1.getStrokeStyle(), shading2.getStrokeStyle()) == false)
            return false;
        if (Color2.areEqual(shading1.getFillStyle(), shading2.getFillStyle()) == false)
            return false;

        if (shading1.getRectangle().equals(shading2.getRectangle()) == false) return false;

        if (sameFunctionArray(shading1.getSegments(), shading2.getSegments()) == false)
            return false;

        if (ArrayUtils.areEqual(shading1.getOffsets(), shading2.getOffsets()) == false)
            return false;
        if (ArrayUtils.areEqual(shading1.getWeights(), shading2.getWeights()) == false)
            return false;

        if (shading1.getLayerIndex() != shading2.getLayerIndex()) return false;

        return true;
    }

    private static boolean sameFunctionArray(GradientStop[] array1, GradientStop[] array2) {
        // The same array, or two nulls, match; one null or differing lengths do not; otherwise
        // each pair must pass GradientStop.sameAs.
        if (array1 == array2) return true;

        if (array1 == null || array2 == null) return false;

        if (array1.length != array2.length) return false;

        for (int i = 0; i < array1.length; i++) {
            if (GradientStop.sameAs(array1[i], array2[i]) == false) return false;
        }

        return true;
    }

}

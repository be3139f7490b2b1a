/*
 * Pairs a resource name with a Renderer that writes one pattern object: an axial shading, a
 * color-pair function pattern or an image pattern. Each factory first builds the pattern matrix
 * from the fill item, then builds the renderer with it. matchesPattern rebuilds that matrix for a
 * candidate fill and asks the renderer whether it matches, so callers can test an existing entry
 * against a new fill. getLabel exposes the renderer's object reference.
 */
package com.drarorel.tika.asp.words.internal;

// 实现命名的模式实体
final class PatternEntry implements NamedValueInfo {

    // 构造函数
    private PatternEntry(String name, Renderer content) {
        this.name = name;
        this.content = content;
    }

    // 属性字段：编码名称
    private String name;

    // 属性字段：渲染器对象
    private Renderer content;

    // 静态方法：创建阴影编码模式
    public static PatternEntry createShading(DocumentContext context, String name,
                                             RectangleShape2 shadingEffect) throws Exception {
        Transform patternMatrix = createPatternMatrix(shadingEffect, context);
        ShadingPattern shadingPattern = new ShadingPattern(context, shadingEffect, patternMatrix);
        return new PatternEntry(name, shadingPattern);
    }

    // 静态方法：创建函数模式
    public static PatternEntry createFunctionPattern(DocumentContext context, String name,
                                                     ColorPairEffect colorEffect)
            throws Exception {
        Transform patternMatrix = createPatternMatrix(null, context);
        ColorPairPattern functionPattern =
                new ColorPairPattern(context, colorEffect, patternMatrix);
        return new PatternEntry(name, functionPattern);
    }

    // 静态方法：创建图像模式
    public static PatternEntry createImagePattern(DocumentContext context, String name,
                                                  ImageNode sourceImage, RectF patternRect)
            throws Exception {
        Transform patternMatrix = createPatternMatrix(sourceImage, context);
        ImagePattern imagePattern =
                new ImagePattern(context, sourceImage, patternRect, patternMatrix);
        return new PatternEntry(name, imagePattern);
    }

    // 静态方法：创建模式变换矩阵
    private static Transform createPatternMatrix(FillFormat2 fillStyle,
                                                 DocumentContext context) {
        // A fill that is a TransformableNode gets a copy of its own transform, mapped through the
        // page matrix. Any other fill gets a uniform pixel-to-point scale.
        TransformableNode transformItem = NodeUtils.castTo(fillStyle, TransformableNode.class);
        if (transformItem != null) {
            // The transform is copied so that mapping it to page space does not change the fill item's own
            // transform.
            Transform itemTransform = transformItem.getTransform().copy();
            itemTransform.multiply(context.getResourceCache().getPageMatrix(), Transform.APPEND);
            return itemTransform;
        } else {
            // The scale fills both diagonal entries, with zero shear and translation; a
            // pixelToPoint result s gives the matrix [s 0 0 s 0 0].
            float scale = (float)NodeUtils.pixelToPoint(1.0);

            return new Transform(scale, 0, 0, scale, 0, 0);
        }
    }

    // 访问模式内容
    public final void visitContent(PdfOutput context) throws Exception {
        // Writes the renderer's object; the entry writes nothing of its own.
        content.writeTo(context);
    }

    // 判断是否与指定的填充样式匹配
    public final boolean matchesPattern(FillFormat2 fillStyle, DocumentContext context) {
        // The matrix is rebuilt for the candidate fill, so the comparison covers placement as well
        // as the fill's own settings.
        return content.renderItem(fillStyle, createPatternMatrix(fillStyle, context));
    }

    // 获取名称
    @Override
    public final String getTypeName() {
        // Returns the resource name given to the factory.
        return name;
    }

    // 获取标签
    @Override
    public final String getLabel() {
        return content.getLabel();
    }

}

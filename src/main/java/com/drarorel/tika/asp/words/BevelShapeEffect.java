/*
 * Renders a shape's 3D effect into an image. The layout from createLayout is given extrusion and
 * bevel builders. A Shape3DGlRenderer then draws it with a ShapeTextureFill, the shape's rotations
 * and a lighting stage, under a projection and camera sized from the shape. The rendered canvas is
 * appended to result before the base class runs its own flush. An unsupported bevel preset or
 * shape type produces a warning through the callback instead of a bevel, and the shape is still
 * rendered.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChartSeriesOutput;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.GLMatrix;
import com.drarorel.tika.asp.words.internal.Matrix4;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PackedPoint;

final class BevelShapeEffect extends ShapeTextLayoutBase
{
    BevelShapeEffect(ShapeEffectParams shape, int endPoint, EndMarkerMap<Object> bufferedShape,
                     IWarningCallback warningCallback)
    {
        super(shape, 1);
        // bufferedShape is kept only to hand to the Shape3DGlRenderer built in flushPending.
        sourceShape = bufferedShape;
        this.warningCallback = warningCallback;
    }

    @Override
    protected final void flushPending() throws Exception
    {
        // layout is the ChartDataBuilder that createLayout returns. When it is null nothing is
        // rendered and only the base flush runs.
        ChartDataBuilder data = (ChartDataBuilder) layout;
        if (data != null)
        {
            // The extrusion (the front faces projected back along z, and the side quads joining
            // them) is added only for a positive top.
            if (shape.getExtrusionHeight() > 0)
            {
                data.setLabelSource(new ShapeProjector());
                data.setStackLayout(new OffsetQuadBuilder());
            }
            applyBevel(data);

            // Transparency in the output settings is passed on to both the material and the
            // lighting stage.
            ChartSeriesOutput settings = data.getOutputSettings();
            boolean isTransparent = settings.hasTransparency() || settings.hasPartialTransparency();

            Shape3DGlRenderer renderer = new Shape3DGlRenderer(sourceShape, shape.getShapeType(), shape.getBevelPreset());
            ShapeTextureFill fill;
            // 尺寸打包在 long 中：低 32 位为宽度的浮点位，高位为高度
            fill = new ShapeTextureFill(
                    Float.intBitsToFloat((int) shape.getCenter()) * 2,
                    PackedPoint.getY(shape.getCenter()) * 2,
                    shape.getColumnIndex(),
                    new ShapeMaterial(shape.getMaterial(), isTransparent, warningCallback));
            renderer.setPainter(fill);

            // The lighting stage gets extrusion and bevel height added together, e.g. 20 and 5
            // give 25.
            float rotationDegree = shape.getExtrusionHeight() + shape.getBevelHeight();
            renderer.setTransform(shape.getCenter(), shape.getRotationX(), shape.getRotationY(), shape.getRotationZ(), shape.getBevelHeight());
            renderer.setStage(new LightingStage(shape, rotationDegree, isTransparent, warningCallback));

            // createBevelGeometry must run before createViewMatrix, because it sets bevelSize,
            // which the camera distance reads.
            GLMatrix geometry = createBevelGeometry();
            GLMatrix modelView = createViewMatrix();

            ImageCanvasSource canvas = renderer.render(geometry, modelView, settings);
            result.append(canvas);
            result.applyTransform(textBuffer);
        }

        super.flushPending();
    }

    /**
     * 应用棱台效果
     */
    private void applyBevel(ChartDataBuilder data)
    {
        // Presets other than 0, 1, 3 and 4 only warn. A supported preset still gets no bevel when
        // isBevelSupported rejects the shape type, which warns with both numbers.
        if (shape.isTopBevel())
        {
            switch (shape.getBevelPreset())
            {
                case 0:
                case 1:
                case 3:
                case 4:
                    if (isBevelSupported())
                        data.setGapLayout(new StrokeOutliner(
                                shape.getBevelWidth(), shape.getBevelHeight(), shape.getBevelPreset()));
                    break;
                default:
                    NodeUtils.warn(warningCallback, WarningType.MINOR_FORMATTING_LOSS_CATEGORY,
                            WarningSource.SHAPES,
                            "Unsupported bevel type for shape.");
                    break;
            }
        }
    }

    /**
     * 检查当前形状类型是否支持所选棱台，不支持时发出警告
     */
    private boolean isBevelSupported()
    {
        // The listed shape types are always rejected, type 183 only with preset 1, and every other
        // type is accepted.
        boolean unsupported = false;
        switch (shape.getShapeType())
        {
            case 21:
            case 64:
            case 73:
            case 106:
            case 115:
            case 122:
            case 130:
            case 131:
            case 184:
            case 188:
                unsupported = true;
                break;
            case 183:
                if (shape.getBevelPreset() == 1)
                    unsupported = true;
                break;
        }

        if (unsupported)
            NodeUtils.warn(warningCallback, WarningType.MINOR_FORMATTING_LOSS_CATEGORY, WarningSource.SHAPES,
                    MessageFormatter.format("Unsupported bevel \"{0}\" type for shape \"{1}\"." ,
                            shape.getBevelPreset(), shape.getShapeType()));
        return !unsupported;
    }

    @Override
    protected final SegmentBuffer createLayout()
    {
        // The builder made here is the layout that flushPending casts back to ChartDataBuilder.
        return new ChartDataBuilder(shape.getZOffset(), shape.getExtrusionHeight(),
                shape.getShapeType(), shape.getContourColor());
    }

    private GLMatrix createBevelGeometry()
    {
        // bevelSize is 1.6 times the larger packed dimension. For example, 100 by 50 gives 160, so
        // depth is 1600 and the camera in createViewMatrix sits at z 1280.
        bevelSize = Math.max(Float.intBitsToFloat((int) shape.getCenter()),
                PackedPoint.getY(shape.getCenter())) * 1.6f;
        float depth = bevelSize * 10;

        // Projection type 1 uses a perspective frustum from bevelSize to depth. Any other value
        // uses an orthographic box of plus or minus bevelSize with near plane 10.
        if (shape.getProjectionType() == 1)
            return Matrix4.perspective(0.25307274f, 1.0f, bevelSize, depth);
        return Matrix4.ortho(-bevelSize, bevelSize,
                -bevelSize, bevelSize, 10, depth);
    }

    private GLMatrix createViewMatrix()
    {
        // The camera looks from the positive z axis toward the origin, with y up.
        return Matrix4.lookAt(0, 0, bevelSize * 8, 0, 0, 0, 0, 1, 0);
    }

    private IWarningCallback warningCallback;
    private EndMarkerMap<Object> sourceShape;
    private float bevelSize;
}

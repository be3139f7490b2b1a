/*
 * Lays out a radical from three sub-nodes: the radicand, which takes children of type 7; the
 * degree, which takes children of type 8; and a sign node whose strokes are drawn here rather than
 * taken from children. addChild rejects any other child type with an IllegalArgumentException.
 * layoutChildrenInline lays out the radicand and the degree and lowers a tall degree. It then
 * draws the sign, sized from the font's measurement of U+221A and the degree's height, may extend
 * and rescale the radicand, and finally hands off to the base layout.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.SizedFont;
import tika.words.internal.StrokeStyle;

final class MathRadical extends MathLayoutNode {
    @Override
    final boolean allowsChildren() {
        return false;
    }

    private MathLayoutNode radicand;
    private MathLayoutNode degree;
    private MathLayoutNode radicalSign;

    MathRadical(MathContext2 context, OfficeMath omath) {
        super(context, omath);
        this.radicand = new MathLayoutNode(context, omath);
        this.degree = new MathLayoutNode(context, omath, false);
        this.radicalSign = new MathLayoutNode(context, omath);
        // Child order is radicand, sign, degree; super.addChild bypasses the type routing below.
        super.addChild(this.radicand);
        super.addChild(this.radicalSign);
        super.addChild(this.degree);
    }

    @Override
    final void addChild(MathLayoutNode child) {
        switch (child.getOfficeMath().getMathObject().getMathObjectType()) {
            case 7:
                this.radicand.addChild(child);
                break;
            case 8:
                this.degree.addChild(child);
                break;
            default:
                throw new IllegalArgumentException("Cannot add child of this type to the Radical element. Only Argument and Degree parts are allowed.");
        }

    }

    @Override
    final void layoutChildrenInline() throws Exception {
        this.radicand.layout();
        this.addSpacer(this.degree, this.degree.getMetrics().getAscentPoints(), this.degree.getMetrics().getAscentPoints() / 2.0F);
        this.degree.layout();
        // A degree taller than 1.2 times the size is shifted by 12.5% of the properties size when
        // inline, or 25% otherwise; for example, a size of 10 inline gives 1.25.
        if (this.degree.layoutBox.getHeight() > this.getMetrics().getSizePoints() * 1.2F) {
            float registerY = this.getProperties().getSize() * (this.isInline() ? 0.125F : 0.25F);
            NodeUtils.shiftVertical(this.degree, 0.0F, registerY);
        }

        this.radicalSign.layout();
        this.layoutRadicalSign();
        // Only a radicand whose box bottom is positive is rebuilt. Its new box keeps the old left,
        // top and height, with the bottom less half the size as the third argument. Its center
        // offset then becomes the new box height, and it is scaled uniformly by
        // roundToPoints(0.5).
        if (this.radicand.layoutBox.getBottom() > 0.0F) {
            Rect defBox = this.radicand.layoutBox;
            float extendedHeight = defBox.getBottom() - this.getMetrics().getSizePoints() / 2.0F;
            this.radicand.layoutBox = new Rect(defBox.getLeft(), defBox.getTop(), extendedHeight, defBox.getHeight());
            this.radicand.setCenterOffset(this.radicand.layoutBox.getHeight());
            this.radicand.scaleUniform(roundToPoints(0.5F));
        }

        // Reset after any shift, so the degree's center is always half its final height.
        this.degree.setCenterOffset(this.degree.layoutBox.getHeight() / 2.0F);
        super.layoutChildrenInline();
    }

    private void layoutRadicalSign() throws Exception {
        SizedFont font = this.getStyleCatalog().createFont(this.getFontName(), this.getMetrics().getSizePoints(), 0);
        // The low 32 bits of the packed measurement hold a float value.
        long metrics = font.measureTextRatio(Character.toString('\u221a'));
        // Example: a 15 pt size gives a 0.5 pt pen, and the heavy overlay stroke below is 1 pt.
        float penThickness = this.getMetrics().getSizePoints() / 30.0F;
        float shiftX = this.degree.layoutBox.getHeight() * 1.1F;
        // Five vertices joined by four lines make one polyline: stem to vertex, vertex to
        // extension base, extension base to tip, and tip to terminal. shiftX is 1.1 times the
        // degree's height.
        long mainRadicalStem = PackedPoint.packFloats(this.degree.layoutBox.getBottom() + Float.intBitsToFloat((int)metrics), 0.0F);
        long mainRadicalVertex = PackedPoint.packFloats(Float.intBitsToFloat((int)metrics), 0.0F);
        long extensionBaseVertex = PackedPoint.packFloats(Float.intBitsToFloat((int)metrics) * 0.6F, shiftX);
        long extensionTipVertex = PackedPoint.packFloats(Float.intBitsToFloat((int)metrics) * 0.2F, shiftX - font.getLineHeightPoints() / 2.0F);
        long termVertex = PackedPoint.packFloats(0.0F, shiftX - font.getLineHeightPoints() * 0.8F / 2.0F);
        ShapeElement shape = new ShapeElement();
        shape.setGeometry(new StrokeStyle(new ShapeWrapper(this.getShadingColor()), penThickness));
        GeometryPath path1 = GeometryPath.createLine(mainRadicalStem, mainRadicalVertex);
        GeometryPath path2 = GeometryPath.createLine(mainRadicalVertex, extensionBaseVertex);
        GeometryPath p2 = GeometryPath.createLine(extensionBaseVertex, extensionTipVertex);
        GeometryPath p3 = GeometryPath.createLine(extensionTipVertex, termVertex);
        CollectionUtil.add(shape.getTransform().getPaths(), path1);
        CollectionUtil.add(shape.getTransform().getPaths(), path2);
        CollectionUtil.add(shape.getTransform().getPaths(), p2);
        CollectionUtil.add(shape.getTransform().getPaths(), p3);
        // A copy of the base-to-tip segment goes into a second shape stroked at double thickness,
        // so that part of the sign is drawn heavier.
        ShapeElement lineShape = new ShapeElement();
        lineShape.setGeometry(new StrokeStyle(new ShapeWrapper(this.getShadingColor()), penThickness * 2.0F));
        CollectionUtil.add(lineShape.getTransform().getPaths(), p2.copy());
        // The thin polyline is added before the heavy overlay. The sign's box is then rebuilt from
        // its old left and top, the measured value, and shiftX.
        this.radicalSign.getTransform().addShape(shape);
        this.radicalSign.getTransform().addShape(lineShape);
        this.radicalSign.layoutBox = new Rect(this.radicalSign.layoutBox.getLeft(), this.radicalSign.layoutBox.getTop(), Float.intBitsToFloat((int) metrics), shiftX);
    }
}

/*
 * Lays out a radical: content of type 7 goes to the argument and type 8 to the degree, while a
 * third child holds a sign drawn from line segments. The argument and degree are laid out first,
 * because the sign's height comes from the degree's height and its width from the measured √
 * glyph. The argument's box is then narrowed and scaled, and the degree's ascent is set to half
 * its height before the inherited pass places all three.
 */
package com.drarorel.tika.asp.words;

/**
 * 以开方符元素的布局
 */
final class RadicalElement extends MathNode {
    /**
     * Children are attached in the order argument, sign, degree; only the degree is built with the
     * extra false argument.
     */
    RadicalElement(MathContext context, OfficeMath mo) {
        super(context, mo);
        argument = new MathNode(context, mo);
        degree = new MathNode(context, mo, false);
        radicalSign = new MathNode(context, mo);
        super.addChild(argument);
        super.addChild(radicalSign);
        super.addChild(degree);
    }

    @Override
    final void addChild(MathNode prbChild) {
        switch (prbChild.getMath().getMathObject().getMathObjectType()) {
            case 7:
                argument.addChild(prbChild);
                break;
            case 8:
                degree.addChild(prbChild);
                break;
            default:
                throw new IllegalArgumentException(
                        "Cannot add child of this type to the Radical element. Only Argument and Degree parts are allowed.");
        }
    }

    @Override
    final void layoutEachChild() throws Exception {
        argument.layout();
        // The degree gets minimum extents of the font ascent and half that ascent before it is
        // laid out.
        addSpacer(degree, degree.getMetrics().getAscentPoints(), degree.getMetrics().getAscentPoints() / 2.0F);
        degree.layout();
        // A degree taller than 1.2 times the metric size (over 24 at size 20) gets a vertical
        // margin of 0.125 em inline or 0.25 em otherwise, which is 2.5 or 5 at font size 20.
        if (degree.box.getHeight() > getMetrics().getSize() * 1.2F) {
            float d = getFontSize() * (isInline() ? 0.125F : 0.25F);
            MathLayoutHelper.addVerticalMargins(degree, 0, d);
        }
        // The sign is drawn only after the degree is final, because drawRadicalSign reads the
        // degree box.
        radicalSign.layout();
        drawRadicalSign();
        // A zero-width argument is left untouched; otherwise its width shrinks by half the metric
        // size, its ascent becomes its full height and it is scaled by roundToSize(0.5).
        if (argument.box.getWidth() > 0) {
            com.drarorel.tika.asp.words.internal.RectF bounds = argument.box;
            float psychoticTopEdge = bounds.getWidth() - getMetrics().getSize() / 2.0F;
            argument.box = new com.drarorel.tika.asp.words.internal.RectF(bounds.getX(), bounds.getY(),
                    psychoticTopEdge, bounds.getHeight());
            argument.setAscent(argument.box.getHeight());
            argument.scaleUniform(roundToSize(0.5F));
        }
        // The degree's ascent is set to half its final height, including any margin added above.
        degree.setAscent(degree.box.getHeight() / 2.0F);
        super.layoutEachChild();
    }

    /**
     * Builds two stroked shapes into the sign child and then resets the sign's box.
     */
    private void drawRadicalSign() throws Exception {
        com.drarorel.tika.asp.words.internal.ScaledFont font = getLayoutFactory().createGlyphs(getFontName(), getMetrics().getSize(), 0);
        // 低 32 位为根号字符宽度
        long signDims = font.getTextBounds(Character.toString('\u221a'));
        // The pen is one thirtieth of the metric size (0.8 at size 24), and the sign top sits at
        // 1.1 times the degree height.
        float penWidth = getMetrics().getSize() / 30.0F;
        float radicalTop = degree.box.getHeight() * 1.1F;

        // With sign width w, font height h and top t, the points run (degree width + w, 0), (w,
        // 0), (0.6w, t), (0.2w, t - h/2) and (0, t - 0.4h), so the first segment is as long as the
        // degree is wide; w 10, h 20 and t 11 give (6, 11), (2, 1) and (0, 3) for the last three
        // points.
        long pt0 = com.drarorel.tika.asp.words.internal.PackedPoint.pack(degree.box.getWidth() + Float.intBitsToFloat((int) signDims), 0);
        long pt1 = com.drarorel.tika.asp.words.internal.PackedPoint.pack(Float.intBitsToFloat((int) signDims), 0);
        long pt2 = com.drarorel.tika.asp.words.internal.PackedPoint.pack(Float.intBitsToFloat((int) signDims) * 0.6F, radicalTop);
        long pt3 = com.drarorel.tika.asp.words.internal.PackedPoint.pack(Float.intBitsToFloat((int) signDims) * 0.2F, radicalTop - font.getHeightPoints() / 2.0F);
        long pt4 = com.drarorel.tika.asp.words.internal.PackedPoint.pack(0, radicalTop - font.getHeightPoints() * 0.8F / 2.0F);

        com.drarorel.tika.asp.words.internal.ShapeNode main = new com.drarorel.tika.asp.words.internal.ShapeNode();
        main.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(new com.drarorel.tika.asp.words.internal.ValueNode3(getTextShading()), penWidth));
        com.drarorel.tika.asp.words.internal.LinePath ln1 = new com.drarorel.tika.asp.words.internal.LinePath(pt0, pt1);
        com.drarorel.tika.asp.words.internal.LinePath ln2 = new com.drarorel.tika.asp.words.internal.LinePath(pt1, pt2);
        com.drarorel.tika.asp.words.internal.LinePath ln3 = new com.drarorel.tika.asp.words.internal.LinePath(pt2, pt3);
        com.drarorel.tika.asp.words.internal.LinePath ln4 = new com.drarorel.tika.asp.words.internal.LinePath(pt3, pt4);
        // The four lines form one open subpath of the sign.
        com.drarorel.tika.asp.words.internal.Subpath sign = new com.drarorel.tika.asp.words.internal.Subpath();
        com.drarorel.tika.asp.words.internal.NodeUtils.add(sign.getSegments(), ln1);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(sign.getSegments(), ln2);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(sign.getSegments(), ln3);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(sign.getSegments(), ln4);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(main.getGeometry().getSubpaths(), sign);

        // A second shape strokes a copy of the third segment, from (0.6w, t) to (0.2w, t - h/2),
        // at twice the pen width.
        com.drarorel.tika.asp.words.internal.ShapeNode weight2Shape = new com.drarorel.tika.asp.words.internal.ShapeNode();
        weight2Shape
                .setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(new com.drarorel.tika.asp.words.internal.ValueNode3(getTextShading()), penWidth * 2.0F));
        com.drarorel.tika.asp.words.internal.Subpath thick = new com.drarorel.tika.asp.words.internal.Subpath();
        com.drarorel.tika.asp.words.internal.NodeUtils.add(thick.getSegments(), ln3.copy());
        com.drarorel.tika.asp.words.internal.NodeUtils.add(weight2Shape.getGeometry().getSubpaths(), thick);

        // Both shapes are appended to the sign's content, the thin path first.
        radicalSign.getContent().append(main);
        radicalSign.getContent().append(weight2Shape);
        // The sign box takes the measured sign width and the computed sign height, replacing the
        // size it got from layout.
        radicalSign.box = new com.drarorel.tika.asp.words.internal.RectF(radicalSign.box.getX(),
                radicalSign.box.getY(), Float.intBitsToFloat((int) signDims), radicalTop);
    }

    /**
     * Unlike the operator layout, the radical reports itself as not stretchable.
     */
    @Override
    final boolean isStretchable() {
        return false;
    }

    private MathNode argument;
    private MathNode degree;
    private MathNode radicalSign;
}

/*
 * Lays out an accented expression as a one-column stack, with the accent row on top and the base
 * row below. Every child added from outside goes into the base row. Layout runs the base first,
 * because the gap between the rows and the accent's target size both come from the base. It then
 * lays out the accent and sets the ascent so that the baseline is the base's baseline.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Iterator;

final class AccentedLayout extends MatrixLayout {
    private AccentGlyph accentGlyph;
    private MathNode baseRow;
    private MathNode accentRow;

    AccentedLayout(MathContext context, OfficeMath math) {
        super(context, math);
        // The accent row is added before the base row, so it is the first row of the stack.
        this.accentRow = new MathNode(context, math);
        super.addChild(this.accentRow);
        this.baseRow = new MathNode(context, math);
        super.addChild(this.baseRow);
        MathAccentProperties accentProperties = (MathAccentProperties)math.getMathObject();
        this.accentGlyph = new AccentGlyph(context, accentProperties.getCharacter(), math.getRunPr());
        this.accentRow.addChild(this.accentGlyph);
    }

    @Override
    final void addChild(MathNode node) {
        this.baseRow.addChild(node);
    }

    @Override
    final void layoutEachChild() throws Exception {
        // The base must be laid out first, because its box width and ascent are read below.
        this.baseRow.layout();
        this.adjustAccentPosition();
        // For example, a base 10 wide gets an accent size of 8.5 when the math text is one
        // character long, and 10 when it is longer.
        float glyphSize = this.getMath().getText().length() > 1 ? this.baseRow.box.getWidth() : this.baseRow.box.getWidth() * 0.85F;
        this.accentGlyph.setGlyphSize(glyphSize);
        this.accentRow.layout();
        // Accent height plus gap plus base ascent puts the baseline through the base row.
        this.setAscent(this.accentRow.box.getHeight() + this.getRowGap() + this.baseRow.getAscent());
        super.layoutEachChild();
    }

    /**
     * Thresholds are fractions of the font size. At size 10, a width over 8 gives a gap of 0.2
     * times the base row's size, 5.5 up to 6.5 gives -0.1 times, and under 5.5 gives -0.2 times.
     * Between 6.5 and 8, the gap is left unchanged.
     */
    private void adjustAccentPosition() throws Exception {
        float baseWidth = this.measureBaseWidth();
        if (baseWidth > 0.8F * this.getMetrics().getSize()) {
            this.setRowGap(0.2F * this.baseRow.getMetrics().getSize());
        } else if ((double)baseWidth >= 0.55D * (double)this.getMetrics().getSize() && (double)baseWidth < 0.65D * (double)this.getMetrics().getSize()) {
            this.setRowGap(-0.1F * this.baseRow.getMetrics().getSize());
        } else if ((double)baseWidth < 0.55D * (double)this.getMetrics().getSize()) {
            this.setRowGap(-0.2F * this.baseRow.getMetrics().getSize());
        }

    }

    /**
     * Only the children of the base row's first child are measured, and the result is the largest
     * value among them.
     */
    private float measureBaseWidth() {
        float result = 0.0F;
        MathNode firstChild = this.baseRow.getChildren().get(0);
        Iterator iterator = firstChild.getChildren().iterator();

        while(iterator.hasNext()) {
            MathNode child = (MathNode)iterator.next();
            result = Math.max(result, glyphWidth(child));
        }

        return result;
    }

    /**
     * The measure is a height: a text run counts by its maximum ascent, and any other node by its
     * box height.
     */
    private static float glyphWidth(MathNode node) {
        MathTextRun textRun = NodeUtils.asType(node, MathTextRun.class);
        return textRun == null ? node.box.getHeight() : textRun.getMaxAscent();
    }
}

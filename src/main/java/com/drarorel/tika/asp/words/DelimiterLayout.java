/*
 * Lays out a fenced expression as three boxes: an opening fence, a body and a closing fence. Body
 * items are divided by separator runs, and those separators are stretched to the body height. The
 * body height is computed once and cached, and it sizes the fences. When Cambria Math is found,
 * inline mode is off and isHidden is true, parentheses, brackets and braces use a size variant
 * from the font picked by body height. Otherwise the fence is a plain text run, stretched when the
 * body is taller than one line and isHidden holds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;
import java.util.Iterator;

final class DelimiterLayout extends MathNode {
    /**
     * Holds only the separator runs that addChild inserts; layoutEachChild stretches each of them
     * to the body height.
     */
    private ArrayList<MathTextRun> fenceGlyphs = new ArrayList();
    /**
     * Size variants are only looked up for these characters; any other fence falls back to its
     * plain glyph.
     */
    private static char[] fenceChars = new char[]{'(', ')', '[', ']', '{', '}'};
    /**
     * NaN means not yet computed; getBodyHeight computes it on first use and keeps that value.
     */
    private float cachedBodyHeight;
    private MathDelimiterProperties fenceProperties;
    private MathNode openingFenceBox;
    private MathNode closingFenceBox;
    private MathNode bodyBox;

    DelimiterLayout(MathContext context, OfficeMath math) {
        super(context, math);
        this.cachedBodyHeight = Float.NaN;
        this.fenceProperties = (MathDelimiterProperties)this.getMath().getMathObject();
        this.bodyBox = new MathNode(context, math);
        this.openingFenceBox = new MathNode(context, math);
        this.closingFenceBox = new MathNode(context, math);
        // The three boxes are added in the order opening fence, body, closing fence.
        super.addChild(this.openingFenceBox);
        super.addChild(this.bodyBox);
        super.addChild(this.closingFenceBox);
    }

    @Override
    final void addChild(MathNode child) {
        // A separator is inserted only before the second and later items, so items a, b and c
        // become a, sep, b, sep, c.
        if (this.bodyBox.getChildren().size() > 0) {
            MathTextRun separator = new MathTextRun(this.getContext(), Character.toString(this.fenceProperties.getSeparatorChar()), this.getCambriaProperties());
            NodeUtils.addToList(this.fenceGlyphs, separator);
            this.bodyBox.addChild(separator);
        }

        this.bodyBox.addChild(child);
    }

    @Override
    protected final void layoutChildren() throws Exception {
        super.layoutChildren();
        // Straight in the math root (parent type 0) the delimiter is made at least as tall as a
        // line of its font, as a fraction there is.
        if (this.getParent().getMath().getMathObjectType() == 0) {
            com.drarorel.tika.asp.words.NodeUtils.alignTopLevel(this);
        }

    }

    @Override
    final void layoutEachChild() throws Exception {
        // Separators are stretched before the body is laid out, so the body lays out with their
        // final size. getBodyHeight itself lays out each body child.
        if (this.bodyBox.getChildren().size() > 0) {
            Iterator iterator = this.fenceGlyphs.iterator();

            while(iterator.hasNext()) {
                MathTextRun fenceGlyph = (MathTextRun)iterator.next();
                scaleToHeight(this.getBodyHeight(), fenceGlyph);
            }
        }

        this.bodyBox.layout();
        this.layoutFences();
        super.layoutEachChild();
    }

    /**
     * Each child contributes twice the larger of its ascent and its descent, keeping the height
     * symmetric about the axis. For example, ascent 7 with box height 10 gives a descent of 3, and
     * the child contributes 14. Each child is laid out first.
     */
    private float computeBodyHeight() throws Exception {
        float result = 0.0F;

        MathNode child;
        for(Iterator iterator = this.bodyBox.getChildren().iterator(); iterator.hasNext(); result = Math.max(result, Math.max(child.getAscent(), child.box.getHeight() - child.getAscent()) * 2.0F)) {
            child = (MathNode)iterator.next();
            child.layout();
        }

        return result;
    }

    private void layoutFences() throws Exception {
        // The variant path needs all three conditions: the font is found, inline mode is off, and
        // isHidden is true.
        boolean useVariant = this.getLayoutFactory().findFont("Cambria Math", 0) != null && !this.getContext().isInlineMode() && this.fenceProperties.isHidden();

        // The opening fence is handled first, then the closing one.
        boolean[] fenceSides = new boolean[]{true, false};
        int sideCount = fenceSides.length;

        for(int i = 0; i < sideCount; ++i) {
            boolean isOpeningFence = fenceSides[i];
            if (useVariant) {
                this.layoutVariantFence(isOpeningFence);
            } else {
                this.addFenceGlyph(isOpeningFence);
            }
        }

    }

    /**
     * Stretches the node vertically to the target and sets its ascent to half, centring it. For
     * example, a box 12 high with a target of 24 gives scaleY 2 and ascent 12. A null node or a
     * zero height is skipped.
     */
    private static void scaleToHeight(float height, MathNode fenceGlyph) {
        if (fenceGlyph != null && !DoubleUtil.isZero(height)) {
            float scaleY = height / fenceGlyph.box.getHeight();
            fenceGlyph.scale(1.0F, scaleY);
            fenceGlyph.setAscent(height / 2.0F);
        }
    }

    /**
     * Adds the fence character as a text run and lays it out. It is stretched only when the body
     * box is taller than one line spacing and isHidden is true.
     */
    private void addFenceGlyph(boolean isOpeningFence) throws Exception {
        char fenceChar = this.fenceChar(isOpeningFence);
        MathNode fenceBox = this.fenceBox(isOpeningFence);
        fenceBox.addChild(new MathTextRun(this.getContext(), Character.toString(fenceChar), this.getCambriaProperties()));
        fenceBox.layout();
        float bodyBoxHeight = this.bodyBox.box.getHeight();
        if (!(bodyBoxHeight <= this.getMetrics().getLineSpacingPoints())) {
            if (this.fenceProperties.isHidden()) {
                scaleToHeight(this.getBodyHeight(), fenceBox);
            }

        }
    }

    private char fenceChar(boolean isOpeningFence) {
        return isOpeningFence ? this.fenceProperties.getOpenChar() : this.fenceProperties.getCloseChar();
    }

    private MathNode fenceBox(boolean isOpeningFence) {
        return isOpeningFence ? this.openingFenceBox : this.closingFenceBox;
    }

    private void layoutVariantFence(boolean isOpeningFence) throws Exception {
        char fenceChar = this.fenceChar(isOpeningFence);
        MathNode fenceBox = this.fenceBox(isOpeningFence);
        if (!MathAlphanumMapper.containsChar(fenceChars, fenceChar)) {
            this.addFenceGlyph(isOpeningFence);
        } else {
            // Index 0 means the body is not tall enough for a variant.
            int glyphSizeIndex = this.pickGlyphSize();
            IntMap variants = MathAlphanumMapper.getBracketMapping(fenceChar);
            int charId = variants.get(glyphSizeIndex);
            // The plain glyph is used when the font has no variant for this index, or when the
            // index is 0.
            if (!IntMap.isMissing(charId) && glyphSizeIndex != 0) {
                ShapeNode glyph = this.createGlyphShape(charId, this.getMetrics().getGlyphScale());
                this.placeFenceGlyph(glyph, isOpeningFence, fenceChar, fenceBox);
            } else {
                this.addFenceGlyph(isOpeningFence);
            }
        }
    }

    private void placeFenceGlyph(ShapeNode glyph, boolean isOpeningFence, char fenceChar, MathNode fenceBox) throws Exception {
        // A body more than 4 line spacings tall gets its glyph stretched and shifted down by 0.04
        // times the font size.
        boolean isLargeBody = this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 4.0F;
        float glyphHeightOffset = isLargeBody ? 0.04F * this.getProperties().getSize() : 0.0F;
        if (isLargeBody) {
            this.stretchGlyph(glyph);
        }

        RectF glyphBoundingBox = this.getContext().getLayoutOptions().calculate((Drawable)glyph);
        float innerGap = this.fenceInnerGap(fenceChar);
        float outerGap = this.fenceOuterGap(fenceChar);
        // The opening fence gets fenceInnerGap on its left and fenceOuterGap on its right; the
        // closing fence is the mirror. At size 10, '(' gets 0.45 and 0.07.
        float leftBearing = isOpeningFence ? innerGap : outerGap;
        float rightBearing = isOpeningFence ? outerGap : innerGap;
        Transform offsetTransform = new Transform();
        offsetTransform.translate(-glyphBoundingBox.getLeft() + leftBearing, -glyphBoundingBox.getTop() + glyphHeightOffset);
        glyph.applyTransform(offsetTransform);
        // The box's width includes both gaps. Its ascent is half the glyph height plus the
        // downward shift.
        fenceBox.setAscent(glyphBoundingBox.getHeight() / 2.0F + glyphHeightOffset);
        float glyphTotalWidth = glyphBoundingBox.getWidth() + rightBearing + leftBearing;
        fenceBox.box = new RectF(0.0F, 0.0F, glyphTotalWidth, glyphBoundingBox.getHeight());
        fenceBox.getContent().append(glyph);
        fenceBox.needsLayout = false;
    }

    private void stretchGlyph(ShapeNode glyph) throws Exception {
        RectF boundingBox = this.getContext().getLayoutOptions().calculate((Drawable)glyph);
        Transform stretchTransform = new Transform();
        float addedDepth = 0.04F * this.getProperties().getSize();
        // The stretched height is the body height less 0.16 times the font size. For example, body
        // 60 at size 10 gives 58.4, and the scale is 58.4 divided by the glyph height.
        float stretchedHeight = this.getBodyHeight() - addedDepth * 4.0F;
        stretchTransform.scale(1.0F, stretchedHeight / boundingBox.getHeight());
        glyph.applyTransform(stretchTransform);
    }

    private float fenceInnerGap(int fenceChar) {
        // Braces take 0.025, parentheses 0.045 and any other character 0.055 of the font size.
        float p = isBraceChar(fenceChar) ? 0.025F : (isBracketChar(fenceChar) ? 0.045F : 0.055F);
        return p * this.getProperties().getSize();
    }

    private float fenceOuterGap(int fenceChar) {
        // Braces take 0.014 and any other character 0.007 of the font size.
        float p = isBraceChar(fenceChar) ? 0.014F : 0.007F;
        return p * this.getProperties().getSize();
    }

    // The taller the body, the larger the fence variant; 0 keeps the plain glyph.
    private int pickGlyphSize() throws Exception {
        // The early exit compares the body box height; every later step compares the cached
        // getBodyHeight.
        float bodyBoxHeight = this.bodyBox.box.getHeight();
        if (bodyBoxHeight < this.getMetrics().getSize()) {
            return 0;
        } else {
            // The level-4 cut is 2.05 line spacings when the opening character is a parenthesis,
            // otherwise 2.07. For example, with spacing 12 and a '[' body height of 30: 30 is not
            // over 31.2 (2.6 spacings) but is over 24.84, so the result is 4.
            float level4Factor = isBracketChar(this.fenceProperties.getOpenChar()) ? 2.05F : 2.07F;
            if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 3.5F) {
                return 7;
            } else if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 2.9F) {
                return 6;
            } else if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 2.6F) {
                return 5;
            } else if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * level4Factor) {
                return 4;
            } else if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 1.88F) {
                return 3;
            } else if (this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() * 1.25F) {
                return 2;
            } else {
                return this.getBodyHeight() > this.getMetrics().getLineSpacingPoints() ? 1 : 0;
            }
        }
    }

    /**
     * True only for codes 40 and 41, which are '(' and ')'.
     */
    private static boolean isBracketChar(int fenceChar) {
        if (fenceChar != 40 && fenceChar != 41) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for codes 123 and 125, which are '{' and '}'.
     */
    private static boolean isBraceChar(int fenceChar) {
        if (fenceChar != 123 && fenceChar != 125) {
            return false;
        } else {
            return true;
        }
    }

    private float getBodyHeight() throws Exception {
        if (Float.isNaN(this.cachedBodyHeight)) {
            this.cachedBodyHeight = this.computeBodyHeight();
        }

        return this.cachedBodyHeight;
    }
}

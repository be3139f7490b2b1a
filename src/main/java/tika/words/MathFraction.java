/*
 * Lays out a fraction-like node from five parts: a numerator, a denominator, and a bar matrix
 * whose column 2 holds an upper and a lower part. addChild routes children by math object type.
 * layoutChildrenInline lays the parts out and may pad the denominator. It then sets the bar's
 * height and center offset through one of three placement methods, chosen by which part is empty,
 * and lays out the bar before the base layout. layoutChildren afterwards shifts the whole node
 * right by 1% of the font size, and also down when the parent's type is 0.
 */
package tika.words;

import tika.words.internal.MathUtil;

final class MathFraction extends MathLayoutNode {
    @Override
    final boolean allowsChildren() {
        return true;
    }

    private MathLayoutNode numerator;
    private MathLayoutNode denominator;
    /**
     * Its height and center offset are the outputs of layoutBothRows, layoutTopOnly and
     * layoutBottomOnly.
     */
    private Matrix2 bar;
    private MathLayoutNode lowerPart;
    private MathLayoutNode upperPart;
    private float ascentScale;
    private float descentScale;

    /**
     * barFirst is true only for math object type 26, which puts the bar before the numerator and
     * denominator in the child order instead of after them.
     */
    MathFraction(MathContext2 context, OfficeMath omath) throws Exception {
        this(context, omath, omath.getMathObject().getMathObjectType() == 26);
    }

    private MathFraction(MathContext2 context, OfficeMath omath, boolean barFirst) throws Exception {
        super(context, omath);
        this.numerator = new MathLayoutNode(context, omath);
        this.denominator = new MathLayoutNode(context, omath);
        this.bar = new Matrix2(context, omath);
        this.lowerPart = new MathLayoutNode(context, omath);
        this.upperPart = new MathLayoutNode(context, omath);
        this.bar.addToColumn(this.upperPart, 2);
        this.bar.addToColumn(this.lowerPart, 2);
        this.ascentScale = NodeUtils.ascentScale(this.getMetrics());
        this.descentScale = NodeUtils.descentScale(this.getMetrics());
        // super.addChild bypasses this class's type routing, so the bar, numerator and denominator
        // become direct children rather than being routed into the numerator.
        if (barFirst) {
            super.addChild(this.bar);
        }

        super.addChild(this.numerator);
        super.addChild(this.denominator);
        if (!barFirst) {
            super.addChild(this.bar);
        }

    }

    @Override
    protected final void layoutChildren() throws Exception {
        super.layoutChildren();
        float shiftX = this.getFontSize() * 0.01F;
        NodeUtils.shiftHorizontal(this, shiftX, 0.0F);
        // Within a type-0 parent the node also drops by the nominal gap, and its center offset
        // grows by the same amount; with font size 20 both are 1.5.
        if (this.getParent().getOfficeMath().getMathObjectType() == 0) {
            float shiftY = this.nominalGap();
            NodeUtils.shiftVertical(this, 0.0F, shiftY);
            this.setCenterOffset(this.getCenterOffset() + this.nominalGap());
        }

    }

    @Override
    final void addChild(MathLayoutNode child) {
        // Unknown types never throw; they all fall into the numerator, so the denominator receives
        // nothing here beyond the spacer added during layout.
        switch (child.getOfficeMath().getMathObject().getMathObjectType()) {
            case 24:
                this.lowerPart.addChild(child);
                return;
            case 25:
                this.upperPart.addChild(child);
                return;
            default:
                this.numerator.addChild(child);
        }
    }

    @Override
    final void layoutChildrenInline() throws Exception {
        this.lowerPart.layout();
        this.upperPart.layout();
        if (this.getParent().getOfficeMath().getMathObjectType() == 0) {
            // The spacer's two sizes, line spacing and half the ascent plus the base offset, are
            // each reduced by the nominal gap.
            this.addSpacer(this.denominator, this.getMetrics().getLineSpacingPoints() - this.nominalGap(), this.getMetrics().getAscentPoints() / 2.0F + this.getMetrics().getBaseOffset() - this.nominalGap());
        }

        this.numerator.layout();
        if (this.hasLimitBoxes()) {
            this.lowerPart.scale(this.descentScale, this.ascentScale);
            this.upperPart.scale(this.descentScale, this.ascentScale);
        }

        // Exactly one empty part picks a single-part layout: an empty lower part means
        // layoutBottomOnly and an empty upper part means layoutTopOnly. Both empty or both present
        // go to layoutBothRows.
        boolean upperPartEmpty = MathUtil.isZeroLength(this.upperPart.layoutBox.getHeight());
        boolean lowerPartEmpty = MathUtil.isZeroLength(this.lowerPart.layoutBox.getHeight());
        if (lowerPartEmpty && !upperPartEmpty) {
            this.layoutBottomOnly();
        } else if (upperPartEmpty && !lowerPartEmpty) {
            this.layoutTopOnly();
        } else {
            this.layoutBothRows();
        }

        this.bar.layout();
        super.layoutChildrenInline();
    }

    private void layoutBothRows() throws Exception {
        float y;
        // A lower part centered above both half the ascent and the numerator's center gets a fixed
        // bar height of 11% of the font size, placed at the upper part's height.
        if (this.lowerPart.getCenterOffset() > Math.max(this.getMetrics().getAscentPoints() / 2.0F, this.numerator.getCenterOffset())) {
            this.setBarHeight(this.getFontSize() * 0.11F);
            y = this.upperPart.layoutBox.getHeight();
        } else {
            float upperItalicCi = this.italicOffset(this.upperPart);
            float lowerItalicCi = this.italicOffset(this.lowerPart);
            float upperLimitCenterY = this.upperPart.getCenterOffset() + this.scaledDescent() / 2.0F - upperItalicCi;
            float lowerLimitCenterY = this.lowerPart.getCenterOffset() + this.scaledAscent() / 2.0F;
            float height = this.isNumeratorShort() ? this.getMetrics().getAscentPoints() / 2.0F + this.getMetrics().getDescentPoints() - lowerLimitCenterY : this.numerator.layoutBox.getHeight() - this.upperPart.layoutBox.getHeight() + upperLimitCenterY - lowerLimitCenterY + this.scaledAscent() / 4.0F + lowerItalicCi;
            this.setBarHeight(height);
            this.setBarHeight(Math.max(this.bar.getRowSpacing(), this.getFontSize() * 0.0655F));
            y = this.isNumeratorShort() ? this.upperPart.layoutBox.getHeight() : upperLimitCenterY + this.numerator.getCenterOffset();
        }

        this.setBarPosition(y);
    }

    private void layoutTopOnly() throws Exception {
        this.setBarPosition(this.numerator.getCenterOffset());
        if (this.lowerPart.getCenterOffset() > Math.max(this.getMetrics().getAscentPoints() / 2.0F, this.numerator.getCenterOffset())) {
            this.setBarPosition(0.0F);
        } else if (this.hasLimitBoxes()) {
            // Mid range means a lower center above half and at most 0.875 of the scaled ascent;
            // with a scaled ascent of 8 that is (4, 7]. Only then is part of the scaled descent
            // removed from pos.
            boolean inMidRange = this.lowerPart.getCenterOffset() > this.scaledAscent() * 0.5F && this.lowerPart.getCenterOffset() <= this.scaledAscent() * 0.875F;
            float descPart = 0.0F;
            if (inMidRange) {
                descPart = this.isNumeratorShort() ? this.scaledDescent() / 2.0F : this.scaledDescent() / 4.0F;
            }

            float pos = this.lowerPart.getCenterOffset() + this.scaledAscent() / 2.0F + this.scaledDescent() / 2.0F - descPart - this.getMetrics().getDescentPoints();
            this.bar.setHeight(this.isNumeratorShort() ? this.numerator.getCenterOffset() + this.getMetrics().getAscentPoints() / 2.0F - pos + this.scaledDescent() / 4.0F : this.numerator.layoutBox.getHeight() - pos);
        } else {
            this.bar.setHeight(this.numerator.layoutBox.getHeight() / 2.0F);
        }

    }

    private void layoutBottomOnly() throws Exception {
        float y;
        // A tall upper part puts the bar at its height less 13.8% of the font size. Tall means
        // higher than its scaled line spacing and reaching further below its center than the
        // numerator does.
        if (this.upperPart.layoutBox.getHeight() > this.upperPart.getMetrics().getLineSpacingPoints() * this.ascentScale && this.upperPart.layoutBox.getHeight() - this.upperPart.getCenterOffset() > this.numerator.layoutBox.getHeight() - this.numerator.getCenterOffset()) {
            y = this.upperPart.layoutBox.getHeight() - this.getFontSize() * 0.138F;
            this.setBarPosition(y);
        } else if (this.hasLimitBoxes()) {
            float limitShift = (this.hasMathType(11) ? 0.045F : 0.0F) * this.getFontSize();
            float upperItalicCi = this.italicOffset(this.upperPart);
            y = upperItalicCi + limitShift;
            float height = this.isNumeratorShort() ? this.scaledAscent() / 2.0F : this.numerator.getCenterOffset() + this.scaledDescent() / 2.0F;
            this.setBarPosition(this.upperPart.getCenterOffset() - y + height);
        } else {
            this.setBarPosition(this.upperPart.getCenterOffset() + this.scaledAscent() / 2.0F + this.scaledDescent());
        }

    }

    private float italicOffset(MathLayoutNode node) throws Exception {
        // Example: with a scaled ascent of 12, a center of 5 lies strictly between 3 and 12 and
        // gives 3% of the font size; centers of 3 or 12 give 0.
        float itatlicFactor = node.getCenterOffset() < this.scaledAscent() && node.getCenterOffset() > this.scaledAscent() / 4.0F ? 0.03F : 0.0F;
        float italicOffset = this.getFontSize() * itatlicFactor;
        return italicOffset;
    }

    private float nominalGap() {
        return this.getFontSize() * 0.075F;
    }

    private boolean isNumeratorShort() throws Exception {
        // Only valid after numerator.layout(), since it compares the laid-out box height against
        // one line spacing.
        return this.numerator.layoutBox.getHeight() < this.getMetrics().getLineSpacingPoints();
    }

    private float scaledAscent() throws Exception {
        return this.getMetrics().getAscentPoints() * this.ascentScale;
    }

    // Scaled with the same factor as the ascent.
    private float scaledDescent() throws Exception {
        return this.getMetrics().getDescentPoints() * this.ascentScale;
    }

    private void setBarPosition(float pos) {
        this.bar.setCenterOffset(pos);
    }

    private void setBarHeight(float height) {
    	this.bar.setHeight(height);
    }

    /**
     * True only when lacksMathType holds for 12, 11, 24 and 25 if
     * OfficeMathConverter.shouldConvertToShape accepts the OfficeMath, and otherwise for just 24
     * and 25.
     */
    private boolean hasLimitBoxes() {
        OfficeMath omath = this.getOfficeMath();
        return OfficeMathConverter.shouldConvertToShape(omath) ? this.lacksMathType(12, 11, 24, 25) : this.lacksMathType(24, 25);
    }
}

/*
 * Lays out an operator with optional upper and lower limits. Children are routed by their math
 * object type into a base, an upper limit or a lower limit, and the two limits sit as rows of a
 * matrix stack. layoutEachChild lays out both limits and then the base. It then picks one of three
 * placements according to which limit has zero height. Each placement sets the stack's row gap and
 * baseline before the stack itself is laid out. Scale and offset factors taken from the font
 * metrics at construction are passed to scale on the limits and also scale the ascent and descent
 * spacing used throughout.
 */
package com.drarorel.tika.asp.words;

/**
 * 带上下限元素的布局
 */
final class OperatorWithLimits extends MathNode {
    /**
     * The stack goes before the base when the math object's type is 26, and after the script child
     * otherwise.
     */
    OperatorWithLimits(MathContext context, OfficeMath mo) throws Exception {
        this(context, mo, mo.getMathObject().getMathObjectType() == 26);
    }

    private OperatorWithLimits(MathContext context, OfficeMath mo, boolean operatorFlag) throws Exception {
        super(context, mo);
        baseChild = new MathNode(context, mo);
        scriptChild = new MathNode(context, mo);
        layout = new MatrixLayout(context, mo);
        lowerLimit = new MathNode(context, mo);
        upperLimit = new MathNode(context, mo);
        // The upper limit row is added before the lower limit row.
        layout.addRow(upperLimit, 2);
        layout.addRow(lowerLimit, 2);
        // Both factors come from the same metrics and stay fixed for the life of the node.
        scaleFactor = NodeUtils.lowerGapFor(getMetrics());
        offsetFactor = NodeUtils.upperGapFor(getMetrics());
        // 上下限堆叠按类型放在最前或最后
        if (operatorFlag) {
            super.addChild(layout);
        }
        // super.addChild attaches the containers themselves, because the overridden addChild would
        // route them into the base instead.
        super.addChild(baseChild);
        super.addChild(scriptChild);
        if (!operatorFlag) {
            super.addChild(layout);
        }
    }

    @Override
    protected final void layoutChildren() throws Exception {
        super.layoutChildren();
        // A horizontal margin of 0.01 em is added, which is 0.2 at font size 20.
        MathLayoutHelper.addHorizontalMargins(this, getFontSize() * 0.01F, 0);
        // Under a parent whose math object has type 0, a 0.075 em vertical margin is added and the
        // ascent grows by the same amount, which is 1.5 at size 20.
        if (getParent().getMath().getMathObjectType() == 0) {
            float d = getOffset();
            MathLayoutHelper.addVerticalMargins(this, 0, d);
            setAscent(getAscent() + getOffset());
        }
    }

    @Override
    final void addChild(MathNode node) {
        // Type 25 content goes to the upper limit, type 24 to the lower limit and every other type
        // to the base; nothing is routed to the script child here.
        switch (node.getMath().getMathObject().getMathObjectType()) {
            case 25:
                upperLimit.addChild(node);
                break;
            case 24:
                lowerLimit.addChild(node);
                break;
            default:
                baseChild.addChild(node);
                break;
        }
    }

    @Override
    final void layoutEachChild() throws Exception {
        // The limits are laid out first because their heights choose the placement below, and they
        // are scaled only after the base has been laid out.
        lowerLimit.layout();
        upperLimit.layout();
        if (getParent().getMath().getMathObjectType() == 0) {
            // The minimum extent on scriptChild must be set before the base is laid out. It is
            // reduced by the 0.075 em offset that layoutChildren adds back as a margin.
            addSpacer(scriptChild, getMetrics().getLineSpacingPoints() - getOffset(),
                    getMetrics().getAscentPoints() / 2.0F + getMetrics().getExternalLeading() - getOffset());
        }
        baseChild.layout();
        // Scaling uses offsetFactor and scaleFactor and happens only when hasLimits is true.
        if (hasLimits()) {
            lowerLimit.scale(offsetFactor, scaleFactor);
            upperLimit.scale(offsetFactor, scaleFactor);
        }
        // 按上下限高度是否为零选择布局方式
        boolean upperShort = com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(upperLimit.box.getHeight());
        boolean lowerShort = com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(lowerLimit.box.getHeight());
        // A zero-height lower limit with a non-zero upper uses layoutLowerLimit, and a zero-height
        // upper with a non-zero lower uses layoutStacked. When both or neither have zero height,
        // layoutScripts is used.
        if (lowerShort && !upperShort) {
            layoutLowerLimit();
        } else if (upperShort && !lowerShort) {
            layoutStacked();
        } else {
            layoutScripts();
        }
        // The stack is laid out only after its gap and baseline are set, and before the outer
        // layout pass places it.
        layout.layout();
        super.layoutEachChild();
    }

    /**
     * Runs when both limits have zero height or neither does.
     */
    private void layoutScripts() throws Exception {
        float upperLimitHeight;
        // When the lower limit's ascent exceeds both half the font ascent and the base ascent, the
        // gap is a flat 0.11 em (2.2 at size 20) and the baseline is the upper limit's full
        // height.
        if (lowerLimit.getAscent() > Math.max(getMetrics().getAscentPoints() / 2.0F, baseChild.getAscent())) {
            setSpacing(getFontSize() * 0.11F);
            upperLimitHeight = upperLimit.box.getHeight();
        } else {
            float upperLimitSpacing = spacingFor(upperLimit);
            float lowerLimitSpacing = spacingFor(lowerLimit);
            float upperLimitDepth = upperLimit.getAscent() + getDescentSpacing() / 2.0F - upperLimitSpacing;
            float lowerLimitAscent = lowerLimit.getAscent() + getAscentSpacing() / 2.0F;
            float layoutSpacing;
            // A short base takes its gap from the font ascent and descent alone; a taller base
            // subtracts the upper limit's height from its own and adds the depth, spacing and
            // quarter-ascent terms.
            if (isBaseShort()) {
                layoutSpacing = getMetrics().getAscentPoints() / 2.0F + getMetrics().getDescentPoints() - lowerLimitAscent;
            } else {
                layoutSpacing = baseChild.box.getHeight() - upperLimit.box.getHeight()
                        + upperLimitDepth - lowerLimitAscent + getAscentSpacing() / 4.0F + lowerLimitSpacing;
            }
            setSpacing(layoutSpacing);
            // This second call replaces the computed gap with the larger of the stack's current
            // row gap and 0.0655 em, which is 1.31 at size 20.
            setSpacing(Math.max(layout.getRowGap(), getFontSize() * 0.0655F));
            // The baseline is the upper limit's height for a short base, and otherwise
            // upperLimitDepth plus the base ascent.
            upperLimitHeight = isBaseShort() ? upperLimit.box.getHeight() : upperLimitDepth + baseChild.getAscent();
        }
        setBaseline(upperLimitHeight);
    }

    /**
     * Used when the upper limit has zero height and the lower does not; the baseline starts at the
     * base ascent.
     */
    private void layoutStacked() throws Exception {
        setBaseline(baseChild.getAscent());

        // A lower limit taller than both half the font ascent and the base ascent drops the
        // baseline to 0 and leaves the row gap unchanged.
        if (lowerLimit.getAscent() > Math.max(getMetrics().getAscentPoints() / 2.0F, baseChild.getAscent())) {
            setBaseline(0.0F);
            return;
        }
        if (hasLimits()) {
            // layoutBreak is 1 only when the lower ascent lies above 0.5 and at most 0.875 of the
            // scaled ascent; for example, a scaled ascent of 8 and a lower ascent of 5 give 1.
            // Only then is an adjustment subtracted: half the scaled descent for a short base and
            // a quarter of it otherwise.
            int layoutBreak = (lowerLimit.getAscent() > getAscentSpacing() * 0.5F && lowerLimit.getAscent() <= getAscentSpacing() * 0.875F) ? 1 : 0;
            float layoutAdjustment = layoutBreak != 0 ? (isBaseShort() ? getDescentSpacing() / 2.0F : getDescentSpacing() / 4.0F) : 0;
            float lowerLimitExtent = lowerLimit.getAscent() + getAscentSpacing() / 2.0F + getDescentSpacing() / 2.0F - layoutAdjustment - getMetrics().getDescentPoints();
            layout.setRowGap(isBaseShort()
                    ? baseChild.getAscent() + getMetrics().getAscentPoints() / 2.0F - lowerLimitExtent + getDescentSpacing() / 4.0F
                    : baseChild.box.getHeight() - lowerLimitExtent);
        } else {
            // Without limits, the gap is half the base height.
            layout.setRowGap(baseChild.box.getHeight() / 2.0F);
        }
    }

    /**
     * Used when the lower limit has zero height and the upper does not.
     */
    private void layoutLowerLimit() throws Exception {
        float maxDim = upperLimit.getMetrics().getLineSpacingPoints() * scaleFactor;
        // An upper limit taller than the scaled line spacing, whose part below its ascent is also
        // deeper than the base's, gets a baseline of its height less 0.138 em (2.76 at size 20).
        if (upperLimit.box.getHeight() > maxDim && (upperLimit.box.getHeight() - upperLimit.getAscent()) > (baseChild.box.getHeight() - baseChild.getAscent())) {
            float upperLimitBaseline = getFontSize() * 0.138F;
            setBaseline(upperLimit.box.getHeight() - upperLimitBaseline);
        } else {
            if (hasLimits()) {
                // When math type 11 is present, the upper spacing grows by 0.045 em, which is 0.9
                // at size 20.
                float layoutAdjustment = (hasMathType(11) ? 0.045F : 0.0F) * getFontSize();
                float upperLimitSpacing = spacingFor(upperLimit) + layoutAdjustment;
                float baseDepth = isBaseShort() ? getAscentSpacing() / 2.0F : baseChild.getAscent() + getDescentSpacing() / 2.0F;
                setBaseline(upperLimit.getAscent() - upperLimitSpacing + baseDepth);
            } else {
                // Without limits, the baseline is the upper ascent plus half the scaled ascent
                // plus the full scaled descent.
                setBaseline(upperLimit.getAscent() + getAscentSpacing() / 2.0F + getDescentSpacing());
            }
        }
    }

    /**
     * Returns 0.03 em when the node's ascent lies strictly between a quarter of the scaled ascent
     * and the full scaled ascent, and 0 otherwise; a scaled ascent of 8, an ascent of 5 and font
     * size 20 give 0.6.
     */
    private float spacingFor(MathNode node) throws Exception {
        float spacingFactor = (node.getAscent() < getAscentSpacing() && node.getAscent() > getAscentSpacing() / 4.0F) ? 0.03F : 0;
        return getFontSize() * spacingFactor;
    }

    private float getOffset() {
        return getFontSize() * 0.075F;
    }

    /**
     * True when the base is shorter than one line of the font.
     */
    private boolean isBaseShort() throws Exception {
        return baseChild.box.getHeight() < getMetrics().getLineSpacingPoints();
    }

    /**
     * Font ascent scaled by scaleFactor; the descent version below follows the same rule.
     */
    private float getAscentSpacing() throws Exception {
        return getMetrics().getAscentPoints() * scaleFactor;
    }

    private float getDescentSpacing() throws Exception {
        return getMetrics().getDescentPoints() * scaleFactor;
    }

    private void setBaseline(float baseLine) {
        layout.setAscent(baseLine);
    }

    private void setSpacing(float spacing) {
        layout.setRowGap(spacing);
    }

    /**
     * The result also decides whether the limits are scaled and which gap formulas run.
     */
    private boolean hasLimits() {
        OfficeMath mo = getMath();
        if (OfficeMathConverter.isConvertible(mo)) {
            return isMissingType(12, 11, 24, 25);
        } else {
            return isMissingType(24, 25);
        }
    }

    @Override
    final boolean isStretchable() {
        return true;
    }

    /**
     * The base and each limit hold routed content, scriptChild receives only the spacer set in
     * layoutEachChild, and layout is the two-row stack holding the limits.
     */
    private MathNode baseChild;
    private MathNode scriptChild;
    private MatrixLayout layout;
    private MathNode lowerLimit;
    private MathNode upperLimit;
    private float scaleFactor;
    private float offsetFactor;
}

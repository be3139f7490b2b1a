package com.drarorel.tika.asp.words;

/**
 * 带上下限元素的布局
 */
final class OperatorWithLimits extends MathLayoutBox {
    /**
     * Operator type 26 puts the limit stack before the base; every other type puts it after.
     */
    OperatorWithLimits(MathLayoutContext context, OfficeMath mo) throws Exception {
        this(context, mo, mo.getMathObject().getMathObjectType() == 26);
    }

    private OperatorWithLimits(MathLayoutContext context, OfficeMath mo, boolean operatorFlag) throws Exception {
        super(context, mo);
        // The limit stack holds the upper limit first, then the lower one, both aligned with mode
        // 2. The outer box gets either [stack, base, script] or [base, script, stack].
        baseChild = new MathLayoutBox(context, mo);
        scriptChild = new MathLayoutBox(context, mo);
        layout = new MathStackBox(context, mo);
        lowerLimit = new MathLayoutBox(context, mo);
        upperLimit = new MathLayoutBox(context, mo);
        layout.addAligned(upperLimit, 2);
        layout.addAligned(lowerLimit, 2);
        scaleFactor = MathLayoutHelper.getScaleFactor(getMetrics());
        offsetFactor = MathLayoutHelper.getOffsetFactor(getMetrics());
        // 上下限堆叠按类型放在最前或最后
        if (operatorFlag) {
            super.addChild(layout);
        }
        super.addChild(baseChild);
        super.addChild(scriptChild);
        if (!operatorFlag) {
            super.addChild(layout);
        }
    }

    @Override
    protected final void finishLayout() throws Exception {
        // Margins and the baseline shift are applied after the base layout, so they wrap the
        // finished box.
        super.finishLayout();
        // Horizontal margin is 0.01 em, so 0.2 at an em size of 20.
        MathLayoutHelper.addHorizontalMargins(this, getEmSize() * 0.01F, 0);
        if (getParentBox().getMathNode().getMathObjectType() == 0) {
            // When the parent's object type is 0, this adds a vertical margin of 0.075 em. The
            // baseline offset grows by the same amount so the content keeps its place relative to
            // the baseline.
            float d = getOffset();
            MathLayoutHelper.addVerticalMargins(this, 0, d);
            setBaselineOffset(getBaselineOffset() + getOffset());
        }
    }

    @Override
    final void addChild(MathLayoutBox node) {
        // Type 25 goes to the upper limit, type 24 to the lower limit, and everything else to the
        // base. This override never routes anything into scriptChild.
        switch (node.getMathNode().getMathProperties().getMathObjectType()) {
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
    final void arrange() throws Exception {
        // Both limits are laid out first because their heights and baselines drive the branch
        // choice and every spacing formula below.
        lowerLimit.doLayout();
        upperLimit.doLayout();
        if (getParentBox().getMathNode().getMathObjectType() == 0) {
            // The minimum extent on scriptChild must be set before the base is laid out. It is
            // reduced by the 0.075 em offset that finishLayout adds back as a margin.
            setMinimumExtent(scriptChild, getMetrics().getLineSpacingPoints() - getOffset(),
                    getMetrics().getAscentPoints() / 2.0F + getMetrics().getLeadingPoints() - getOffset());
        }
        baseChild.doLayout();
        if (hasLimits()) {
            // Limits are scaled only after their own layout, so the heights tested below are the
            // scaled ones.
            lowerLimit.applyScriptScale(offsetFactor, scaleFactor);
            upperLimit.applyScriptScale(offsetFactor, scaleFactor);
        }
        // 按上下限高度是否为零选择布局方式
        boolean upperShort = com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(upperLimit.bounds.getHeight());
        boolean lowerShort = com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(lowerLimit.bounds.getHeight());
        // A zero-height lower limit with a non-empty upper goes to layoutLowerLimit. The reverse
        // goes to layoutStacked. Both empty or both present use layoutScripts.
        if (lowerShort && !upperShort) {
            layoutLowerLimit();
        } else if (upperShort && !lowerShort) {
            layoutStacked();
        } else {
            layoutScripts();
        }
        // The stack is laid out only after its gap and baseline are set, and before the outer
        // arrange places it.
        layout.doLayout();
        super.arrange();
    }

    private void layoutScripts() throws Exception {
        float upperLimitHeight;
        // A lower limit whose baseline lies below both half the ascent and the base's baseline
        // gets a fixed gap of 0.11 em, 2.2 at em 20.
        if (lowerLimit.getBaselineOffset() > Math.max(getMetrics().getAscentPoints() / 2.0F, baseChild.getBaselineOffset())) {
            setSpacing(getEmSize() * 0.11F);
            upperLimitHeight = upperLimit.bounds.getHeight();
        } else {
            float upperLimitSpacing = spacingFor(upperLimit);
            float lowerLimitSpacing = spacingFor(lowerLimit);
            float upperLimitDepth = upperLimit.getBaselineOffset() + getDescentSpacing() / 2.0F - upperLimitSpacing;
            float lowerLimitAscent = lowerLimit.getBaselineOffset() + getAscentSpacing() / 2.0F;
            float layoutSpacing;
            if (isBaseShort()) {
                layoutSpacing = getMetrics().getAscentPoints() / 2.0F + getMetrics().getDescentPoints() - lowerLimitAscent;
            } else {
                layoutSpacing = baseChild.bounds.getHeight() - upperLimit.bounds.getHeight()
                        + upperLimitDepth - lowerLimitAscent + getAscentSpacing() / 4.0F + lowerLimitSpacing;
            }
            setSpacing(layoutSpacing);
            setSpacing(Math.max(layout.getMinGap(), getEmSize() * 0.0655F));
            // With a short base the baseline sits at the bottom of the upper limit. Otherwise it
            // sits at the upper depth plus the base's baseline.
            upperLimitHeight = isBaseShort() ? upperLimit.bounds.getHeight() : upperLimitDepth + baseChild.getBaselineOffset();
        }
        setBaseline(upperLimitHeight);
    }

    private void layoutStacked() throws Exception {
        // This is the default baseline. The early return below replaces it with 0 and leaves the
        // gap unchanged.
        setBaseline(baseChild.getBaselineOffset());

        if (lowerLimit.getBaselineOffset() > Math.max(getMetrics().getAscentPoints() / 2.0F, baseChild.getBaselineOffset())) {
            setBaseline(0.0F);
            return;
        }
        if (hasLimits()) {
            // The adjustment applies when the lower baseline is in (0.5, 0.875] of the scaled
            // ascent. For example, with a scaled ascent of 8, baselines from just over 4 up to 7
            // qualify.
            int layoutBreak = (lowerLimit.getBaselineOffset() > getAscentSpacing() * 0.5F && lowerLimit.getBaselineOffset() <= getAscentSpacing() * 0.875F) ? 1 : 0;
            float layoutAdjustment = layoutBreak != 0 ? (isBaseShort() ? getDescentSpacing() / 2.0F : getDescentSpacing() / 4.0F) : 0;
            float lowerLimitExtent = lowerLimit.getBaselineOffset() + getAscentSpacing() / 2.0F + getDescentSpacing() / 2.0F - layoutAdjustment - getMetrics().getDescentPoints();
            layout.setGap(isBaseShort()
                    ? baseChild.getBaselineOffset() + getMetrics().getAscentPoints() / 2.0F - lowerLimitExtent + getDescentSpacing() / 4.0F
                    : baseChild.bounds.getHeight() - lowerLimitExtent);
        } else {
            // Without limits the gap is half the base height.
            layout.setGap(baseChild.bounds.getHeight() / 2.0F);
        }
    }

    private void layoutLowerLimit() throws Exception {
        float maxDim = upperLimit.getMetrics().getLineSpacingPoints() * scaleFactor;
        // This branch needs an upper limit taller than its scaled line spacing that also hangs
        // deeper than the base. The baseline is then 0.138 em above its bottom, 2.76 at em 20.
        if (upperLimit.bounds.getHeight() > maxDim && (upperLimit.bounds.getHeight() - upperLimit.getBaselineOffset()) > (baseChild.bounds.getHeight() - baseChild.getBaselineOffset())) {
            float upperLimitBaseline = getEmSize() * 0.138F;
            setBaseline(upperLimit.bounds.getHeight() - upperLimitBaseline);
        } else {
            if (hasLimits()) {
                // An operator containing type 11 adds 0.045 em, 0.9 at em 20.
                float layoutAdjustment = (hasMathType(11) ? 0.045F : 0.0F) * getEmSize();
                float upperLimitSpacing = spacingFor(upperLimit) + layoutAdjustment;
                float baseDepth = isBaseShort() ? getAscentSpacing() / 2.0F : baseChild.getBaselineOffset() + getDescentSpacing() / 2.0F;
                setBaseline(upperLimit.getBaselineOffset() - upperLimitSpacing + baseDepth);
            } else {
                setBaseline(upperLimit.getBaselineOffset() + getAscentSpacing() / 2.0F + getDescentSpacing());
            }
        }
    }

    private float spacingFor(MathLayoutBox node) throws Exception {
        // Only baselines strictly between a quarter and the whole scaled ascent get 0.03 em, 0.6
        // at em 20. All others get 0.
        float spacingFactor = (node.getBaselineOffset() < getAscentSpacing() && node.getBaselineOffset() > getAscentSpacing() / 4.0F) ? 0.03F : 0;
        return getEmSize() * spacingFactor;
    }

    private float getOffset() {
        return getEmSize() * 0.075F;
    }

    private boolean isBaseShort() throws Exception {
        // A base is short when it is shorter than one line of the current font.
        return baseChild.bounds.getHeight() < getMetrics().getLineSpacingPoints();
    }

    private float getAscentSpacing() throws Exception {
        return getMetrics().getAscentPoints() * scaleFactor;
    }

    private float getDescentSpacing() throws Exception {
        return getMetrics().getDescentPoints() * scaleFactor;
    }

    private void setBaseline(float baseLine) {
        layout.setBaselineOffset(baseLine);
    }

    private void setSpacing(float spacing) {
        layout.setGap(spacing);
    }

    private boolean hasLimits() {
        OfficeMath mo = getMathNode();
        if (MathNodeHelper.isNaryOperator(mo)) {
            // N-ary operators check four types. All other operators check only the two limit
            // types.
            return isMissingType(12, 11, 24, 25);
        } else {
            return isMissingType(24, 25);
        }
    }

    @Override
    final boolean supportsLimits() {
        return true;
    }

    private MathLayoutBox baseChild;
    private MathLayoutBox scriptChild;
    private MathStackBox layout;
    private MathLayoutBox lowerLimit;
    private MathLayoutBox upperLimit;
    private float scaleFactor;
    private float offsetFactor;
}

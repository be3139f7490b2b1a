/*
 * Tracks nested element boxes while a document is walked and derives the cumulative left, right,
 * top and bottom spacing at the current position. openElement builds a BlockBox from the tag and
 * CSS declarations and pushes it; closeElement pops it, so calls must pair up. A second stack of
 * BoxFrame holds state shared across siblings: a carried minimum top margin, a clear mode and
 * saved top and bottom values, with floated tables opening a new frame. The four results are
 * cached and recomputed lazily by ensureComputed after any push or pop sets dirty.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

final class BoxContext {
    /**
     * Compared with 2 in createBlockBox and createCellBox to change margin flags and a cell's top
     * edge.
     */
    private int mode;
    /**
     * When false, getFontSize returns 0, so undeclared top and bottom margins default to 0.
     */
    private boolean fontSizeEnabled;
    /**
     * Selects a fixed 12.0 multiplier instead of the declared font size for default vertical
     * margins.
     */
    private boolean usePointSize;

    BoxContext(int mode, boolean fontSizeEnabled, boolean usePointSize) {
        this.mode = mode;
        this.fontSizeEnabled = fontSizeEnabled;
        this.usePointSize = usePointSize;
        // The base box and its frame keep both stacks non-empty, so currentBox and currentFrame
        // work before any element is opened.
        BlockBox box = new BlockBox();
        boxStack.push(box);
        frameStack.push(new BoxFrame(box, true));
    }

    final void openElement(FlagHolder element, CssDeclarations styles,
            int tagKind) {
        element.markSeen();
        // Parent modes are adjusted before the child is built, because the factories read
        // currentBox() modes to set the child's vertical edge kinds.
        if (currentBox().isLeadingSpace()) {
            currentBox().setTopMode(2);
        }
        // A body element undoes the leading-space change and restores mode 1.
        if ("body".equals(element.getTagName())) {
            currentBox().setTopMode(1);
        }
        // A block opened under a parent without trailing space sets the parent's bottom mode to 1
        // if the parent is collapsible, else 0.
        if (element.opensBlock() && !currentBox().isTrailingSpace()) {
            currentBox()
                    .setBottomMode(currentBox().isCollapsible() ? 1
                            : 0);
        }
        String name = element.getTagName();
        // Checks run in order: td or th first, then tag kind 13, then table and caption by name,
        // then isBlockTag; so a table with tag kind 13 gets a root box.
        BlockBox box = ("td".equals(name) || "th".equals(name))
                ? createCellBox(element) : tagKind == 13
                ? createRootBox(element, styles)
                : "table".equals(name) ? createTableBox(element, styles)
                : "caption".equals(name)
                        ? createCaptionBox(element, styles)
                        : isBlockTag(tagKind)
                                ? createBlockBox(element, styles)
                                : createInlineBox(element);
        // createBlockBox has already read the carried margin above, so clearing it here limits it
        // to the first box opened after a pending-break close.
        currentFrame().setOverride(null);
        // Only non-self-closing elements of tag kind 1 make closeElement carry their vertical
        // spacing forward.
        box.setPendingBreak(
                !element.isSelfClosing() && tagKind == 1);
        boolean floated = isFloatedTable(name, tagKind, styles);
        // The new box is not yet pushed, so these lines change the parent's modes for later
        // siblings, not the edges just built.
        if (element.isSelfClosing() && !floated) {
            currentBox().setTopMode(2);
        }
        if (element.opensBlock()) {
            currentBox().setBottomMode(1);
        }
        // A floated table starts a frame owned by its own box; the frame's nested flag records
        // whether its width is exactly 100%.
        if (floated) {
            frameStack.push(new BoxFrame(box, isFullWidth(styles)));
        }
        if (element.closesBlock()) {
            // Set on the new box itself, so its children get bottom edge kind 2.
            box.setBottomMode(2);
        }
        boxStack.push(box);
        // Any stack change invalidates the cached sums.
        dirty = true;
    }

    final void closeElement() {
        // When the closing box owns the current frame, that frame is dropped and the enclosing one
        // gets clear mode 2 for a full-width table or 1 otherwise; any other close resets clear
        // mode to 0.
        if (currentFrame().getBox() == currentBox()) {
            boolean nested = currentFrame().isNested();
            frameStack.pop();
            currentFrame().setClearMode(nested ? 2 : 1);
        } else {
            currentFrame().setClearMode(0);
        }
        // The bottom recorded by the last computeBottom becomes the reference that computeTop
        // subtracts in clear mode 1.
        currentFrame().setSavedTop(currentFrame().getSavedBottom());
        if (currentBox().isPendingBreak()) {
            // Sums are taken with the closing box still on the stack and after any frame pop, so
            // they include its edges and use the outer frame's clear mode.
            ensureComputed();
            LengthValue result = new LengthValue(
                    Math.max(top.getValue(), bottom.getValue()),
                    top.isSpecified() || bottom.isSpecified());
            if (currentFrame().getOverride() == null) {
                currentFrame().setOverride(result);
            }
            else {
                // Merging keeps the larger value and ORs the flags: a carried 8 unspecified and a
                // result of 12 specified give 12 specified.
                currentFrame().setOverride(new LengthValue(
                        Math.max(currentFrame().getOverride().getValue(),
                                result.getValue()),
                        currentFrame().getOverride().isSpecified()
                                || result.isSpecified()));
            }
        }
        boxStack.pop();
        dirty = true;
    }

    final boolean hasLeftSpecified() {
        // fromIndex 1 skips the first box the stack iteration yields; only the specified flag is
        // used, not the sum.
        LengthValue value = accumulate(1, 0, true);
        return value.isSpecified();
    }

    final boolean hasRightSpecified() {
        LengthValue value = accumulate(1, 1, true);
        return value.isSpecified();
    }

    final LengthValue getLeft() {
        ensureComputed();
        return left;
    }

    final LengthValue getRight() {
        ensureComputed();
        return right;
    }

    final LengthValue getTop() {
        ensureComputed();
        return top;
    }

    final LengthValue getBottom() {
        ensureComputed();
        return bottom;
    }

    /**
     * Each getter runs ensureComputed, so the first call recomputes all four sums if dirty and the
     * rest reuse them.
     */
    final MarginShorthand toBoxValues() {
        MarginShorthand shorthand = new MarginShorthand(getTop().getValue(),
                getRight().getValue(), getBottom().getValue(),
                getLeft().getValue());
        shorthand.setTopSet(getTop().isSpecified());
        shorthand.setRightSet(getRight().isSpecified());
        shorthand.setBottomSet(getBottom().isSpecified());
        shorthand.setLeftSet(getLeft().isSpecified());
        return shorthand;
    }

    /**
     * Tag kind 13 returns false here, but openElement sends it to createRootBox before this check;
     * unlisted kinds count as inline.
     */
    private static boolean isBlockTag(int tagType) {
        switch (tagType) {
        case 0:
        case 8:
        case 11:
        case 12:
        case 13:
        case 14:
            return false;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 15:
            return true;
        default:
            return false;
        }
    }

    /**
     * All four values are recomputed together so they reflect the same stack state; computeBottom
     * also refreshes the frame's saved bottom.
     */
    private void ensureComputed() {
        if (dirty) {
            computeLeft();
            computeRight();
            computeTop();
            computeBottom();
            dirty = false;
        }
    }

    private void computeLeft() {
        left = accumulate(0, 0, true);
    }

    private void computeRight() {
        right = accumulate(0, 1, true);
    }

    private void computeTop() {
        // Inside a cell-layout box whose top mode is 2 the top spacing is forced to zero;
        // otherwise the accumulated value is adjusted by the frame's clear mode.
        boolean compute = !currentBox().isCellLayout()
                || currentBox().getTopMode() != 2;
        if (compute) {
            top = accumulate(0, 2, false);
            if (currentFrame().getClearMode() == 1) {
                // Clear mode 1 subtracts the saved top and clamps at 0: top 20 with savedTop 15
                // gives 5, top 10 gives 0.
                double max = Math.max(top.getValue() - currentFrame().getSavedTop(), 0.0);
                top = new LengthValue(max, top.isSpecified());
            }
            else if (currentFrame()
                    .getClearMode() == 2) {
                // Clear mode 2 drops the length but keeps whether any margin was specified.
                top = new LengthValue(0.0, top.isSpecified());
            }
        }
        else {
            top = LengthValue.ZERO;
        }
    }

    private void computeBottom() {
        boolean compute = !currentBox().isCellLayout()
                || currentBox().getBottomMode() != 2;
        if (compute) {
            bottom = accumulate(0, 3, false);
        }
        else {
            bottom = LengthValue.ZERO;
        }
        // Recorded even when forced to zero; closeElement later copies it into savedTop.
        currentFrame().setSavedBottom(bottom.getValue());
    }

    // Sums the edge lengths over the box stack, collapsing adjacent positive and negative values.
    private LengthValue accumulate(int fromIndex, int edgeIndex,
            boolean allowNegative) {
        // fromIndex skips that many boxes from the start of the stack's iteration.
        int boxIndex = -1;
        double total = 0;
        double maxPositive = 0;
        double minNegative = 0;
        boolean finite = true;
        boolean anySpecified = false;
        // Only the top edge starts as auto; for the other edges an open run survives unless a
        // kind-2 edge sets the flag.
        boolean autoFlag = edgeIndex == 2;
        for (BlockBox box : boxStack) {
            ++boxIndex;
            if (boxIndex < fromIndex) {
                continue;
            }
            BoxEdge edge = box.getEdge(edgeIndex);
            if (edge.getLength().isSpecified()) {
                if (!MathUtil.isFinite(edge.getLength().getValue())) {
                    finite = false;
                }
                anySpecified = true;
            }
            // Within a run only the largest positive and most negative lengths are kept, so 10 and
            // 6 give 10, and 10 and -4 give 6 once committed.
            if (edge.getLength().getValue() > 0
                    && edge.getLength().getValue() > maxPositive) {
                maxPositive = edge.getLength().getValue();
            }
            else if (edge.getLength().getValue() < 0
                    && edge.getLength().getValue() < minNegative) {
                minNegative = edge.getLength().getValue();
            }
            // Kind 2 ends the walk, and its auto flag decides whether the open run is discarded.
            if (edge.getKind() == 2) {
                autoFlag = edge.isAuto();
                break;
            }
            // Kind 1 extends the run into the next box; any other kind commits the run to total
            // and starts a new one.
            if (edge.getKind() != 1) {
                total += (maxPositive + minNegative);
                maxPositive = 0.;
                minNegative = 0.;
                finite = true;
            }
        }
        // An open run is dropped when auto is set and every specified length since the last commit
        // passed isFinite: for the top edge, a final 10 of kind 1 yields 0, while 10 of kind 1
        // then -4 of kind 0 commits 6.
        if (autoFlag && finite) {
            maxPositive = 0;
            minNegative = 0;
        }
        double sum = total + maxPositive + minNegative;
        // Top and bottom pass false, so a net -3 becomes 0; left and right may stay negative.
        if (!allowNegative && sum < 0) {
            sum = 0.;
        }
        // The flag counts every specified length reached, including ones in a dropped run.
        return new LengthValue(sum, anySpecified);
    }

    private BlockBox createBlockBox(FlagHolder element,
            CssDeclarations styles) {
        // Both horizontal edges add margin, padding and border width; they count as specified when
        // a margin or padding property passes isStyleSet, and a border alone does not.
        LengthValue leftMargin = new LengthValue(
                sumLeftSpacing("margin-left", "padding-left", "border-left",
                        styles),
                hasAnyStyle("margin-left", "padding-left", styles));
        LengthValue rightMargin = new LengthValue(
                sumLeftSpacing("margin-right", "padding-right", "border-right",
                        styles),
                hasAnyStyle("margin-right", "padding-right", styles));
        // Vertical margins fall back to a font-based default when undeclared and are marked
        // specified only when declared.
        LengthValue topMargin = new LengthValue(
                getMarginOrDefault("margin-top", element, styles),
                hasSpecifiedValue("margin-top", styles));
        LengthValue bottomMargin = new LengthValue(
                getMarginOrDefault("margin-bottom", element, styles),
                hasSpecifiedValue("margin-bottom", styles));
        // A larger margin carried by the frame from a pending-break close replaces the top margin,
        // including its specified flag.
        if (currentFrame().getOverride() != null
                && currentFrame().getOverride().getValue() > topMargin.getValue()) {
            topMargin = currentFrame().getOverride();
        }
        if (currentBox().isWrapping() && !bottomMargin.isSpecified()
                && !MathUtil.isFinite(bottomMargin.getValue()) && element.isSelfClosing()
                && (!isPreformatted(element) || mode != 2
                        || currentBox().getBottomMode() == 2)) {
            bottomMargin = new LengthValue(bottomMargin.getValue(), true);
        }
        // A border style other than none or hidden counts as a border; a bottom border also makes
        // the box non-collapsible.
        Declaration topStyle = styles.getDeclaration("border-top-style");
        boolean topBorder = topStyle != null
                && !topStyle.getValue().matchesSingle(CssValue.NONE)
                && !topStyle.getValue().matchesSingle(CssValue.HIDDEN);
        Declaration bottomStyle = styles.getDeclaration("border-bottom-style");
        boolean bottomBorder = bottomStyle != null
                && !bottomStyle.getValue().matchesSingle(CssValue.NONE)
                && !bottomStyle.getValue().matchesSingle(CssValue.HIDDEN);
        BoxEdge leftEdge = new BoxEdge(leftMargin, 0, false);
        BoxEdge rightEdge = new BoxEdge(rightMargin, 0, false);
        // The vertical edge kinds come from the parent's current modes, which openElement has just
        // adjusted.
        BoxEdge topEdge = new BoxEdge(topMargin, currentBox().getTopMode(),
                false);
        BoxEdge bottomEdge = new BoxEdge(bottomMargin,
                currentBox().getBottomMode(), false);
        BlockBox box = new BlockBox(leftEdge, rightEdge, topEdge, bottomEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), !bottomBorder,
                currentBox().isWrapping(), true);
        // Mode 0 makes this box's children use committing edges, so spacing does not collapse
        // through the border.
        if (topBorder) {
            box.setTopMode(0);
        }
        if (bottomBorder) {
            box.setBottomMode(0);
        }
        return box;
    }

    /**
     * Inline boxes add no spacing but pass the parent's modes into their vertical edges, so
     * collapsing continues through them.
     */
    private BlockBox createInlineBox(FlagHolder element) {
        BoxEdge leftEdge = new BoxEdge(LengthValue.ZERO, 0, false);
        BoxEdge rightEdge = new BoxEdge(LengthValue.ZERO, 0, false);
        BoxEdge topEdge = new BoxEdge(LengthValue.ZERO, currentBox().getTopMode(), false);
        BoxEdge bottomEdge = new BoxEdge(LengthValue.ZERO, currentBox().getBottomMode(), false);
        return new BlockBox(leftEdge, rightEdge, topEdge, bottomEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), true, currentBox().isWrapping(), true);
    }

    private BlockBox createCaptionBox(FlagHolder element,
            CssDeclarations styles) {
        // All caption edges use kind 2, so accumulation stops at the caption; left and right are
        // always marked specified, while top and bottom are marked specified only when isFinite
        // rejects the value.
        LengthValue leftMargin = new LengthValue(
                getStyleLength("margin-left", styles), true);
        BoxEdge leftEdge = new BoxEdge(leftMargin, 2, false);
        LengthValue rightMargin = new LengthValue(
                getStyleLength("margin-right", styles), true);
        BoxEdge rightEdge = new BoxEdge(rightMargin, 2, false);
        double marginTop = getStyleLength("margin-top", styles);
        LengthValue topMargin = new LengthValue(marginTop, !MathUtil.isFinite(marginTop));
        BoxEdge topEdge = new BoxEdge(topMargin, 2, true);
        double marginBottom = getStyleLength("margin-bottom", styles);
        LengthValue bottomMargin = new LengthValue(marginBottom, !MathUtil.isFinite(marginBottom));
        BoxEdge bottomEdge = new BoxEdge(bottomMargin, 2, true);
        return new BlockBox(leftEdge, rightEdge, topEdge, bottomEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), true, currentBox().isWrapping(), true);
    }

    private BlockBox createTableBox(FlagHolder element,
            CssDeclarations styles) {
        LengthValue leftMargin = new LengthValue(
                getStyleLength("margin-left", styles), true);
        BoxEdge leftEdge = new BoxEdge(leftMargin, 0, false);
        LengthValue rightMargin = new LengthValue(
                getStyleLength("margin-right", styles), true);
        BoxEdge rightEdge = new BoxEdge(rightMargin, 0, false);
        double marginTop = getStyleLength("margin-top", styles);
        LengthValue topMargin = new LengthValue(marginTop, !MathUtil.isFinite(marginTop));
        BoxEdge topEdge = new BoxEdge(topMargin, currentBox().getTopMode(), true);
        double marginBottom = getStyleLength("margin-bottom", styles);
        LengthValue bottomMargin = new LengthValue(marginBottom, !MathUtil.isFinite(marginBottom));
        BoxEdge bottomEdge = new BoxEdge(bottomMargin, currentBox().getBottomMode(), true);
        // Tables are the only boxes built with cellLayout false, so computeTop and computeBottom
        // never force their spacing to zero.
        return new BlockBox(leftEdge, rightEdge, topEdge, bottomEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), true, currentBox().isWrapping(), false);
    }

    /**
     * Every cell edge has zero length and kind 2, so accumulation stops at the cell; the bottom
     * edge is auto, and the top is auto except for self-closing cells outside mode 2.
     */
    private BlockBox createCellBox(FlagHolder element) {
        BoxEdge firstEdge = new BoxEdge(LengthValue.ZERO, 2, true);
        BoxEdge secondEdge;
        BoxEdge leftEdge = secondEdge = new BoxEdge(LengthValue.ZERO, 2, false);
        BoxEdge rightEdge = secondEdge;
        BoxEdge lastEdge = firstEdge;
        BoxEdge topEdge = mode != 2 && element.isSelfClosing() ? secondEdge
                : firstEdge;
        return new BlockBox(leftEdge, rightEdge, topEdge, lastEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), true, true, true);
    }

    /**
     * Root edges hold only padding plus border width; vertical edges are zero with kind 2, the top
     * not auto and the bottom auto.
     */
    private static BlockBox createRootBox(FlagHolder element,
            CssDeclarations styles) {
        LengthValue leftPadding = new LengthValue(
                sumSpacing("padding-left", "border-left", styles),
                isStyleSet("padding-left", styles));
        LengthValue rightPadding = new LengthValue(
                sumSpacing("padding-right", "border-right", styles),
                isStyleSet("padding-right", styles));
        BoxEdge leftEdge = new BoxEdge(leftPadding, 0, false);
        BoxEdge rightEdge = new BoxEdge(rightPadding, 0, false);
        BoxEdge topEdge = new BoxEdge(LengthValue.ZERO, 2, false);
        BoxEdge bottomEdge = new BoxEdge(LengthValue.ZERO, 2, true);
        return new BlockBox(leftEdge, rightEdge, topEdge, bottomEdge,
                element.isLeadingSpace(), element.isTrailingSpace(), true, true, true);
    }

    private static boolean hasAnyStyle(String firstProperty, String secondProperty,
            CssDeclarations styles) {
        if (!isStyleSet(firstProperty, styles) && !isStyleSet(secondProperty, styles)) {
            return false;
        }
        return true;
    }

    /**
     * A declaration marked important does not count as set here.
     */
    private static boolean isStyleSet(String property, CssDeclarations styles) {
        StringUtil.validateText(property);
        Declaration declaration = styles.getDeclaration(property);
        if (declaration != null && !styles.isImportant(property)) {
            return true;
        }
        return false;
    }

    private static boolean hasSpecifiedValue(String property, CssDeclarations styles) {
        if (styles.getDeclaration(property) != null) {
            return true;
        }
        return false;
    }

    private static double sumLeftSpacing(String marginProperty,
            String paddingProperty,
            String borderProperty, CssDeclarations styles) {
        return getMargin(styles, marginProperty) + getLength(styles, paddingProperty)
                + getBorderWidth(styles, borderProperty);
    }

    private static double sumSpacing(String paddingProperty, String borderProperty,
            CssDeclarations styles) {
        return getLength(styles, paddingProperty) + getBorderWidth(styles, borderProperty);
    }

    /**
     * Width counts only when a style declaration exists and is not none and a width declaration
     * exists; otherwise 0.
     */
    private static double getBorderWidth(CssDeclarations styles,
            String borderProperty) {
        MessageFormatter.validate(borderProperty);
        Declaration styleDeclaration = styles
                .getDeclaration(borderProperty + "-style");
        if (styleDeclaration != null
                && !styleDeclaration.getValue()
                .matchesSingle(CssValue.NONE)) {
            Declaration widthDeclaration = styles
                    .getDeclaration(borderProperty + "-width");
            if (widthDeclaration != null) {
                return CssValueUtils
                        .borderWidthOf(widthDeclaration.getValue());
            }
        }
        return 0;
    }

    private static double getLength(CssDeclarations styles,
            String property) {
        MessageFormatter.validate(property);
        Declaration declaration = styles.getDeclaration(property);
        if (declaration != null) {
            return PaddingProperty.readSingleValue(declaration.getValue());
        }
        return 0;
    }

    private static double getMargin(CssDeclarations styles, String property) {
        MessageFormatter.validate(property);
        Declaration declaration = styles.getDeclaration(property);
        if (declaration != null) {
            return AbstractMarginRule.measureOf(declaration.getValue());
        }
        return 0;
    }

    private double getMarginOrDefault(String property, FlagHolder element,
            CssDeclarations styles) {
        Declaration declaration = styles.getDeclaration(property);
        if (declaration != null) {
            return AbstractMarginRule.measureOf(declaration.getValue());
        }
        // Example: an indent factor of 1.5 with usePointSize gives 1.5 × 12.0 = 18.0.
        return getFontSize(element) * (usePointSize ? 12.0 : CssValueUtils.fontSizeOf(styles));
    }

    private static double getStyleLength(String property,
            CssDeclarations styles) {
        Declaration declaration = styles.getDeclaration(property);
        if (declaration != null) {
            return AbstractMarginRule.measureOf(declaration.getValue());
        }
        return 0;
    }

    private double getFontSize(FlagHolder element) {
        if (!fontSizeEnabled) {
            return 0;
        }
        return BlockIndentFactors
                .indentFactor(element);
    }

    /**
     * Matches only these five tag names, p included; createBlockBox uses it in its bottom-margin
     * check.
     */
    private static boolean isPreformatted(FlagHolder element) {
        if (!"p".equals(element.getTagName())
                && !"pre".equals(element.getTagName())
                && !"listing".equals(element.getTagName())
                && !"xmp".equals(element.getTagName())
                && !"plaintext".equals(element.getTagName())) {
            return false;
        }
        return true;
    }

    /**
     * Requires the table name, tag kind 5 and a float of left or right; any other float value
     * returns false.
     */
    private static boolean isFloatedTable(String name, int tagKind,
            CssDeclarations styles) {
        if (!"table".equals(name) || tagKind != 5) {
            return false;
        }
        Declaration declaration = styles.getDeclaration("float");
        if (declaration == null) {
            return false;
        }
        PropertyValue propertyValue = declaration.getValue();
        if (!propertyValue.matchesSingle(CssValue.FLOAT_LEFT)
                && !propertyValue.matchesSingle(CssValue.FLOAT_RIGHT)) {
            return false;
        }
        return true;
    }

    /**
     * Only a width matching exactly 100% sets the new frame's nested flag, which later selects
     * clear mode 2.
     */
    private static boolean isFullWidth(CssDeclarations styles) {
        Declaration declaration = styles.getDeclaration("width");
        if (declaration != null
                && declaration.getValue()
                .matchesSingle(new PercentValue(100.0))) {
            return true;
        }
        return false;
    }

    private BlockBox currentBox() {
        return boxStack.peek();
    }

    private BoxFrame currentFrame() {
        return frameStack.peek();
    }

    /**
     * Each openElement pushes one box and each closeElement pops one.
     */
    private ObjectStack<BlockBox> boxStack = new ObjectStack<>();
    /**
     * Frames are pushed only for floated tables and popped when their owning box closes.
     */
    private ObjectStack<BoxFrame> frameStack = new ObjectStack<>();
    /**
     * Set by every push or pop and cleared by ensureComputed.
     */
    private boolean dirty;
    /**
     * Cached results of ensureComputed, current only while dirty is false.
     */
    private LengthValue left = LengthValue.ZERO;
    private LengthValue right = LengthValue.ZERO;
    private LengthValue top = LengthValue.ZERO;
    private LengthValue bottom = LengthValue.ZERO;
}

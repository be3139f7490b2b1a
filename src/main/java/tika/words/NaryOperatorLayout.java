/*
 * Lays out an n-ary operator: its glyph, its upper and lower limits and its body. The constructor
 * creates the child nodes and builds one of two trees. One tree is a grid of lower limit, glyph
 * box and upper limit, followed by the body. The other is the glyph box, then a grid holding only
 * the two limits, then the body. addChild routes incoming elements to the limits or the body by
 * type code. The inline pass lays out the body, then the limits, then the glyph (whose size can
 * depend on body height), then aligns and shifts the limit grid before the base class lays out the
 * children.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ChangeSet;
import tika.words.internal.Matrix;
import tika.words.internal.MathUtil;
import tika.words.internal.Rect;
import tika.words.internal.RenderNode;
import tika.words.internal.ShapeElement;

final class NaryOperatorLayout extends MathLayoutNode
{
    NaryOperatorLayout(MathContext context, OfficeMath math) throws Exception {
        super(context, math);
        operator = (MathIntegral)math.getMathObject();
        limitStack = new MathGridLayout(context, math);
        lowerLimit = new MathLayoutNode(context, math);
        upperLimit = new MathLayoutNode(context, math);
        baseBox = new MathLayoutNode(context, math);
        body = new MathLayoutNode(context, math);
        // The gap and shift come from the font metrics; shiftChildren uses them to scale limit
        // contents when not standalone.
        limitGap = NodeUtils.getLimitGap(getMetrics());
        limitShift = NodeUtils.getLimitShift(getMetrics());
        // The tree is fixed here, and layoutChildrenInline repeats the same isLimitsAbove test to
        // pick the matching limit arrangement, so the two results must agree.
        if (isLimitsAbove()) {
            layoutWithoutBase();
        }
        else {
            layoutPlain();
        }
    }

    @Override
    final void addChild(MathLayoutNode element) {
        // Type code 24 goes to the upper limit, 25 to the lower limit and anything else to the
        // body; the constructor's super.addChild calls bypass this routing.
        switch (element.getMathObject().getMathObject().getMathObjectType()) {
            case 24: {
                upperLimit.addChild(element);
                break;
            }
            case 25: {
                lowerLimit.addChild(element);
                break;
            }
            default: {
                body.addChild(element);
                break;
            }
        }
    }

    @Override
    protected final void layoutChildren() throws Exception {
        super.layoutChildren();
        // Extra adjustment happens only when the parent's math object has type code 0.
        if (getParent().getMathObject().getMathObjectType() == 0) {
            NodeUtils.adjustForParent(this);
        }
    }

    @Override
    protected final void onLayoutStart() {
        // The first child in its parent gets no leading gap.
        if (getIndex() == 0) {
            return;
        }
        // Example: size 20, no next sibling and the 0.095 branch give dx = 0.095 * 0.5 * 20 =
        // 0.95.
        float dx = (isLimitsAbove() && !isInlineOrDisplay() ? 0.1f : 0.095f) * (this.hasNextSibling() ? 1.0f : 0.5f) * getProperties().getSize();
        NodeUtils.offset(this, dx, 0.0f);
    }

    @Override
    protected final void onLayoutEnd() {
        NodeUtils.finish(this);
    }

    @Override
    void layoutChildrenInline() throws Exception {
        // The body goes first because layoutCharacter and adjustSubscripts both read its height.
        body.layout();
        if (getContext().isStandalone() && !isLimitsAbove()) {
            NodeUtils.nudge(body, 0.0f, -getProperties().getSize() * 0.1f);
        }
        layoutLimits();
        layoutCharacter();
        // Limits and glyph must already be laid out here, since both arrangements measure them.
        if (isLimitsAbove()) {
            layoutInlineLimits();
        }
        else {
            layoutStacked();
        }
        super.layoutChildrenInline();
    }

    private void layoutCharacter() throws Exception {
        if (getContext().isStandalone()) {
            RunProperties props = this.getProperties();
            RunProperties cambriaProps = (RunProperties)props.copy();
            cambriaProps.setName("Cambria Math");
            boolean vertical = (operator.getCharacter() == '\u220f' || operator.getCharacter() == '\u2211') && !this.isLimitsAbove();
            if (!vertical && !this.isIntegralChar() && operator.isHidden()) {
                cambriaProps.setSize(cambriaProps.getSize() << 1);
            }
            layoutGlyph(cambriaProps);
        }
        else if (operator.isHidden() && (isInline() || this.body.layoutBox.getHeight() >= getMetrics().getLineSpacingPoints())) {
            layoutStretchy(Math.max(this.body.layoutBox.getHeight() * 0.5f, getMetrics().getOperatorHeight()));
        }
        else if (isInlineOrDisplay() && !operator.isHidden()) {
            layoutGlyph(getCambriaProperties());
        }
        else {
            layoutStretchy(getMetrics().getOperatorHeight());
        }
    }

    private void layoutGlyph(RunProperties properties) throws Exception {
        baseBox.addChild(new MathTextElement(getContext(), Character.toString(operator.getCharacter()), properties));
        if (!this.getContext().isStandalone()) {
            // Outside standalone mode a spacer follows the glyph, sized from the operator gap and
            // half the ascent.
            addSpacer(baseBox, getMetrics().getOperatorGap(), getMetrics().getAscentPoints() / 2.0f);
        }
        this.baseBox.layout();
        if (operator.getCharacter() == '\u220f' || operator.getCharacter() == '\u2211') {
            float dy = this.getProperties().getSize() * 0.02f;
            NodeUtils.shift(this.baseBox, 0.0f, dy);
            this.baseBox.setCenterOffset(this.baseBox.layoutBox.getHeight() / 2.0f - dy);
        }
    }

    private void layoutStretchy(float size) throws Exception {
        int mathCode = toMathCode(operator.getCharacter());
        // A drawn path is built only when the font is found and ChangeSet.hasMapping is false for
        // the code; otherwise a text glyph at twice the requested size is used, so 15.7 becomes
        // 31.
        if (this.getStyleCatalog().findFont("Cambria Math", 0) != null && !ChangeSet.hasMapping(mathCode)) {
            ShapeElement character = createGlyph(mathCode, size);
            Rect rect = getRenderCache().measure((RenderNode)character);
            final float dx = (this.isIntegralChar() ? 0.025f : 0.0125f) * this.getProperties().getSize();
            Matrix matrix = new Matrix();
            // Moves the measured bounds so the path starts at the box's left edge plus a small
            // inset dx.
            matrix.translate(-rect.getX() + dx, -rect.getY());
            character.applyPath(matrix);
            float extraWidth = (this.isIntegralChar() ? 0.09f : 0.055f) * this.getProperties().getSize();
            // The box gets extra width as padding, and clearing needsLayout marks this hand-built
            // box as already laid out.
            this.baseBox.layoutBox = new Rect(0.0f, 0.0f, rect.getWidth() + extraWidth, rect.getHeight());
            this.baseBox.getTransform().append(character);
            this.baseBox.needsLayout = false;
        }
        else {
            RunProperties props = this.getProperties();
            RunProperties cambriaProps = (RunProperties)props.copy();
            cambriaProps.setSize((int)(size * 2.0f));
            layoutGlyph(cambriaProps);
        }
    }

    private void layoutPlain() {
        // Grid order is lower limit, glyph box, upper limit.
        limitStack.addChild(lowerLimit);
        limitStack.addChild(baseBox);
        limitStack.addChild(upperLimit);
        super.addChild(limitStack);
        super.addChild(body);
    }

    private void layoutWithoutBase() {
        // Here the grid holds only the limits and the glyph box sits in front of it.
        limitStack.addChild(lowerLimit);
        limitStack.addChild(upperLimit);
        super.addChild(baseBox);
        super.addChild(limitStack);
        super.addChild(body);
    }

    private void layoutStacked() throws Exception {
        for (int i = 0; i < limitStack.getChildren().size(); ++i) {
            // The cast requires each grid child to be a MatrixRowLayout.
            int rowAlignment = this.alignmentOf(i);
            ((MatrixRowLayout)limitStack.getChildren().get(i)).setFixedAlignment(rowAlignment);
        }
        this.limitStack.layout();
        final float dx = (operator.isLimitsAbove() ? 0.075f : 0.09f) * this.getProperties().getSize();
        NodeUtils.shift(this.limitStack, dx, 0.0f);
        // Places the centre line at the middle of the glyph box above the lower limit: lower
        // height 8 and glyph height 20 give 18.
        this.limitStack.setCenterOffset(this.lowerLimit.layoutBox.getHeight() + this.baseBox.layoutBox.getHeight() / 2.0f);
    }

    private int alignmentOf(int rowIndex) {
        // Non-integral operators centre every row; integral ones right-align row 0 (the lower
        // limit), centre row 1 and left-align row 2.
        int align = 1;
        if (this.isIntegralChar()) {
            align = ((rowIndex == 0) ? 3 : ((rowIndex == 1) ? 1 : 2));
        }
        return align;
    }

    private void layoutInlineLimits() throws Exception {
        // Row spacing is set before the grid is laid out, because the grid uses it.
        this.adjustLowerLimit();
        for (MathLayoutNode row : limitStack.getChildren()) {
            ((MatrixRowLayout)row).setFixedAlignment(2);
        }
        this.limitStack.layout();
        this.adjustSubscripts();
        this.limitStack.setCenterOffset(this.baseBox.getCenterOffset() + this.lowerLimit.getCenterOffset());
        if (isInline() && !this.isIntegralChar() && !operator.isHidden()) {
            if (MathUtil.isZero(this.limitStack.getRowSpacing())) {
                this.limitStack.setCenterOffset(this.limitStack.layoutBox.getHeight() / 2.0f);
            }
            else {
                this.limitStack.setCenterOffset(operator.isLimitsAbove() ? this.baseBox.getCenterOffset() : Math.max(this.lowerLimit.layoutBox.getHeight(), this.baseBox.getCenterOffset()));
            }
        }
    }

    private void adjustLowerLimit() {
        float spacing = (this.isInline() ? 0.04f : 0.03f) * this.getProperties().getSize();
        // Base height minus the lower limit's part below its centre, minus the upper limit's
        // centre offset, minus a small gap; for example base 30, lower height 10 with centre 4,
        // upper centre 5 and inline size 20 give 30 - 6 - 5 - 0.8 = 18.2.
        spacing = this.baseBox.layoutBox.getHeight() - (this.lowerLimit.layoutBox.getHeight() - this.lowerLimit.getCenterOffset()) - this.upperLimit.getCenterOffset() - spacing;
        final boolean inlineWithoutBase = this.isInline() && !this.isIntegralChar() && !operator.isHidden();
        if (inlineWithoutBase) {
            if (operator.isLimitsAbove() && operator.isLimitsBelow()) {
                spacing = 0.0f;
            }
            else {
                spacing = this.baseBox.layoutBox.getHeight() + this.getProperties().getSize() * 0.01f - this.upperLimit.layoutBox.getHeight() - this.lowerLimit.layoutBox.getHeight();
                if (spacing > 0.0f) {
                    spacing = Math.max(spacing, 0.075f * this.getProperties().getSize());
                }
                else {
                    spacing = 0.09f * this.getProperties().getSize();
                }
            }
        }
        // Only a positive spacing is applied; otherwise the grid keeps its current spacing.
        if (spacing > 0.0f) {
            this.limitStack.setRowSpacing(spacing);
        }
    }

    private void adjustSubscripts() {
        float dx = (this.isInline() ? 0.01f : 0.085f) * this.getProperties().getSize();
        // moveRight is 1 only if hasNoBase is true and at least one of the three conditions holds;
        // this first dx is used only in that test.
        int moveRight = (this.operator.isLimitsAbove() || NodeUtils.isDisplayed(this) || this.limitStack.getRowSpacing() - dx < this.body.layoutBox.getHeight()) ? (this.hasNoBase() ? 1 : 0) : 0;
        dx = 0.0f;
        if (moveRight != 0) {
            dx = 0.09f * this.getProperties().getSize();
        }
        // Integral limits outside standalone mode: the upper limit moves left by the jog, and the
        // grid moves left by the upper limit's extra width, capped at the jog; size 20 gives jog
        // 4, and widths 10 over 7 give -3.
        if (this.isIntegralChar() && !this.getContext().isStandalone()) {
            float jogLeftX = (this.isInlineOrDisplay() ? 0.1f : 0.2f) * this.getProperties().getSize();
            NodeUtils.nudge(this.upperLimit, -jogLeftX, 0.0f);
            dx -= Math.min(jogLeftX, Math.max(this.upperLimit.layoutBox.getWidth() - this.lowerLimit.layoutBox.getWidth(), 0.0f));
        }
        NodeUtils.shift(this.limitStack, dx, 0.0f);
    }

    private boolean hasNoBase() {
        // Returns true for an empty body or an empty first child, false when the first grandchild
        // is a Delimiter, and otherwise true unless its text starts with a listed punctuation
        // character.
        if (body.getChildren().size() == 0) {
            return true;
        }
        if (body.getChildren().get(0).getChildren().size() == 0) {
            return true;
        }
        if (body.getChildren().get(0).getChildren().get(0) instanceof Delimiter) {
            return false;
        }
        if (!this.startsWithDelimiter()) {
            return true;
        }
        return false;
    }

    private boolean startsWithDelimiter() {
        // The first MathTextElement that CollectionUtil.firstOfType finds in the first grandchild
        // supplies the character to test.
        MathTextElement textElement = CollectionUtil.firstOfType(body.getChildren().get(0).getChildren().get(0), MathTextElement.class);
        if (textElement != null && textElement.getText().length() > 0) {
            return MathCharMapper.containsChar(punctuationChars, textElement.getText().charAt(0));
        }
        return false;
    }

    private void layoutLimits() throws Exception {
        this.shiftChildren(this.lowerLimit);
        // The lower limit drops by 13% of the size only when neither limits-above flag is set.
        if (!operator.isLimitsAbove() && !this.isLimitsAbove()) {
            NodeUtils.shift(this.lowerLimit, 0.0f, 0.13f * this.getProperties().getSize());
        }
        if (!this.isLimitsAbove() && !operator.isLimitsBelow()) {
            if (!this.getContext().isStandalone()) {
                // A spacer of ascent height keeps the upper limit's space even when it is empty.
                this.addSpacer(this.upperLimit, this.getMetrics().getAscentPoints(), this.getMetrics().getAscentPoints() / 2.0f);
            }
        }
        this.shiftChildren(this.upperLimit);
        if (!operator.isLimitsBelow() && !this.isLimitsAbove()) {
            // Raises the upper limit by 2% of the size.
            NodeUtils.offset(this.upperLimit, 0.0f, 0.02f * this.getProperties().getSize());
        }
    }

    private void shiftChildren(MathLayoutNode container) throws Exception {
        for (final MathLayoutNode child : container.getChildren()) {
            child.layout();
            if (!this.getContext().isStandalone()) {
                // Limit contents are scaled only outside standalone mode, with the gap rounded to
                // points.
                child.scale(this.limitShift, this.roundToPoints(this.limitGap));
            }
        }
        container.layout();
    }

    // Maps an n-ary operator character to its glyph code in the math font.
    private static int toMathCode(int character) {
        // The table is rebuilt on every call.
        ChangeSet changeSet = new ChangeSet();
        changeSet.set(8719, 3537);
        changeSet.set(8721, 3533);
        changeSet.set(8720, 4641);
        changeSet.set(8747, 3505);
        changeSet.set(8748, 3509);
        changeSet.set(8749, 3512);
        changeSet.set(8750, 3515);
        changeSet.set(8751, 3518);
        changeSet.set(8752, 3521);
        changeSet.set(8896, 4645);
        changeSet.set(8897, 4647);
        changeSet.set(8898, 4649);
        changeSet.set(8899, 4651);
        return changeSet.get(character);
    }

    private boolean isLimitsAbove() {
        // Slot -1 places limits this way for integrals or inline/display math, slot 0 always does,
        // and other slots only for inline/display math.
        switch (operator.getSlotIndex()) {
            case -1: {
                return this.isIntegralChar() || this.isInlineOrDisplay();
            }
            case 0: {
                return true;
            }
            default: {
                return this.isInlineOrDisplay();
            }
        }
    }

    private boolean isInlineOrDisplay() {
        return this.isInline() || NodeUtils.isDisplayed(this);
    }

    private boolean isIntegralChar() {
        return operator.getCharacter() >= '\u222b' && operator.getCharacter() <= '\u2230';
    }

    private MathLayoutNode lowerLimit;
    private MathLayoutNode upperLimit;
    private MathLayoutNode baseBox;
    private MathGridLayout limitStack;
    private MathLayoutNode body;
    private MathIntegral operator;
    private float limitGap;
    private float limitShift;
    /**
     * startsWithDelimiter compares the first character of the body text against this set.
     */
    private static char[] punctuationChars = new char[] { '(', ')', ',', '.', ':', ';', '?', '[', '\\', ']', '{', '}' };
}

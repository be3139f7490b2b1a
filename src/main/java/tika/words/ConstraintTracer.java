/*
 * Writes layout and constraint tracing messages and starts out disabled, so each public log call
 * returns at once until setDisabled(false) is called. When enabled, messages are built with
 * MessageFormatter from short descriptions of layouts, rules, keyframes, sizes and rects made by
 * private static helpers. Sizes arrive packed into a long with x in the low 32 bits as float bits
 * and y read through PackedFloatPair. The calls mirror layout phases: start, parent constraints,
 * children, connectors, rule evaluation, scaling and finish.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;

final class ConstraintTracer {

    public final void logApplyParentConstraints(Element2 element) {
        if (disabled) return;
        MessageFormatter.format("{0}: Applying parent constraints to children", describeLayout(element));
    }

    public final void logChildrenDone() {
        if (disabled) return;
    }

    /**
     * The depth goes first, in parentheses, followed by layout, constraint kind, target type and
     * keyframe time.
     */
    public final void logConstraintApplied(Keyframe keyframe, int depth) {
        if (disabled) return;

        MessageFormatter.format(
            "({4}) {0}: {1} {2} = {3}",
            describeLayout(keyframe.getTarget().getBorderStyle()),
            describeConstraint(keyframe),
            describeType(keyframe.getTarget()),
            Float.valueOf(keyframe.getTime()),
            Integer.valueOf(depth));
    }

    /**
     * The logged level is one below the given depth: depth 3 logs "(2)".
     */
    public final void logStateRestored(int depth) {
        if (disabled) return;

        MessageFormatter.format("Constraint state restored to ({0})", Integer.valueOf(depth - 1));
    }

    /**
     * Section nodes are described by their border rule; every other box by its quoted type name.
     */
    private static String describeType(BoxShape box) {
        SectionNode2 section;
        if ((section = CollectionUtil.castTo(box, SectionNode2.class)) != null) {
            return describeRule(section.getBorder());
        }

        return formatType(box.getType());
    }

    /**
     * Kinds are tested in this order and the first match wins; any other keyframe gives an empty
     * string.
     */
    private static String describeConstraint(Keyframe keyframe) {
        if (keyframe instanceof TriggerKeyframe) return "Algorithm change";
        if (keyframe instanceof FlagKeyframe) return "Rule change";
        if (keyframe instanceof PeakKeyframe) return "Available extent";
        if (keyframe instanceof ValueKeyframe) return "Parent sync";
        if (keyframe instanceof SimpleKeyframe) return "Push to children";
        return "";
    }

    public final void logLayoutChildren(Element2 element) {
        if (disabled) return;

        MessageFormatter.format("{0}: Laying out children", describeLayout(element));
    }

    public final void logLayoutDone() {
        if (disabled) return;
    }

    /**
     * The low 32 bits hold the x float bits and y is read with PackedFloatPair.unpackY.
     */
    public final void logLayoutStart(Element2 element, long packedSize) {
        if (disabled) return;

        logLayoutStartSize(
            element,
            Float.intBitsToFloat((int)packedSize),
            PackedFloatPair.unpackY(packedSize));
    }

    private void logLayoutStartSize(Element2 element, float x, float y) {
        if (disabled) return;

        MessageFormatter.format(
            "{0}: Start layout to size {1}", describeLayout(element), formatSize(x, y));
    }

    /**
     * The result is "fit" when the element is selected and "NOT fit" otherwise.
     */
    public final void logLayoutFinished(Element2 element) {
        if (disabled) return;

        MessageFormatter.format(
            "{0}: Layout finished. Result size {1}, text {2}fit",
            new Object[] { describeLayout(element), formatPacked(element.getSize()), element.isSelected() ? "" : "NOT " });
    }

    public final void logScalingAlgorithm(Element2 element, long oldState, long newState) {
        if (disabled) return;

        MessageFormatter.format(
            "{0}: Scaling algorithm from {1} to {2}",
            new Object[] {
                describeLayout(element),
                formatPacked(oldState),
                formatPacked(newState)
            });
    }

    public final void logRuleRange(TextToken statement, float minValue, float maxValue) {
        if (disabled) return;

        MessageFormatter.format(
            "Applying rule to {0}. Range from {1} to {2}",
            new Object[] { describeRule(statement), Float.valueOf(minValue), Float.valueOf(maxValue) });
    }

    public final void logRuleValue(TextToken statement, float result) {
        if (disabled) return;

        MessageFormatter.format("Rule on {0} calculated. Value set to {1}",
                                describeRule(statement), Float.valueOf(result));
    }

    public final void logLayoutConnectors(Element2 element) {
        if (disabled) return;

        MessageFormatter.format("{0}: Laying out connectors", describeLayout(element));
    }

    public final void logConnectorsDone() {
        if (disabled) return;
    }

    public final void logLocation(Element2 element, Rect rect) {
        if (disabled) return;

        MessageFormatter.format("{0}: Location {1}", describeLayout(element), formatRect(rect));
    }

    /**
     * Both values are printed with two decimals, joined by a semicolon, as "(1.50;2.00)".
     */
    private static String formatSize(float x, float y) {
        return MessageFormatter.format("({0:F2};{1:F2})", Float.valueOf(x), Float.valueOf(y));
    }

    private static String formatRect(Rect rect) {
        return MessageFormatter.format(
            "({0:F2};{1:F2};{2:F2};{3:F2})",
                Float.valueOf(rect.getX()),
                Float.valueOf(rect.getY()),
                Float.valueOf(rect.getWidth()),
                Float.valueOf(rect.getHeight()));
    }

    private static String formatPacked(long packed) {
        return formatSize(Float.intBitsToFloat((int)packed), PackedFloatPair.unpackY(packed));
    }

    /**
     * Level-2 rules print only the quoted type; others print 'type-level', then "-text" when text
     * is present and "-extra" when extra is nonzero.
     */
    private static String describeRule(TextToken statement) {
        if (statement.getLevel() == 2) return formatType(statement.getType());

        StringBuilder sb = new StringBuilder();
        CollectionUtil.appendFormat(
            sb, "'{0}-{1}",
                new Object[] {
                    EnumParser.typeName(statement.getType()),
                    EnumParser.levelName(statement.getLevel())
                });

        if (StringUtil.hasText(statement.getText())) {
            CollectionUtil.append(sb, "-");
            CollectionUtil.append(sb, statement.getText());
        }

        if (statement.getExtra() != 0) {
            CollectionUtil.append(sb, "-");
            CollectionUtil.append(sb, EnumParser.extraName(statement.getExtra()));
        }

        CollectionUtil.append(sb, "'");
        return sb.toString();
    }

    private static String formatType(int type) {
        return MessageFormatter.format("'{0}'", EnumParser.typeName(type));
    }

    /**
     * A null element prints "null"; otherwise name, start point layout type and a shortened owner
     * value.
     */
    private static String describeLayout(Element2 element) {
        return element == null
            ? "null"
            : MessageFormatter.format(
                "{0}, {1}-{2}",
                    new Object[] {
                        element.getName(),
                        EnumParser.layoutTypeName(element.getStartPoint().getType()),
                        describeExtent(element.getStartPoint().getOwner())
                    });
    }

    /**
     * Integer owners print in full; any other owner must be an ObjectValue with at least two
     * characters of text, shortened to first and last two, so "abcdef" gives "ab..ef".
     */
    private static String describeExtent(ValueBase owner) {
        if (owner == null) return "null";
        IntValue intValue;
        if ((intValue = CollectionUtil.castTo(owner, IntValue.class)) != null) return intValue.toString();

        ObjectValue objectValue = (ObjectValue)owner;
        String text = objectValue.toString();
        return MessageFormatter.format("{0}..{1}", text.substring(0, 2), text.substring(text.length() - 2, text.length() - 2 + 2));
    }

    public final void logTree(ChartElement root) {
        if (disabled) return;
        logTreeNode(root);
    }

    /**
     * Walks the tree depth first; the disabled check is made once in logTree, not here.
     */
    private static void logTreeNode(ChartElement element) {
        describeLayout(element.document);
        for (ChartElement e : element.children) logTreeNode(e);
    }

    public final void logError(Exception e) {
        if (disabled) return;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    // tracing is off until switched on
    private boolean disabled = true;
}

/*
 * Removes negative horizontal overhang from block elements in a styled HTML output tree. A first
 * pass, layoutNode, resolves each element's style with a CssStyleStack and keeps a stack of block
 * entries. Each block records the most negative left and right edges reached by itself or by the
 * elements counted inside it. After the walk, trimSide raises each block's margin by the part of
 * that overhang its parent block does not already account for. It then rewrites the block's style
 * attribute and reports a minor formatting-loss warning. The block stack and the pending list are
 * shared state: the walk fills them and the trim pass empties them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class MarginTrimmer
{
    /**
     * Each openElement or openElementWithStyle call on this stack is paired with a closeElement.
     */
    private CssStyleStack styleReader;

    private DisplayUtil positioner;

    private IWarningCallback warningCallback;

    private MarginTrimmer(java.util.Collection<RuleSet> rules, HtmlSaveOptions options,
                          IWarningCallback warningCallback)
    {
        // HTML version code 0 selects mode 2 for the stylesheet factory; any other code selects
        // mode 0.
        int ieVersion;
        if (options.getHtmlVersionCode() == 0)
            ieVersion = 2;
        else
            ieVersion = 0;

        StylesheetFactory factory = new StylesheetFactory(ieVersion);
        this.styleReader = factory.createContext(rules);
        this.positioner = factory.createBuilder();
        this.warningCallback = warningCallback;
    }

    static void trimMargins(Element root, java.util.Collection<RuleSet> rules,
                            HtmlSaveOptions options, IWarningCallback warningCallback)
    {
        MarginTrimmer trimmer = new MarginTrimmer(rules, options, warningCallback);
        // A new trimmer is built for each call, so the block stack and the pending list start
        // empty.
        trimmer.walkRoot(root);
    }

    private void walkRoot(Element root)
    {
        this.blockStack.size();
        this.pendingBlocks.size();

        // The root starts with no inherited margins or indent and outside a paragraph-only
        // context.
        layoutNode(root, 0.0D, 0.0D, 0.0D, false);
        
        this.blockStack.size();

        // Trimming waits until the whole tree has been walked, so every parent's trim value is
        // final when a child's adjustment is computed. Blocks come in the order they closed,
        // innermost first.
        for (BlockEntry b : this.pendingBlocks) {
            trimSide(b, true);
            trimSide(b, false);
        }

        this.pendingBlocks.clear();
    }

    private void layoutNode(Element element, double leftMargin, double rightMargin,
                            double firstLineIndent,  boolean parentBlock)
    {
        // head and everything under it are skipped without opening a style, so their margins are
        // never counted.
        if ("head".equals(element.getName()))
            return;

        this.styleReader.openElementWithStyle(element, null);

        // Once set, parentBlock is passed down to all descendants and switches them to the
        // display-based test below.
        if (hasOnlyParagraph(element))
            parentBlock = true;

        // A new entry is pushed only when no block is open or the open one is a table or li.
        // Inside a p, a heading or another such block, no nested entry is pushed. Elements of
        // level 4 or 5 also qualify as blocks.
        if ((currentBlock() == null || currentBlock().getIsBlock())
                && (element.getLevel() == 5 || element.getLevel() == 4
                            || "table".equals(element.getName()) || "p".equals(element.getName())
                            || "h1".equals(element.getName()) || "h2".equals(element.getName())
                            || "h3".equals(element.getName()) || "h4".equals(element.getName())
                            || "h5".equals(element.getName()) || "h6".equals(element.getName())
                            || "li".equals(element.getName())))
        {
            boolean isSpecial = ("table".equals(element.getName()) ||
                                 "li".equals(element.getName()));

            // The new entry is linked to the open block only while that block is fresh. A td
            // clears the flag, so blocks opened later under it get no parent, and their adjustment
            // is not reduced by the enclosing block's trim.
            BlockEntry parent = (currentBlock() != null) && (currentBlock().isFresh()) ?
                                    currentBlock() : null;
            this.blockStack.push(new BlockEntry(element, parent, isSpecial));
        }

        // Table cells start a new margin context.
        if ("td".equals(element.getName())) {
            // Marks the enclosing block as no longer fresh, so blocks inside this cell are not
            // chained to it.
            if (currentBlock() != null)
                currentBlock().clearFresh(false);

            rightMargin = leftMargin = 0.0D;
        }

        double curLeftMargin = leftMargin;
        double curRightMargin = rightMargin;
        // Children inherit this element's own text-indent only when its margins count; otherwise
        // they get 0.
        double curFirstLineIndent = 0.0D;

        PropertySet style = this.styleReader.currentStyle();

        boolean isAbsolute = "absolute".equals(style.getString("position"));
        boolean isDisplayed;
        // In a paragraph-only context, any block-level or absolutely positioned element counts.
        // Elsewhere, only the element that owns the current block entry counts, so its nested
        // elements add no margins.
        if (parentBlock)
        {
            isDisplayed = (DisplayUtil.isDisplayBlock(element, style) || isAbsolute);
        } else {
            isDisplayed = (currentBlock() != null && (currentBlock().getElement() == element));
        }

        if (isDisplayed) {
            double lm = readMargin(style, "margin-left");
            double rm = readMargin(style, "margin-right");
            double lp = readMargin(style, "padding-left");
            double rp = readMargin(style, "padding-right");
            curFirstLineIndent = readMargin(style, "text-indent");

            boolean isRightToLeft = "rtl".equals(style.getString("direction"));

            if (currentBlock() != null) {
                // Each edge is the inherited offset plus this element's margin. An absolutely
                // positioned element is also shifted by the parent's text-indent.
                double elementLeft = leftMargin + lm;

                if (isAbsolute)
                    elementLeft += firstLineIndent;

                double elementRight = rightMargin + rm;
                double firstLeft;
                // For rtl text the first line starts at the right edge; otherwise it starts at the
                // left edge. In both cases it is moved by the text-indent.
                if (isRightToLeft)
                {
                    firstLeft = elementRight + curFirstLineIndent;
                } else {
                    firstLeft = elementLeft + curFirstLineIndent;
                }

                // Only negative values count. The trim is the lowest of 0, the side's edge, the
                // first-line start on the leading side and, for li, the negated weight. Example:
                // inherited left 0, margin-left -20 and text-indent -10 in ltr give elementLeft
                // -20, firstLeft -30 and a trim of -30.
                double leftTrim = Math.min(0.0D, elementLeft);

                if (!(isRightToLeft)) {
                    leftTrim = Math.min(leftTrim, firstLeft);

                    if ("li".equals(element.getName()))
                    {
                        leftTrim = Math.min(leftTrim, -element.getWeight());
                    }
                }

                double rightTrim = Math.min(0.0D, elementRight);

                if (isRightToLeft) {
                    rightTrim = Math.min(rightTrim, firstLeft);

                    if ("li".equals(element.getName()))
                    {
                        rightTrim = Math.min(rightTrim, -element.getWeight());
                    }
                }

                // The innermost open block keeps the lowest trim seen across all its counted
                // elements. trimValue starts at 0 and only takes minimums with values at most 0,
                // so it never rises above 0.
                currentBlock().getLeftMargin().trimValue = Math.min(
                                currentBlock().getLeftMargin().trimValue, leftTrim);

                currentBlock().getRightMargin().trimValue = Math.min(
                                currentBlock().getRightMargin().trimValue, rightTrim);
            }

            // Padding shifts where children start but not this element's own edges, so it is added
            // only for the children.
            curLeftMargin += lm + lp;
            curRightMargin += rm + rp;
        }

        if (element.getChildNodes().getCount() > 0)
        {
            for (HtmlOutputNode node : element.getChildNodes())
            {
                // Text and other non-element nodes cast to null and are skipped.
                Element child = NodeUtils.<Element>cast(node, Element.class);

                if (child != null)
                {
                    layoutNode(child, curLeftMargin, curRightMargin, curFirstLineIndent,
                               parentBlock);
                }
            }
        }

        // The style is closed before restoreStyle runs, so its temporary open and close of the
        // same element happen at the parent's depth.
        this.styleReader.closeElement();

        if (currentBlock() != null && currentBlock().getElement() == element) {
            // A block entry ends with the element that opened it, and the entry then moves to
            // pendingBlocks for the trim pass.
            restoreStyle(element, style);

            BlockEntry entry = this.blockStack.pop();
            NodeUtils.<BlockEntry>add(this.pendingBlocks, entry);
        }
    }

    /**
     * True for a level-2 element whose children are all elements forming one p, with at most one
     * level-3 element before it and at most one after. containsTag allows one level-3 child and is
     * re-armed by the p; containsParagraph allows one p. Example: [level 3, p, level 3] gives
     * true, while [p, p], an empty element or any text child gives false.
     */
    private static boolean hasOnlyParagraph(Element element)
    {
        if (element.getLevel() != 2)
            return false;

        boolean containsTag = true;
        boolean containsParagraph = true;

        for (HtmlOutputNode node : element.getChildNodes()) {
            Element child = NodeUtils.<Element>cast(node, Element.class);
            if (child == null)
                return false;

            if (child.getLevel() == 3) {
                if (containsTag) {
                    containsTag = false;
                    continue;
                }
                return false;
            }

            if ("p".equals(child.getName())) {
                if (containsParagraph) {
                    containsParagraph = false;
                    containsTag = true;
                    continue;
                }
                return false;
            }

            return false;
        }

        return !containsParagraph;
    }

    /**
     * For a block that overhangs on either side, stores the margins from its full style and from
     * its style without the inline style attribute. Blocks with no overhang keep zeros, which
     * trimSide never uses because their adjustment is not negative.
     */
    private void restoreStyle(Element element, PropertySet parentStyle)
    {
        BlockEntry entry = currentBlock();
        if (entry != null)
            entry.getElement();

        // A trim of 0 on both sides means no overhang.
        if (entry.getLeftMargin().trimValue >= 0.0D &&
            entry.getRightMargin().trimValue >= 0.0D)
        {
            return;
        }

        // Resolve the style without the inline style attribute.
        PropertySet style;
        HtmlAttribute attr = element.getAttributes().getAttribute("style");
        if (attr != null) {
            // The inline style is taken off, the element is resolved again, and the attribute is
            // put back, giving the margin the stylesheet rules alone produce.
            element.getAttributes().remove("style");
            this.styleReader.openElement(element);
            style = this.styleReader.currentStyle();
            this.styleReader.closeElement();
            element.getAttributes().add(attr);
        } else {
            style = parentStyle;
        }

        // parentStyle is the element's full resolved style passed from layoutNode, inline style
        // included.
        entry.getLeftMargin().margin = readMargin(parentStyle, "margin-left");
        entry.getRightMargin().margin = readMargin(parentStyle, "margin-right");

        entry.getLeftMargin().styleMargin = readMargin(style, "margin-left");
        entry.getRightMargin().styleMargin = readMargin(style, "margin-right");
    }

    /**
     * Raises one side's margin by the block's own overhang, where the adjustment is trimValue
     * minus the parent box's trimValue. Example: margin -30, trim -30 and parent trim 0 give
     * adjustment -30 and a new margin of 0. With a parent trim of -30, the adjustment is 0 and
     * nothing changes.
     */
    private void trimSide(BlockEntry block, boolean leftSide)
    {
        MarginBox margin = (leftSide) ? block.getLeftMargin() : block.getRightMargin();
        double adjust = margin.getAdjustment();

        // A positive adjustment means no overhang of its own. Zero is tested with isZero, so a
        // near-zero value also counts as none.
        if (adjust > 0.0D || DoubleUtil.isZero(adjust))
            return;

        String styleName = (leftSide) ? "margin-left" : "margin-right";

        PropertyMapBuilder builder = new PropertyMapBuilder(block.getElement().getPropertySet());
        // The side's margin is removed from the element's resolved properties. It is written back
        // only when the new value differs from what the stylesheet alone gives.
        builder.remove(styleName);

        double trimMargin = margin.margin - adjust;
        if (!DoubleUtil.areEqual(trimMargin, margin.styleMargin)) {
            CssPropertyValue lengthValue = new CssPropertyValue(new CssLength(trimMargin, 4));

            builder.add(new StyleProperty(styleName, lengthValue));
        }

        // The rebuilt property set replaces the whole style attribute.
        block.getElement().getAttributes().remove("style");
        block.getElement().getAttributes().add(new StyleAttribute(builder.build()));

        // The warning reports the margin as it was before trimming.
        warnTrimmed(leftSide, margin.margin);
    }

    private void warnTrimmed(boolean isLeft, double originalValue)
    {
        // With no callback, nothing is reported.
        if (this.warningCallback == null) {
            return;
        }

        String side = (isLeft ? "Left" : "Right");
        String message = "" + side + " margin of an element was trimmed. The original value was " +
                        IntParser.formatDouble(originalValue);

        this.warningCallback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.HTML, message));
    }

    private static double readMargin(PropertySet style, String styleName)
    {
        double margin = style.getNumber(styleName);
        // A getNumber result of negative Double.MAX_VALUE is read as 0.
        if (margin == -1.7976931348623157E+308D) {
            margin = 0.0D;
        }
        return margin;
    }

    private BlockEntry currentBlock()
    {
        return (this.blockStack.size() > 0) ? this.blockStack.peek() : null;
    }

    /**
     * One block being measured. It holds the element, whether nested blocks may open their own
     * entries (only for table and li), and left and right margin boxes linked to the parent's
     * boxes.
     */
    static final class BlockEntry {
        private Element element;

        private boolean isBlock;
        private MarginBox leftMargin;
        private MarginBox rightMargin;

        BlockEntry(Element element, BlockEntry parent, boolean isSpecial)
        {
            if (parent != null) {
                boolean parentFresh = parent.fresh;
            }
            this.element = element;
            this.isBlock = isSpecial;
            this.leftMargin = new MarginBox((parent != null) ? parent.leftMargin : null);

            this.rightMargin = new MarginBox((parent != null) ? parent.rightMargin : null);
        }

        final Element getElement()
        {
            return this.element;
        }

        final boolean getIsBlock()
        {
            return this.isBlock;
        }

        final MarginBox getLeftMargin()
        {
            return this.leftMargin;
        }

        final MarginBox getRightMargin()
        {
            return this.rightMargin;
        }

        /**
         * Stays true until a td inside this block is reached; only fresh blocks become parents of
         * new entries.
         */
        private boolean fresh = true;

        final boolean isFresh()
        {
            return this.fresh;
        }

        final void clearFresh(boolean unused)
        {
            this.fresh = false;
        }
    }

    /**
     * Per-side record. trimValue is the lowest edge seen and never exceeds 0. margin and
     * styleMargin are the side's margin with and without the inline style, and parent is the
     * enclosing fresh block's box for the same side.
     */
    static final class MarginBox {
        double trimValue;
        double margin;
        double styleMargin;
        private MarginBox parent;

        MarginBox(MarginBox parent)
        {
            this.parent = parent;
        }

        final double getAdjustment()
        {
            // Without a parent box, the whole trim is the adjustment.
            double result = this.trimValue;
            if (this.parent != null) {
                result -= this.parent.trimValue;
            }
            return result;
        }
    }

    private ObjectStack<BlockEntry> blockStack = new ObjectStack<>();

    private java.util.ArrayList<BlockEntry> pendingBlocks = new java.util.ArrayList<>();
}

/*
 * An abstract node for one item on a laid-out line, holding the item's run format (context), a
 * packed 16-bit flagBits word, and an optional FieldNodeState extension that is created only when
 * rarer data is stored. Width, height, ascent and descent come from the context's resolved font
 * plus border padding, and the measured width is cached in cachedWidth with Integer.MIN_VALUE
 * meaning "not computed". Neighbor lookups return a linked node only when it sits in the same
 * LineNode container. Setters that change layout call process(3), which forwards to the container.
 * Callers test two linked nodes with canMergeWith before fusing them with mergeWithNext.
 */
package com.drarorel.tika.asp.words;

import java.util.Map;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.ScaledFont;

/**
 * Besides the layout API, the class implements TreeNode by keeping its own prev/next node, index
 * and depth fields, which are separate from the layout previous/next links.
 */
abstract class DocumentNode extends DocumentPart implements TreeNode
{
    /**
     * The value is fixed for every subclass because the method is final.
     */
    @Override
    final int getPartType()
    {
        return 64;
    }

    /**
     * Active state is not stored: the getter always reports true and the setter discards its
     * argument.
     */
    @Override
    final boolean isActive() { return true; }

    @Override
    final void setActive(boolean value) { }

    /**
     * Detaches the node and its layout before the cache reset. clearLayoutCache does nothing when
     * no LineBoxNode owner remains.
     */
    protected void releaseResources() throws Exception
    {
        NodeUtils.detachNode(this);
        NodeUtils.detachLayout(this);
        clearLayoutCache();
    }

    /**
     * Releases this node's resources first, then runs the base removal.
     */
    @Override
    void remove() throws Exception
    {
        releaseResources();
        super.remove();
    }

    /**
     * Follows the getPrevious link, but only to a node in this node's LineNode container. Null is
     * returned at a container boundary or when no link exists.
     */
    @Override
    final DocumentPart getNextSibling()
    {
        getLineBox();

        if ((DocumentNode)getPrevious() == null ||
                (LineNode)((DocumentNode)getPrevious()).getContainer() != (LineNode)getContainer())
            return null;

        return (DocumentNode)getPrevious();
    }

    /**
     * Same container test as getNextSibling, but it follows getEnd, which falls back to
     * getPrevious unless explicit extension links are set. getNextChildOrSibling uses it.
     */
    private DocumentNode findPreviousSibling()
    {
        getLineBox();

        if (getEnd() == null || (LineNode)getEnd().getContainer() != (LineNode)getContainer())
            return null;

        return getEnd();
    }

    /**
     * Mirror of getNextSibling over the getNext link. It yields null when the next node belongs to
     * another LineNode.
     */
    @Override
    final DocumentPart getPrevSibling()
    {
        getLineBox();

        if ((DocumentNode)getNext() == null ||
                (LineNode)((DocumentNode)getNext()).getContainer() != (LineNode)getContainer())
            return null;

        return (DocumentNode)getNext();
    }

    /**
     * Follows getAnchor, which falls back to getNext without explicit links. A node outside this
     * container gives null.
     */
    private DocumentNode findNextSibling()
    {
        getLineBox();

        if (getAnchor() == null || (LineNode)getAnchor().getContainer() != (LineNode)getContainer())
            return null;

        return getAnchor();
    }

    /**
     * Tests only the getPrevious link and does not compare containers.
     */
    @Override
    final boolean isLastChild()
    {
        getLineBox();

        if (((DocumentNode)getPrevious()) == null)
            return true;

        return false;
    }

    /**
     * Every call drops the drawable via setAps(null). Only when bit 2 is set in group (for example
     * 3, not 1) does it forward the same group to the container and clear the parent's dirty
     * state. It always returns false.
     */
    @Override
    final boolean process(int group) throws Exception
    {
        setAps((Drawable)null);

        if ((group & 2) != 0)
        {
            if (getContainer() != null)
                getContainer().process(group);

            if (getParentNode() != null)
                getParentNode().clearDirty();
        }

        return false;
    }

    /**
     * Returns null when the context language has no key, so callers treat a null result as a zero
     * offset. Otherwise it looks up the owner's metricsCache by a RunKey built from the context.
     * On a miss it creates a renderer from the resolved font, the document renderer and the
     * language, and stores it so later lookups with a matching key reuse it.
     */
    final TextEffectRenderer getCachedMetrics()
    {
        if (!context.getLanguage().hasAnyKey())
            return null;

        RunKey key = new RunKey(context);
        TextEffectRenderer result = NodeUtils.getValue(context.getOwner().metricsCache, key);

        if (result == null)
        {
            ScaledFont font = context.getResolvedFont();

            result = TextEffectRenderer.create(font, getOwnerDocument().getRenderer(), context.getLanguage());
            NodeUtils.putValue(context.getOwner().metricsCache, key, result);
        }

        return result;
    }

    /**
     * Top of the node equals the line baseline minus the line ascent, e.g. baseline 800 and ascent
     * 600 give 200. The container must be a LineNode.
     */
    @Override
    int getTop() throws Exception
    {
        return ((LineNode)getContainer()).getBaseline() - ((LineNode)getContainer()).getLineMetrics().ascent;
    }

    @Override
    int getWidth() throws Exception
    {
        return getMeasuredWidth() + getLeftPadding() + getRightPadding();
    }

    @Override
    final void setWidth(int value) { }

    /**
     * Height follows the container's bound height, and setHeight is ignored.
     */
    @Override
    int getHeight() throws Exception
    {
        return getContainer().getBoundHeight();
    }

    @Override
    final void setHeight(int value) { }

    /**
     * An empty node contributes no height. Otherwise it uses the resolved font's rounded height.
     */
    @Override
    int getBoundHeight() throws Exception
    {
        if (isEmpty())
            return 0;
        else
            return context.getResolvedFont().getRoundedHeight();
    }

    @Override
    final void setParentNode(StoryRangeBase value)
    {
        // Stores the parent directly, which skips the null-to-parent redirect of setOwner.
        super.setOwner((LayoutTreeNode) value);
    }

    /**
     * Subclasses return their kind code. NodeKinds derives the default kind mask from it, and the
     * merge, break, marker and field tests compare against it.
     */
    abstract int getNodeKind() throws Exception;

    /**
     * Bit value 4 of the three-bit getFlagBits field, which is bit 9 of flagBits.
     */
    final boolean isStyleFlagSet()
    {
        return (getFlagBits() & 4) != 0;
    }

    /**
     * Only non-empty nodes get the style bit. An empty node is left unchanged.
     */
    final void markDirty(boolean value)
    {
        if (true != isEmpty())
        {
            setFlagBits(getFlagBits() | 4);

            if (getContainer() != null)
                getContainer().isActive();
        }
    }

    int getCharType()
    {
        return 0;
    }

    final int getLevelValue()
    {
        return levelValue;
    }

    /**
     * The value is stored as a short and truncated to 16 bits, e.g. 70000 is read back as 4464.
     */
    final void setLevelValue(int value)
    {
        levelValue = (short) value;
    }

    int getTextWidth() throws Exception
    {
        return 1517976186;
    }

    /**
     * A base node carries no text. Text-bearing subclasses override getText, getTextLength and
     * getLength, which measureTextWidth, charAt2 and getPaddingFor rely on.
     */
    String getText() throws Exception
    {
        return null;
    }

    int getTextLength() throws Exception
    {
        return 0;
    }

    int getLength() throws Exception
    {
        return 0;
    }

    boolean isCharacter()
    {
        return false;
    }

    /**
     * A stored extension mask overrides the default only when it is nonzero. Setting 0 therefore
     * falls back to the mask NodeKinds derives from getNodeKind.
     */
    int getKindMask() throws Exception
    {
        if (hasExtensionData() && extension.getKindMask() != 0)
            return extension.getKindMask();
        else
            return NodeKinds.kindMask(getNodeKind());
    }

    /**
     * Always allocates the extension, even when the value is zero.
     */
    final void setKindMask(int value)
    {
        ensureExtension();
        extension.setKindMask(value);
    }

    int getRole()
    {
        return 0;
    }

    void updateField(int value) throws Exception { }

    DocumentNode getPairedNode()
    {
        return null;
    }

    void setPairedNode(DocumentNode value) { }

    int getStoryType()
    {
        return 0;
    }

    int getLeader()
    {
        return 0;
    }

    void setLeader(int value) { }

    /**
     * The base node cannot be split, so calling split throws. Splittable subclasses override it.
     */
    DocumentNode split(int length) throws Exception
    {
        throw new IllegalStateException();
    }

    boolean mergeFollowing(boolean format) throws Exception
    {
        return false;
    }

    /**
     * The width used at a character position is the measured width plus whichever border padding
     * applies at that position (see getPaddingFor).
     */
    int getPositionWidth(int length) throws Exception
    {
        return getMeasuredWidth() + getPaddingFor(length);
    }

    char charAt2(int index) throws Exception
    {
        return getText().charAt(index);
    }

    HeaderFooterLayouter getStoryCache() throws Exception
    {
        return null;
    }

    /**
     * Nodes without a story range throw here, and story-owning subclasses override it.
     */
    StoryRange getStoryRange(boolean forceNew)
    {
        throw new IllegalStateException();
    }

    StoryBase getChildNodes()
    {
        return null;
    }

    void setChildNodes(StoryBase value) { }

    /**
     * Empty nodes add no space above the baseline.
     */
    int getLeadingSpacing() throws Exception
    {
        if (isEmpty())
            return 0;

        return computeAscentSpacing();
    }

    /**
     * Empty nodes and nodes with a hidden font add no space below the baseline.
     */
    int getTrailingSpacing() throws Exception
    {
        if (isEmpty())
            return 0;

        if (isHiddenFont())
            return 0;

        return computeDescentSpacing();
    }

    /**
     * The no-leading setting comes from the container LineNode's settings when there is no parent
     * node, otherwise from this node's settings. The result is leading (unless suppressed) plus
     * rounded ascent plus the effect offset, e.g. 2 + 12 + 0 = 14.
     */
    private int computeAscentSpacing() throws Exception
    {
        boolean noLeading = getParentNode() == null
                ? ((LineNode)getContainer()).getSettings().getNoLeading()
                : getSettings().getNoLeading();

        int leadingValue = noLeading ? 0 : context.getResolvedFont().getLeadingPixels();

        return leadingValue + context.getResolvedFont().getRoundedAscent() + computeHorizontalOffset();
    }

    /**
     * Rounded descent plus the vertical effect offset.
     */
    private int computeDescentSpacing() throws Exception
    {
        return context.getResolvedFont().getRoundedDescent() + computeVerticalOffset();
    }

    /**
     * Scales the rounded font height by the renderer's factor, and the int cast truncates toward
     * zero: height 20 with factor 0.25 gives 5, and factor -0.33 gives -6. Without a renderer the
     * offset is 0.
     */
    private int computeHorizontalOffset() throws Exception
    {
        TextEffectRenderer renderer = getCachedMetrics();

        if (renderer == null)
            return 0;

        return (int)(context.getResolvedFont().getRoundedHeight() * renderer.getHorizontalOffset());
    }

    private int computeVerticalOffset() throws Exception
    {
        TextEffectRenderer renderer = getCachedMetrics();

        if (renderer == null)
            return 0;

        return (int)(context.getResolvedFont().getRoundedHeight() * renderer.getVerticalOffset());
    }

    /**
     * Subclasses can widen or narrow which nodes count toward vertical spacing. By default a
     * hidden font excludes the node.
     */
    protected boolean isMeasurable() throws Exception
    {
        return !isHiddenFont();
    }

    /**
     * Ascent spacing plus descent spacing plus border padding on both sides, e.g. 14 + 4 + 2 * 1 =
     * 20. Empty and non-measurable nodes give 0.
     */
    final int getVerticalSpacing() throws Exception
    {
        if (isEmpty())
            return 0;

        if (!isMeasurable())
            return 0;

        return computeAscentSpacing() + computeDescentSpacing() + 2 * getBorderPadding();
    }

    /**
     * With a hidden font, border padding is left out. When raise/lower spacing is suppressed, the
     * context position is ignored. Otherwise the position is subtracted and clamped at zero:
     * leading 14, padding 1 and position 5 give 10, while position 20 gives 0.
     */
    final int getAscentExtent() throws Exception
    {
        if (isHiddenFont())
            return getLeadingSpacing();

        if (getNoSpaceRaiseLower())
            return getLeadingSpacing() + getBorderPadding();

        return Math.max(0, getLeadingSpacing() + getBorderPadding() - context.getPosition());
    }

    /**
     * Mirror of getAscentExtent, except the position is added: trailing 4, padding 1 and position
     * 5 give 10, while position -10 clamps to 0.
     */
    final int getDescentExtent() throws Exception
    {
        if (isEmpty())
            return 0;

        if (isHiddenFont())
            return getTrailingSpacing();

        if (getNoSpaceRaiseLower())
            return getTrailingSpacing() + getBorderPadding();

        return Math.max(0, getTrailingSpacing() + getBorderPadding() + context.getPosition());
    }

    /**
     * Reads the container LineNode's settings, so the container must be a LineNode.
     */
    protected boolean getNoSpaceRaiseLower()
    {
        return ((LineNode)getContainer()).getSettings().getNoSpaceRaiseLower();
    }

    /**
     * Computed once from measureTextWidth and getLength and then reused until cachedWidth is reset
     * to Integer.MIN_VALUE by setSpacing, replaceWith, mergeWithNext or setCachedWidth. Empty
     * nodes return 0 without touching the cache.
     */
    int getMeasuredWidth() throws Exception
    {
        if (isEmpty())
            return 0;

        if (Integer.MIN_VALUE == cachedWidth)
            cachedWidth = computeWidthFor(measureTextWidth(), getLength());

        return cachedWidth;
    }

    final void setCachedWidth(int value) throws Exception
    {
        cachedWidth = value;
    }

    /**
     * Subclasses can replace this text measurement. The base measures getText with the resolved
     * font.
     */
    int measureTextWidth() throws Exception
    {
        return context.getResolvedFont().getTextWidthRounded(getText());
    }

    /**
     * Combines a raw width with the node's scaling and extra spacing through
     * NodeUtils.computeWidth.
     */
    final int computeWidthFor(int baseWidth, int length) throws Exception
    {
        return NodeUtils.computeWidth(baseWidth, length, getScaling(), getExtraSpacing());
    }

    /**
     * With a justify range, the range's end node takes the remainder and every other node takes
     * the gap width. Otherwise character spacing is doubled for balanced double width and grid
     * spacing for unbalanced double width, then the node's own spacing is added: 3 * 2 + 2 * 1 + 1
     * = 9. A zero result skips the fit-text scaling.
     */
    int getExtraSpacing() throws Exception
    {
        int result;

        if (getJustifyRange() != null)
            result = getJustifyRange().getEndNode() == this ?
                    getJustifyRange().getRemainder() : getJustifyRange().getGapWidth();
        else
            result = (context.getCharSpacing() * (isBalancedDoubleWidth() ? 2 : 1)) +
                    (getDocGridSpacing() * (isUnbalancedDoubleWidth() ? 2 : 1)) + getSpacing();

        if (result != 0 && context.isFitText())
            result = com.drarorel.tika.asp.words.internal.MathUtil.scale(result, context.getFitTextInfo().getRatio());

        return result;
    }

    /**
     * A justify range counts only when its ratio has been set.
     */
    protected final boolean hasJustifyRatio()
    {
        return getJustifyRange() != null && !getJustifyRange().isRatioUnset();
    }

    /**
     * Justify ratio takes precedence over the context's scaling.
     */
    int getScaling() throws Exception
    {
        return hasJustifyRatio() ? getJustifyRange().getRatio() : context.getScaling();
    }

    /**
     * Zero unless the context snaps to the grid. It throws without a container, and it is nonzero
     * only when the section text direction is 1, where the doc grid type divided by 4096 is
     * rounded, e.g. 8192 gives 2.
     */
    final int getDocGridSpacing()
    {
        if (!context.getSnapToGrid())
            return 0;

        if (getContainer() == null)
            throw new IllegalStateException("Span.DocGridSpacing, container is null");

        int result = 0;

        LayoutSectionFormat sp = getSectionProperties();

        if (sp != null && sp.getTextDirection() == 1)
            result = NodeUtils.roundToInt(sp.getDocGridType() / 4096d);

        return result;
    }

    boolean isComplexScript()
    {
        return context.isComplexScript();
    }

    /**
     * No extension means false. The setter allocates one.
     */
    final boolean isEnabledFlag()
    {
        return hasExtensionData() ? extension.isEnabled() : false;
    }

    final void setEnabledFlag(boolean value)
    {
        ensureExtension();
        extension.setEnabled(value);
    }

    /**
     * Bit value 1 of flagBits. canMergeWith requires both nodes to agree on it.
     */
    final void setFlagOne(boolean value)
    {
        setFlag((short) 1, value);
    }

    /**
     * Bit value 2 of flagBits. canMergeWith tests it when the container is a container head.
     */
    final boolean isFlagTwo()
    {
        return hasFlag((short) 2);
    }

    final void setFlagTwo(boolean value)
    {
        setFlag((short) 2, true);
    }

    /**
     * Spacing is honored only by subclasses whose supportsSpacing returns true. Otherwise it reads
     * as 0 even if stored.
     */
    final int getSpacing()
    {
        if (!supportsSpacing())
            return 0;

        return !hasExtensionData() ? 0 : extension.getSpacing();
    }

    /**
     * Storing zero on a node without an extension does nothing, so no extension is allocated just
     * to hold a default. Any stored value invalidates the cached width.
     */
    final void setSpacing(int value)
    {
        if (!supportsSpacing() || value == 0 && !hasExtensionData())
            return;

        ensureExtension();
        extension.setSpacing(value);

        cachedWidth = Integer.MIN_VALUE;
    }

    boolean supportsSpacing()
    {
        return false;
    }

    /**
     * Bit values 4 and 8 are read both as keep-next/keep-lines and as left/right border padding,
     * so clearing them also drops the padding. Whether any of these flags or a page break was set
     * is captured before clearing, and only then is process(3) called to relayout.
     */
    final void resetState() throws Exception
    {
        setSpacing(0);

        boolean pb = hasFlag((short) 4) | hasFlag((short) 8) | isPageBreakBefore();

        setFlag((short) 4, false);
        setFlag((short) 8, false);
        setFlag((short) 16, false);

        if (pb)
            process(3);
    }

    /**
     * Kind 0 and hidden field nodes are not rendered.
     */
    final boolean isRenderable() throws Exception
    {
        if (getNodeKind() == 0 || isFieldHidden())
            return false;

        return true;
    }

    /**
     * A hidden field node has kind 25604 and a frozen frame. isFieldCode is the unfrozen
     * counterpart.
     */
    final boolean isFieldHidden() throws Exception
    {
        return getNodeKind() == 25604 && getExtensionSpan().getFrame().isFrozen();
    }

    final boolean hasBorder()
    {
        return !IntPair2.areEqual(context.getBorder(), IntPair2.EMPTY);
    }

    /**
     * Throws without a container and requires that container to be a LineNode.
     */
    final boolean isInFitTextCell()
    {
        if (getContainer() == null)
            throw new IllegalStateException("Span.IsInCellMarkedAsFitText, container is null");

        return ((LineNode)getContainer()).isInFitTextCell();
    }

    /**
     * The justify range lives in the extension's width slot. Setting null on a node without an
     * extension allocates nothing.
     */
    final JustifyRange getJustifyRange()
    {
        return hasExtensionData() ? extension.getWidth() : null;
    }

    final void setJustifyRange(JustifyRange value)
    {
        if (hasExtensionData() || value != null)
        {
            ensureExtension();
            extension.setWidth(value);
        }
    }

    abstract DocumentNode copy() throws Exception;

    /**
     * Copies the context, alignment and the three bits of getFlagBits. Single-bit flags (bits 0-6)
     * are not copied because setFlagBits writes only bits 7-9. From the extension only style and
     * owner are carried over, into a fresh FieldNodeState, and only when one of them is set.
     */
    protected final void copyBaseTo(DocumentNode node) throws Exception
    {
        node.setContext(context);
        node.setAlignment(getAlignment());
        node.setFlagBits(getFlagBits());

        if (hasExtensionData() && (extension.getStyle() != null || extension.getOwner() != null))
        {
            node.extension = new FieldNodeState(node);
            node.extension.setStyle(extension.getStyle());
            node.extension.setOwner(extension.getOwner());
        }

        node.isUnset();
        hasExtensionData();
    }

    /**
     * Points the copy's start at the mapped copy of the original's start. The pairing is set in
     * both directions, and only when the paired node has a copy in the map.
     */
    void remapLinks(Map<DocumentNode, DocumentNode> map, DocumentNode original)
    {
        if (null != original.getStart())
            setStart(NodeUtils.getValue(map, original.getStart()));

        if (null != original.getPairedNode())
        {
            DocumentNode paired = NodeUtils.getValue(map, original.getPairedNode());
            if (paired != null)
            {
                setPairedNode(paired);
                paired.setPairedNode(this);
            }
        }
    }

    boolean isHorizontalRule()
    {
        return false;
    }

    boolean isSpacer()
    {
        return false;
    }

    // Values above 6 do not fit the 3-bit field and are kept in the extension.
    final int getAlignment()
    {
        // Bits 13-15 of flagBits hold the alignment. Value 7 marks an alignment kept in the
        // extension count.
        int result = readBitField(57344, 13);

        if (result > 6)
            result = extension.getCount();

        return result;
    }

    final void setAlignment(int value)
    {
        // 0 to 6 are stored inline. Any other value, including negatives, stores the marker 7 plus
        // the value in the extension, so setAlignment(9) reads back as 9.
        if (value >= 0 && value <= 6)
            writeBitField(57344, 13, value);
        else
        {
            writeBitField(57344, 13, 7);
            ensureExtension();
            extension.setCount(value);
        }
    }

    /**
     * Bit value 2 of the getFlagBits field (bit 8 of flagBits).
     */
    final boolean isKeepTogetherFlag()
    {
        return (getFlagBits() & 2) != 0;
    }

    final void setKeepTogether(boolean value)
    {
        setFlagBits(value ? getFlagBits() | 2
                : getFlagBits() & ~2);
    }

    /**
     * Bit value 1 of the getFlagBits field (bit 7 of flagBits). An empty node reports zero width,
     * height and spacing.
     */
    boolean isEmpty()
    {
        return (getFlagBits() & 1) != 0;
    }

    /**
     * Relayout through process(3) happens only when the state actually changes.
     */
    final void setEmpty(boolean value) throws Exception
    {
        if (value != isEmpty())
        {
            setFlagBits(value ? getFlagBits() | 1
                    : getFlagBits() & ~1);

            process(3);
        }
    }

    final DocumentNode getStart()
    {
        if (!hasExtensionData())
            return null;

        return extension.getStart();
    }

    /**
     * Allocates the extension only for a non-null value. A null clears an existing start.
     */
    final void setStart(DocumentNode value)
    {
        if (value != null)
            ensureExtension();

        if (hasExtensionData())
            extension.setStart2(value);
    }

    /**
     * True when the owner is a LineBoxNode.
     */
    final boolean hasPreviousInContainer()
    {
        return null != getLineBox();
    }

    final boolean hasContainer()
    {
        return null != getParentNode();
    }

    /**
     * Once either explicit link is set, both anchor and end come from the extension. Otherwise the
     * node's getNext and getPrevious links serve.
     */
    final DocumentNode getAnchor()
    {
        if (hasExtension())
            return extension.getAnchor();
        else
            return (DocumentNode)getNext();
    }

    /**
     * updateExtensionLinks first snapshots the current neighbors, so the end keeps pointing at the
     * old previous node. With previous A and next B, setAnchor(C) leaves end A and anchor C.
     */
    final void setAnchor(DocumentNode value)
    {
        ensureExtension();
        updateExtensionLinks();
        extension.setAnchor2(value);
    }

    final DocumentNode getEnd()
    {
        if (hasExtension())
            return extension.getEnd();
        else
            return (DocumentNode)getPrevious();
    }

    final void setEnd(DocumentNode value)
    {
        ensureExtension();
        updateExtensionLinks();
        extension.setEnd(value);
    }

    /**
     * True only while an end or anchor link is stored. clearExtensionLinks returns the node to the
     * plain linked-list fallback.
     */
    final boolean hasExtension()
    {
        return (hasExtensionData() &&
                (extension.getEnd() != null || extension.getAnchor() != null));
    }

    final void clearExtensionLinks()
    {
        if (!hasExtensionData())
            return;

        extension.setEnd(null);
        extension.setAnchor2(null);
    }

    /**
     * Reports the stored owner viewed as a LineBoxNode through NodeUtils.as.
     */
    @Override
    final LayoutTreeNode getOwner()
    {
        return getLineBox();
    }

    @Override
    final void setOwner(LayoutTreeNode value)
    {
        // Passing null while an owner exists moves the owner up to that node's parent instead of
        // clearing it.
        super.setOwner(value == null && super.getOwner() != null ?
                super.getOwner().getParentNode() : value);
    }

    final LineBoxNode getLineBox()
    {
        return NodeUtils.as(super.getOwner(), LineBoxNode.class);
    }

    final DocumentNode getNextChild()
    {
        return (DocumentNode)getNextSibling();
    }

    /**
     * Explicit extension links send it through getEnd, otherwise through getNextSibling. Both
     * paths stay within the same LineNode container.
     */
    final DocumentNode getNextChildOrSibling()
    {
        return !hasExtension() ? (DocumentNode)getNextSibling() : findPreviousSibling();
    }

    final DocumentNode getPrevChild()
    {
        return (DocumentNode)getPrevSibling();
    }

    /**
     * Counterpart of getNextChildOrSibling that uses getAnchor when explicit links exist.
     */
    final DocumentNode getPrevChildOrSibling()
    {
        return !hasExtension() ? (DocumentNode)getPrevSibling() : findNextSibling();
    }

    final LayoutRunFormat getContext()
    {
        return context;
    }

    /**
     * An equal value returns early without relayout. Calling hashCode throws NullPointerException
     * for a null value before the field changes. A real change makes the container relayout with
     * process(3), but cachedWidth is not reset here.
     */
    final void setContext(LayoutRunFormat value) throws Exception
    {
        if (NodeUtils.areEqual(value, context))
            return;

        value.hashCode();
        context = value;

        if (getContainer() != null)
            getContainer().process(3);
    }

    final ShapePlacementFormat getExtensionSpan()
    {
        return hasExtensionData() ? extension.getStyle() : null;
    }

    /**
     * Allocates the extension before comparing, even when the style is unchanged. A null value
     * throws at hashCode.
     */
    final void setStyle(ShapePlacementFormat value)
    {
        ensureExtension();
        if (NodeUtils.areEqual(value, extension.getStyle()))
            return;

        value.hashCode();
        extension.setStyle(value);
        getContainer();
    }

    final DocumentNode getExtensionLast()
    {
        return hasExtensionData() ? extension.getOwner() : null;
    }

    /**
     * This DocumentNode overload stores into the extension owner read by getExtensionLast. It is
     * distinct from the LayoutTreeNode setOwner, and the cast in mergeWithNext picks the tree
     * overload.
     */
    final void setOwner(DocumentNode value)
    {
        ensureExtension();
        extension.setOwner(value);
    }

    /**
     * Inserts the node before this one in the parent's range cursor and copies format, start,
     * alignment, keep-together, position and bit values 4 and 8. superSetOwner stores the parent
     * directly, bypassing the null redirect of setOwner. The parent node must be non-null.
     */
    final void replaceWith(DocumentNode node) throws Exception
    {
        ListCursor range = getParentNode().getRangeCursor();
        range.moveToNode(this);
        range.insertBeforeCurrent(node);

        node.setContext(context);
        node.setStart(getStart());
        node.setAlignment(getAlignment());
        node.setKeepTogether(isKeepTogetherFlag());
        node.setLeft(getLeft());
        node.setTop(getTop());
        node.setFlag((short) 4, hasFlag((short) 4));
        node.setFlag((short) 8, hasFlag((short) 8));
        node.superSetOwner(getParentNode());

        cachedWidth = Integer.MIN_VALUE;

        // Without a LineBoxNode owner, the chain links and line box are left untouched.
        if (!hasPreviousInContainer())
            return;

        getLineBox();
        // Captured before the relinking below.
        boolean end = isLastInStory();

        node.setOwner(getLineBox());

        // The node is spliced after this one. Its next link must be taken from getNext before
        // setNext(node) overwrites it, otherwise the node would point at itself.
        node.setPrevious(this);
        node.setNext(getNext());

        if (null != node.getNext())
            ((DocumentNode)node.getNext()).setPrevious(node);

        setNext(node);

        // When this node ended the story, the line box's last cell moves to the new node.
        if (end)
            getLineBox().setLastCell((SpanEntity)node);

        ((LineNode)getContainer()).appendChild(node);
        isFirstInStory();
    }

    /**
     * Absorbs the node linked as getPrevious: removes it from the parent's range cursor, takes
     * over its right-padding bit and its container-tail and first-in-story roles, marks it with
     * bit value 64, detaches it, and splices it out of the chain. The getPrevious node and the
     * parent must be non-null, and callers test canMergeWith first.
     */
    protected final void mergeWithNext() throws Exception
    {
        cachedWidth = Integer.MIN_VALUE;

        if (!isKeepTogetherFlag())
        {
            isKeepTogetherFlag();
            ((DocumentNode)getPrevious()).isKeepTogetherFlag();
        }

        ListCursor cur = getParentNode().getRangeCursor().copy();

        cur.moveToNode((DocumentNode)getPrevious());
        cur.removeCurrent();
        cur.movePrevious();

        // The absorbed node's bit value 8 replaces this node's, so the right border padding
        // follows the absorbed node.
        setFlag((short) 8, ((DocumentNode)getPrevious()).hasFlag((short) 8));

        if (((DocumentNode)getPrevious()).isContainerTail())
            ((LineNode)((DocumentNode)getPrevious()).getContainer()).setLastChild(this);

        if (((DocumentNode)getPrevious()).isFirstInStory())
            ((DocumentNode)getPrevious()).getLineBox().setFirstCell((SpanEntity)this);

        ((DocumentNode)getPrevious()).setFlag((short) 64, true);
        // setOwner(null) alone would move the owner up to its parent. setParentNode(null) then
        // stores null straight through the base setOwner, so the absorbed node ends with no owner.
        getPrevious().setContainer(null);
        ((DocumentNode)getPrevious()).setOwner((LayoutTreeNode)null);
        ((DocumentNode)getPrevious()).setParentNode(null);

        // Links around the absorbed node in both directions.
        setPrevious(getPrevious().getPrevious());
        if (getPrevious() != null)
            getPrevious().setNext(this);
    }

    /**
     * The cheap structural tests come first: container tail, kind mask (5121 or the requested
     * kind), keep-together, equal kinds, excluded node classes and equal contexts. The detailed
     * checks run only when neither node has extra spacing. If either does, the method falls
     * through to false.
     */
    protected final boolean canMergeWith(int kind, boolean useCase) throws Exception
    {
        if (isContainerTail())
            return false;

        if (getKindMask() != 5121 && getKindMask() != kind)
            return false;

        if (isKeepTogetherFlag())
            return false;

        if (((DocumentNode)getPrevious()).getNodeKind() != getNodeKind())
            return false;

        if (getPrevious() instanceof HyphenSpan ||
                getPrevious() instanceof NoteReferenceEntity)
            return false;

        if (getPrevious() instanceof TypedNode)
            return false;

        if (getKindMask() != ((DocumentNode)getPrevious()).getKindMask())
            return false;

        boolean match = NodeUtils.areEqual(context, ((DocumentNode)getPrevious()).context)
                || context.equals(((DocumentNode)getPrevious()).context);

        if (!match)
            return false;

        if (!hasPositionOffset() && !((DocumentNode)getPrevious()).hasPositionOffset())
        {
            if (((DocumentNode)getPrevious()).isKeepTogetherFlag() != isKeepTogetherFlag())
                return false;

            // Merged text is limited to 16382 characters, so 10000 + 7000 is rejected.
            if ((getText() != null && ((DocumentNode)getPrevious()).getText() != null) &&
                    ((getText().length() + ((DocumentNode)getPrevious()).getText().length()) > 16382))
                return false;

            // Rejects widths whose sum would overflow int: 2,000,000,000 and 200,000,000 fail
            // because Integer.MAX_VALUE minus the first is 147,483,647.
            if ((Integer.MAX_VALUE - getMeasuredWidth()) < ((DocumentNode)getPrevious()).getMeasuredWidth())
                return false;

            TextEntity tcw1 = NodeUtils.as(this, TextEntity.class);

            if (tcw1 != null && tcw1.getAdjustment() != 0)
                return false;

            TextEntity tcw2 = NodeUtils.as((DocumentNode)getPrevious(), TextEntity.class);

            if (tcw2 != null && tcw2.getAdjustment() != 0)
                return false;

            if (getCharType() != ((DocumentNode)getPrevious()).getCharType())
            {
                if (isSeparatorWithKind2())
                    return false;
                else if (((DocumentNode)getPrevious()).isSeparatorWithKind2())
                    return false;
                else if (isTypeSeparator3())
                    return false;
                else if (((DocumentNode)getPrevious()).isTypeSeparator3())
                    return false;
            }

            if (getContainer().isContainerHead())
            {
                if (isFlagTwo())
                    return false;
                else if (((DocumentNode)getPrevious()).isFlagTwo())
                    return false;
            }

            if (isComplexScript() != ((DocumentNode)getPrevious()).isComplexScript())
                return false;

            // For kind 9217, both first characters must agree on being a NUL character. When
            // useCase is set, they must also agree on being a digit.
            if (getNodeKind() == 9217)
            {
                if (useCase && (Character.isDigit(getText().charAt(0)) !=
                        Character.isDigit(((DocumentNode)getPrevious()).getText().charAt(0))))
                    return false;
                else if ((getText().charAt(0) == 0) != (((DocumentNode)getPrevious()).getText().charAt(0) == 0))
                    return false;
            }

            if (isEnabledFlag() != ((DocumentNode)getPrevious()).isEnabledFlag())
                return false;

            if (hasFlag((short) 1) != ((DocumentNode)getPrevious()).hasFlag((short) 1))
                return false;

            return true;
        }

        return false;
    }

    /**
     * Horizontal start of the content, i.e. the node's left plus left border padding. getBounds
     * uses it as the x coordinate.
     */
    final int getRightEdgeWithPadding()
    {
        return getLeft() + getLeftPadding();
    }

    /**
     * Position 0 takes the left padding, and positions from getLength() - 1 onward take the right
     * padding. For length 5, position 0 gets left and 4 gets right, and a length-1 node gets both
     * at 0.
     */
    final int getPaddingFor(int length) throws Exception
    {
        int result = 0;

        if (length == 0)
            result += getLeftPadding();

        if (length >= getLength() - 1)
            result += getRightPadding();

        return result;
    }

    final int getLeftPadding()
    {
        return paddingFor(hasFlag((short) 4));
    }

    final int getRightPadding()
    {
        return paddingFor(hasFlag((short) 8));
    }

    /**
     * Padding is the border extent, only when the given bit is set and the node is not empty.
     */
    private int paddingFor(boolean render)
    {
        return render && !isEmpty() ? context.getBorderSpec().measureExtent() : 0;
    }

    /**
     * The top comes from getTop and the height from the container's bound height, except under
     * EXACTLY line spacing, where the line metrics' top and height are used. The border extent is
     * then removed on both sides: top 100, height 40 and padding 3 give y 103 and height 34.
     */
    Rect getBounds() throws Exception
    {
        int top = getTop();
        int height = ((LineNode)getContainer()).getBoundHeight();
        LineBoxNode settings = (LineBoxNode)((LineNode)getContainer()).getOwner();
        LayoutParagraphFormat format = (LayoutParagraphFormat)settings.getFrameProps();

        if (format.getLineSpacingRule() == LineSpacingRule.EXACTLY)
        {
            top = ((LineNode)getContainer()).getLineMetrics().top;
            height = ((LineNode)getContainer()).getLineMetrics().getHeight();
        }

        int padding = context.getBorderSpec().measureExtent();

        return new Rect(getRightEdgeWithPadding(), top + padding, getMeasuredWidth(), height - (2 * padding));
    }

    /**
     * Returns the line baseline plus the context's baseline offset minus the node's own baseline
     * offset, e.g. 500 + 10 - 30 = 480. Under EXACTLY spacing the offset is computed exactly.
     * Non-renderable nodes use an offset of 0, and a null context contributes no baseline offset.
     */
    int getAvailableWidth() throws Exception
    {
        int result = 0;

        if (isRenderable())
        {
            LineBoxNode settings = (LineBoxNode)((LineNode)getContainer()).getOwner();
            LayoutParagraphFormat format = (LayoutParagraphFormat)settings.getFrameProps();
            boolean rule = format.getLineSpacingRule() == LineSpacingRule.EXACTLY;

            if (rule)
            {
                ((LineNode)getContainer()).getLineMetrics();
                result = LineMetrics.getExactBaselineOffset(this);
            }
            else
                result = ((LineNode)getContainer()).getLineMetrics().getBaselineOffset(this);
        }

        int indent = context == null ? 0 : context.getBaselineOffset();

        return ((LineNode)getContainer()).getBaseline() + indent - result;
    }

    /**
     * Only kinds that NodeKinds.usesBorderPadding accepts add the border extent to vertical
     * metrics.
     */
    private int getBorderPadding() throws Exception
    {
        return NodeKinds.usesBorderPadding(getNodeKind()) ? context.getBorderSpec().measureExtent() : 0;
    }

    /**
     * Bit value 64, set by mergeWithNext on the node it absorbs.
     */
    final boolean isHidden4Flag()
    {
        return hasFlag((short) 64);
    }

    final boolean isKeepNextFlag()
    {
        return hasFlag((short) 4);
    }

    final void setKeepNext(boolean value)
    {
        setFlag((short) 4, value);
    }

    final boolean isKeepLinesFlag()
    {
        return hasFlag((short) 8);
    }

    final void setKeepLines(boolean value)
    {
        setFlag((short) 8, value);
    }

    /**
     * A page break on the container LineNode counts as well as the node's own bit value 16.
     */
    final boolean isPageBreakBefore()
    {
        if (null != getContainer() && ((LineNode)getContainer()).hasPageBreakBefore())
            return true;

        return hasFlag((short) 16);
    }

    final void setPageBreakBefore(boolean value)
    {
        setFlag((short) 16, value);
    }

    final boolean isWidowControl()
    {
        return hasFlag((short) 32);
    }

    final void setWidowControl(boolean value)
    {
        setFlag((short) 32, value);
    }

    /**
     * Walks the start chain, from getStart when completeOnly is set and from this node otherwise.
     * It returns the first FieldEntity whose type is in fieldTypes, or the first field at all when
     * none are given. The chain must end in null for the loop to stop.
     */
    final FieldEntity findFieldNode(boolean completeOnly, int ... fieldTypes)
    {
        DocumentNode cur = completeOnly ? getStart() : this;

        while (cur != null)
        {
            FieldEntity field = NodeUtils.as(cur, FieldEntity.class);

            if (field != null &&
                    (fieldTypes.length == 0 ||
                            ArrayUtil.indexOf(fieldTypes, field.getFieldType(), 0, fieldTypes.length) >= 0))
            {
                return field;
            }

            cur = cur.getStart();
        }

        return null;
    }

    final boolean isSeparatorWithKind2()
    {
        return getCharType() == 2;
    }

    final boolean isContinuationSeparator()
    {
        return context.getResolvedFont().hasCffOutlines();
    }

    final boolean isTypeSeparator3()
    {
        return getCharType() == 3;
    }

    /**
     * Finds the nearest span after this one through SpanCursor and returns it only when its kind
     * is 9217.
     */
    final DocumentNode getNextSymbolSibling() throws Exception
    {
        DocumentNode result = SpanCursor.findNext((DocumentNode)getNextSibling());

        if (result != null && result.getNodeKind() == 9217)
            return result;

        return null;
    }

    boolean isBalancedDoubleWidth() throws Exception
    {
        return false;
    }

    boolean isUnbalancedDoubleWidth() throws Exception
    {
        return false;
    }

    boolean isHiddenFont() throws Exception { return false; }

    boolean hasItalicFlag() throws Exception { return false; }

    @Override
    public final TreeNode getPrevNode()
    {
        return prevSibling3;
    }

    @Override
    public final void setPrevNode(TreeNode node)
    {
        prevSibling3 = node;
    }

    private TreeNode prevSibling3;

    @Override
    public final TreeNode getNextNode()
    {
        return nextSibling3;
    }

    @Override
    public final void setNextNode(TreeNode node)
    {
        nextSibling3 = node;
    }

    private TreeNode nextSibling3;

    @Override
    public final int getIndex()
    {
        return index;
    }

    @Override
    public final void setIndex(int value)
    {
        index = value;
    }

    /**
     * Integer.MIN_VALUE marks an index that has not been assigned. isUnset tests it and clearIndex
     * restores it.
     */
    private int index = Integer.MIN_VALUE;

    @Override
    public final int getDepth()
    {
        return depth;
    }

    @Override
    public final void setDepth(int value)
    {
        depth = value;
    }

    private int depth;

    @Override
    public final boolean isUnset()
    {
        return index == Integer.MIN_VALUE;
    }

    @Override
    public final void clearIndex()
    {
        index = Integer.MIN_VALUE;
    }

    /**
     * The cache is reset only when the line box's owner has type 16. That owner must be non-null
     * whenever a line box exists.
     */
    private void clearLayoutCache()
    {
        if (getLineBox() != null && getLineBox().getOwner().getType() == 16)
            getLineBox().resetCache();
    }

    /**
     * Looks up the container's ancestor through findAncestor(2) and reads the section properties
     * of its SectionStory owner. It returns null when there is no container or no such ancestor.
     */
    private LayoutSectionFormat getSectionProperties()
    {
        if ((LineNode)getContainer() == null)
            return null;

        ContainerEntity p = (ContainerEntity)((LineNode)getContainer()).findAncestor(2);

        if (p == null)
            return null;

        return ((SectionStory)p.getOwner()).getSectionProps();
    }

    /**
     * Any extra spacing counts, including a justify gap or remainder, and such nodes never merge.
     */
    private boolean hasPositionOffset() throws Exception
    {
        return getExtraSpacing() != 0;
    }

    /**
     * True only when every bit of value is set. Masking with 0xFFFF keeps a negative short from
     * sign-extending, e.g. (short)0x8000 is tested as 32768.
     */
    protected final boolean hasFlag(short value)
    {
        return (flagBits & 0xFFFF & (value & 0xFFFF)) == (value & 0xFFFF);
    }

    protected final void setFlag(short flag, boolean value)
    {
        if (value)
            flagBits = (short)((flagBits & 0xFFFF) | (flag & 0xFFFF));
        else
            flagBits = (short)(~(flag & 0xFFFF) & (flagBits & 0xFFFF));
    }

    // Bits 7-9 of flagBits hold the empty, keep-together and style state.
    private int getFlagBits()
    {
        return readBitField(896, 7);
    }

    private void setFlagBits(int value)
    {
        writeBitField(896, 7, value);
    }

    /**
     * Field values are unsigned. An alignment of 5 is stored as 0xA000 and read back as (0xA000 &
     * 0xE000) >> 13 = 5.
     */
    protected final int readBitField(int mask, int shift)
    {
        return (flagBits & 0xFFFF & mask) >> shift;
    }

    /**
     * Bits outside the mask are dropped: writeBitField(896, 7, 9) stores only the low three bits
     * and reads back as 1.
     */
    protected final void writeBitField(int mask, int shift, int value)
    {
        flagBits = (short)((flagBits & 0xFFFF & ~mask) | ((value << shift) & mask));
    }

    /**
     * Most measurement methods dereference context without a null check. getAvailableWidth is the
     * one place that allows null.
     */
    private LayoutRunFormat context;
    private short levelValue;
    /**
     * Bit values 1 to 64 (bits 0-6) go through hasFlag and setFlag, bits 7-9 through getFlagBits,
     * and bits 13-15 hold the alignment.
     */
    private short flagBits;

    /**
     * Creates the extension on first need, so plain nodes carry no extension object.
     */
    protected final void ensureExtension()
    {
        if (!hasExtensionData())
            extension = new FieldNodeState(this);
    }

    public final boolean hasExtensionData()
    {
        return extension != null;
    }

    /**
     * Holds rarely used data: kind mask override, spacing, justify range, start/anchor/end links,
     * style, owner, alignment overflow and the enabled flag.
     */
    protected FieldNodeState extension;

    /**
     * Looks at the nearest span on each side through SpanCursor. Each mask bit enables one test,
     * and any match counts, e.g. mask 0x12 matches a neighbor that is a type-2 separator or has a
     * border.
     */
    final boolean hasNeighborOfKind(int mask) throws Exception
    {
        return matchesKind(SpanCursor.findPrevious((DocumentNode)getPrevSibling()), mask) ||
                matchesKind(SpanCursor.findNext((DocumentNode)getNextSibling()), mask);
    }

    private static boolean matchesKind(DocumentNode node, int flag) throws Exception
    {
        if (node == null)
            return false;

        return ((flag & 1) > 0 && node.getNodeKind() == 10754) ||
                ((flag & 2) > 0 && node.isSeparatorWithKind2()) ||
                ((flag & 4) > 0 && node.getNodeKind() == 25604) ||
                ((flag & 8) > 0 && node instanceof NoteReferenceEntity) ||
                ((flag & 0x10) > 0 && node.hasBorder());
    }

    final boolean hasMarkerBefore() throws Exception
    {
        return hasMarkerAfter() || hasMarkerAfterPrev();
    }

    /**
     * Walks backward from the previous sibling, skipping break-like nodes, and succeeds at the
     * first kind 9747. Any other node stops the search.
     */
    final boolean hasMarkerAfter() throws Exception
    {
        DocumentNode cur = SpanCursor.findPrevious((DocumentNode)getPrevSibling());

        while (cur != null)
        {
            if (cur.getNodeKind() == 9747)
                return true;
            else if (cur.isBreakLike())
                cur = SpanCursor.findPrevious((DocumentNode)cur.getPrevSibling());
            else
                break;
        }

        return false;
    }

    /**
     * Forward counterpart of hasMarkerAfter, starting at the next sibling.
     */
    final boolean hasMarkerAfterPrev() throws Exception
    {
        DocumentNode cur = SpanCursor.findNext((DocumentNode)getNextSibling());

        while (cur != null)
        {
            if (cur.getNodeKind() == 9747)
                return true;
            else if (cur.isBreakLike())
                cur = SpanCursor.findNext((DocumentNode)cur.getNextSibling());
            else
                break;
        }

        return false;
    }

    /**
     * True when the resolved font's charset is a symbol charset according to CharMapper.
     */
    final boolean isRevisionDisplayHidden()
    {
        return CharMapper.isSymbol(context.getResolvedFont().getCharset());
    }

    /**
     * Nodes whose resolved font has a symbol charset are never break-like. Kind 10769 counts only
     * when isSpecialField is false.
     */
    final boolean isBreakLike() throws Exception
    {
        if (isRevisionDisplayHidden())
            return false;

        switch (getNodeKind())
        {
            case 10754:
            case 10768:
            case 10770:
            case 10782:
            case 10783:
                return true;
            case 10769:
                return !isSpecialField();
        }

        return false;
    }

    final boolean isPlainText() throws Exception
    {
        return isFieldCode() && getKindMask() != 5121;
    }

    final boolean isFieldCode() throws Exception
    {
        return getNodeKind() == 25604 &&
                !getExtensionSpan().getFrame().isFrozen();
    }

    final boolean hasAdjacentMarker() throws Exception
    {
        return NodeKinds.isMarkerKind(getNodeKind()) || isFieldCode();
    }

    /**
     * Stops at the first FieldEntity in the start chain and reports whether its type is 70. Unlike
     * findFieldNode, it does not continue past a field of another type.
     */
    private boolean isSpecialField()
    {
        DocumentNode temp = getStart();

        while (temp != null)
        {
            FieldEntity field = NodeUtils.as(temp, FieldEntity.class);

            if (field != null)
                return field.getFieldType() == 70;
            else
                temp = temp.getStart();
        }

        return false;
    }

    /**
     * With insertions shown and moves shown, insert and move-to runs are marked. With insertions
     * shown and moves hidden, delete and move-from runs are marked. A delete run also counts when
     * balloon mode is 2 and insertions are hidden.
     */
    final boolean isRevisionBalloon()
    {
        RevisionStyler display = getStyleSheetRef().getRevisionSettings();

        boolean showInsertions = display.getShowInsertions() && display.getShowMoves();
        boolean showDeletions = display.getShowInsertions() && !display.getShowMoves();
        boolean deletionInBalloon = display.getShowInBalloons() == 2 && !display.getShowInsertions()
                && context.isDeleteRevision();

        boolean marked;

        if ((context.isDeleteRevision() || context.isMoveFromRevision()) && showDeletions)
            marked = true;
        else if (context.isInsertRevision() || context.isMoveToRevision())
            marked = showInsertions;
        else
            marked = false;

        return marked || deletionInBalloon;
    }

    /**
     * Callers must create the extension first. The current linked-list neighbors are copied only
     * while no explicit link exists, so an earlier explicit link is never overwritten.
     */
    private void updateExtensionLinks()
    {
        if (!hasExtension())
        {
            extension.setEnd((DocumentNode)getPrevious());
            extension.setAnchor2((DocumentNode)getNext());
        }
    }

    boolean isTextRun() throws Exception { return false; }

    /**
     * A node that a line cannot split: everything but text runs, which break between characters.
     */
    final boolean isAtomic() throws Exception
    {
        // Text runs are the one exception a line may break inside.
        return !isTextRun();
    }

    /**
     * Only text runs in a LineNode use the owning line box's shaper. Every other node gets the
     * default shaper.
     */
    final SequenceVisitor getTextShaper() throws Exception
    {
        if ((LineNode)getContainer() != null && isTextRun())
            return ((LineBoxNode)((LineNode)getContainer()).getOwner()).getTextShaper();

        return TextShaperBuilder.getDefaultShaper();
    }

    /**
     * Stores the owner without the null-to-parent redirect of the LayoutTreeNode setOwner
     * override.
     */
    private void superSetOwner(LayoutTreeNode owner)
    {
        super.setOwner(owner);
    }

    /**
     * Integer.MIN_VALUE means the width must be recomputed by getMeasuredWidth. The field is
     * protected so subclasses can invalidate it directly.
     */
    protected int cachedWidth = Integer.MIN_VALUE;
}

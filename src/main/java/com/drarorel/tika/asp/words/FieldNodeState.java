/*
 * Mutable state record for a document node. It holds related nodes (start, end, anchor, owner),
 * integer positions and sizes, a style, a width range and two flags, all read and written through
 * plain accessors with no checks across fields. Only the margin and the enabled flag start with
 * non-default values.
 */
package com.drarorel.tika.asp.words;

final class FieldNodeState {
    private DocumentNode start;
    private DocumentNode end;
    private DocumentNode anchor;
    private int index;
    private int count;
    private int margin;
    private DocumentNode owner;
    private ShapePlacementFormat style;
    private JustifyRange width;
    private int spacing;
    private boolean enabled;
    private int kindMask;

    public FieldNodeState(DocumentNode node) {
        // Integer.MIN_VALUE is the no-margin marker tested by hasMargin, so
        // setMargin(Integer.MIN_VALUE) clears the margin again.
        this.margin = Integer.MIN_VALUE;
        // The enabled flag starts from the node's keep-together flag. The node itself is not
        // stored, and start, end, anchor, owner, style and width stay null until set.
        this.enabled = node.isKeepTogetherFlag();
    }

    final DocumentNode getStart() {
        return start;
    }

    /**
     * Writes the same field that getStart reads; setAnchor2 likewise pairs with getAnchor.
     */
    final void setStart2(DocumentNode start) {
        this.start = start;
    }

    final DocumentNode getAnchor() {
        return this.anchor;
    }

    final void setAnchor2(DocumentNode anchor) {
        this.anchor = anchor;
    }

    final DocumentNode getEnd() {
        return end;
    }

    final void setEnd(DocumentNode end) {
        this.end = end;
    }

    final int getIndex() {
        return index;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    /**
     * The node kind mask set for this node; 0 (the default) means none is set and the node
     * kind's own mask applies.
     */
    final int getKindMask() {
        return kindMask;
    }

    final void setKindMask(int kindMask) {
        this.kindMask = kindMask;
    }

    final int getCount() {
        return count;
    }

    final void setCount(int count) {
        this.count = count;
    }

    final int getMargin() {
        return margin;
    }

    final void setMargin(int margin) {
        this.margin = margin;
    }

    final boolean hasMargin() {
        return this.margin != Integer.MIN_VALUE;
    }

    final DocumentNode getOwner() {
        return owner;
    }

    final void setOwner(DocumentNode owner) {
        this.owner = owner;
    }

    final ShapePlacementFormat getStyle() {
        return style;
    }

    final void setStyle(ShapePlacementFormat style) {
        this.style = style;
    }

    final JustifyRange getWidth() {
        return width;
    }

    final void setWidth(JustifyRange width) {
        this.width = width;
    }

    final int getSpacing() {
        return spacing;
    }

    final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

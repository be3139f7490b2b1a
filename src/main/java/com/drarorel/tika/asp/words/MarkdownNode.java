/*
 * A Markdown line token. It splits a line into leading space, marker, body, trailer and trailing
 * space, and it carries an enabled flag and a parent link that the container searches read.
 * Subclasses supply matches, accepts, type and kind. They shape parsing through isSpace,
 * isMarkerChar, getMaxMarkerWidth and allowsTrailer, which the parse helpers call in a fixed
 * order. The ancestor walks and the sibling search climb the parent chain, so they only see nodes
 * that are already attached to a container. The action value is read by
 * MarkdownContainerNode.accepts to decide whether a node is dropped after one offer or whether its
 * first answer stands.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Base class for all nodes
 */
abstract class MarkdownNode {

    // a node is created as enabled.
    private boolean enabled = true;
    /**
     * Set by MarkdownContainerNode.appendChild and cleared by removeChild; null for a detached
     * node.
     */
    private MarkdownContainerNode parent;
    /**
     * Parts start empty, so lengths and widths are zero until parse fills them.
     */
    private String leadingSpace = "";
    private String marker = "";
    private String body = "";
    private String trailer = "";
    private String trailingSpace = "";
    /**
     * Starts at 0. MarkdownContainerNode.accepts treats 1 and 2 specially.
     */
    private int action;

    abstract boolean matches(String line, int offset);

    abstract boolean accepts(MarkdownNode other);

    /**
     * Marks the node disabled. A node starts enabled, and open() sets it back.
     */
    final void close() {
        this.enabled = false;
    }

    final void open() {
        this.enabled = true;
    }

    /**
     * Does nothing for a node without a parent.
     */
    final void remove() {
        if (this.parent != null)
            this.parent.removeChild(this);
    }

    abstract byte getType();

    abstract int getKind();

    final MarkdownContainerNode getParent() {
        return this.parent;
    }

    final void setParent(MarkdownContainerNode parent) {
        this.parent = parent;
    }

    /**
     * Compares by identity, so only this exact instance counts as the first child. A node with no
     * parent is never a first child.
     */
    final boolean isFirstChild() {
        return (this.parent != null && this.parent.getChild(0) == this);
    }

    /**
     * Returns null for the first child. It also returns null with no parent, because getIndex()
     * gives -1 and so ix is -2.
     */
    final MarkdownNode getPreviousSibling() {
        int ix = this.getIndex() - 1;

        if (ix < 0)
            return null;

        return this.parent.getChild(ix);
    }

    /**
     * Needs a parent. Unlike the previous-sibling lookup, this reads parent.getCount() without a
     * null check.
     */
    final MarkdownNode getNextSibling() {
        int ix = this.getIndex() + 1;

        if (ix < this.parent.getCount())
            return this.parent.getChild(ix);

        return null;
    }

    /**
     * The search starts at the parent, so this node's own type is never matched.
     */
    final MarkdownContainerNode findFirstOfType(byte type) {
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            if (node.getType() == type)
                return node;

            // The cast gives access to the private parent field of the ancestor.
            node = ((MarkdownNode) node).parent;
        }

        return null;
    }

    // only ancestors of type 16 are considered, whatever type is passed
    final MarkdownContainerNode findEnabledOfType(byte type, boolean enabled) {
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            if (node.getType() == 16) {
                if (((MarkdownNode) node).enabled == enabled)
                    return node;
            }

            node = ((MarkdownNode) node).parent;
        }

        return null;
    }

    /**
     * Returns the nearest ancestor whose type is any of the given ones; with no types given, the
     * result is always null.
     */
    final MarkdownContainerNode findFirstOfAnyType(byte... types) {
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            if (node.isAnyType(types))
                return node;

            node = ((MarkdownNode) node).parent;
        }

        return null;
    }

    // only ancestors of type 16 are considered, whatever type is passed
    final MarkdownContainerNode findLastEnabledOfType(byte type, boolean enabled) {
        // Overwritten on every match while climbing, so the outermost matching ancestor is
        // returned.
        MarkdownContainerNode node;
        MarkdownContainerNode last = null;

        node = this.parent;

        while (node != null) {
            if (node.getType() == 16) {
                if (((MarkdownNode) node).enabled == enabled)
                    last = node;
            }

            node = ((MarkdownNode) node).parent;
        }

        return last;
    }

    // only ancestors of type 16 are considered, whatever type is passed
    final void enableAllOfType(byte type) {
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            if (node.getType() == 16)
                ((MarkdownNode) node).enabled = true;

            node = ((MarkdownNode) node).parent;
        }
    }

    // only ancestors of type 16 are considered, whatever type is passed
    final void disableLeadingOfType(byte type) {
        // The walk stops at the first ancestor that is not type 16. Only the unbroken run of such
        // ancestors next to this node is disabled.
        MarkdownContainerNode node = this.parent;

        while (node != null && node.getType() == 16) {
            ((MarkdownNode) node).enabled = false;
            node = ((MarkdownNode) node).parent;
        }
    }

    // only ancestors of type 16 are considered, whatever type is passed
    final void toggleAllOfType(byte type) {
        // Each type 16 ancestor flips its own state, so enabled and disabled ancestors swap.
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            if (node.getType() == 16)
                node.toggle();

            node = ((MarkdownNode) node).parent;
        }
    }

    /**
     * This looks up through the ancestors, not down through the children.
     */
    final boolean hasMarkerChild() {
        return (this.findFirstOfType((byte) 16) != null);
    }

    /**
     * Looks up through the ancestors for type 22 or 23.
     */
    final boolean hasBreakChild() {
        return (this.findFirstOfAnyType((byte) 22, (byte) 23) != null);
    }

    final int getAction() {
        return this.action;
    }

    final void setAction(int action) {
        this.action = action;
    }

    /**
     * Returns true if this node is enabled, false otherwise.
     */
    final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Changes only the stored text; the other parts are not parsed again.
     */
    final void setLeadingSpace(final String leadingSpace) {
        this.leadingSpace = leadingSpace;
    }

    final String getLeadingSpace() {
        return this.leadingSpace;
    }

    final String getMarker() {
        return this.marker;
    }

    final String getTrailer() {
        return this.trailer;
    }

    final String getBody() {
        return this.body;
    }

    /**
     * Widths are column widths from MarkdownUtils, not character counts.
     */
    final int getMarkerWidth() {
        return MarkdownUtils.computeColumnWidth(this.marker);
    }

    final int getLeadingSpaceWidth() {
        return MarkdownUtils.computeColumnWidth(this.leadingSpace);
    }

    /**
     * Only the text before the first break is measured. A body with no break gives its character
     * count instead.
     */
    final int getBodyWidth() {
        // The break index comes from StringUtil2.indexOfBreak, with -1 meaning no break.
        int ix = StringUtil2.indexOfBreak(this.body);

        if (ix == -1)
            return this.body.length();

        return MarkdownUtils.computeColumnWidth(this.body.substring(0, ix));
    }

    /**
     * Counts characters, not columns, across all five parts.
     */
    int getLength() {
        // Example: leading "  ", marker "#" and body "ab" with no trailer give 2 + 1 + 2 = 5.
        return (this.leadingSpace.length() + this.marker.length()
                + this.body.length() + this.trailer.length()
                + this.trailingSpace.length());
    }

    /**
     * Returns the body text of this node.
     */
    String getText() {
        // Containers override this to join their children's text.
        return this.body;
    }

    /**
     * Returns the column width of this node's leading space.
     */
    int getLeadingWidth() {
        // Gives the same value as getLeadingSpaceWidth, but subclasses can override it.
        return MarkdownUtils.computeColumnWidth(this.leadingSpace);
    }

    /**
     * Returns the maximum width of this marker. If there is no logical maximum
     * width, Integer.MAX_VALUE is returned. By default this returns
     * Integer.MAX_VALUE
     */
    protected int getMaxMarkerWidth() {
        return Integer.MAX_VALUE;
    }

    /**
     * Boolean flag: specifies whether or not this token allows a trailer.
     * By default, trailers are not allowed.
     */
    protected boolean allowsTrailer() {
        return false;
    }

    /**
     * Order matters. Trailing space is cut first so the trailer scan starts just before it, and
     * the body takes what lies between. Example with no marker and no trailer: "  ab  " at offset
     * 0 gives leading "  " and body "ab  ". The trailing space is folded back into the body.
     */
    protected final boolean parse(final String line, final int offset) {
        if (line == null)
            return false;

        // start pos
        int pos = offset;

        /**
         * Parse leading space
         */
        this.leadingSpace = this.parseLeadingSpace(line, pos);

        // Moves past the leading space so the marker scan starts right after it.
        pos += this.leadingSpace.length();

        /**
         * Parse marker
         */
        this.marker = this.parseMarker(line, pos);

        pos += this.marker.length();

        // Fixed start shared by the trailing-space, trailer and body scans.
        final int bodyStart = pos;

        /**
         * Parse trailing space
         */
        this.trailingSpace = this.parseTrailingSpace(line, bodyStart);

        // index into line
        pos = (line.length() - 1) - this.trailingSpace.length();

        /**
         * Parse trailer (if allowed)
         */
        this.trailer = this.allowsTrailer() ? this.parseTrailer(line, bodyStart, pos)
                        : "";

        // Trace for "ab##  " with '#' as marker character and trailers allowed: the trailing space
        // is "  ", pos is 5 - 2 = 3, and the trailer is "##". pos becomes 3 - 2 = 1, and the body
        // is "ab".
        pos = pos - this.trailer.length();

        /**
         * Without a trailer, trailing space is dropped and the body runs to
         * the end of the line.
         */
        if (!StringUtil2.isNotEmpty(this.trailer)) {
            this.trailingSpace = "";
            // Reset to the last index, so the body also takes back any marker run that was not
            // accepted as a trailer.
            pos = line.length() - 1;
        }

        /**
         * Parse body
         */
        this.body = this.parseBody(line, bodyStart, pos);

        // True for every non-null line, even when all five parts come out empty.
        return true;
    }

    /**
     * Consumes spaces and tabs as isSpace defines them. An offset at or past the end gives "".
     */
    protected String parseLeadingSpace(final String line, final int offset) {
        int pos = offset;

        while (pos < line.length() && this.isSpace(line.charAt(pos)))
            pos++;

        final int length = pos - offset;

        if (length > 0)
            return line.substring(offset, offset + length);

        return "";
    }

    /**
     * Returns the trailing space (if any) in the specified {@code line} at pos
     */
    protected String parseTrailingSpace(final String line, final int offset) {
        // Nothing can be trailing space once the body starts at or past the end.
        if (offset >= line.length())
            return "";

        int pos = line.length() - 1;

        // Never scans below offset, so leading space and marker are not taken twice.
        while (pos >= offset && this.isSpace(line.charAt(pos)))
            pos--;

        // Example: "ab  " with offset 0 leaves pos at 1, so the length is 3 - 1 = 2, and the
        // result is "  ".
        final int length = (line.length() - 1) - pos;

        if (length > 0)
            return line.substring(pos + 1, (pos + 1) + length);

        return "";
    }

    protected String parseMarker(final String line, final int offset) {
        // The base isMarkerChar is always false, so only subclasses produce a marker. colWidth
        // sums MarkdownUtils.getCharWidth over the run.
        int pos = offset;
        int colWidth = 0;

        // prevent buffer overruns and limit width to this token's maxWidth
        while (pos < line.length() && this.isMarkerChar(line.charAt(pos))) {
            colWidth += MarkdownUtils.getCharWidth(line.charAt(pos));
            pos++;

            // The marker ends once its width reaches the max, even if more marker characters
            // follow.
            if (colWidth == this.getMaxMarkerWidth())
                break;
        }

        int length = pos - offset;

        // A run of characters with zero total width yields no marker.
        if (colWidth > 0)
            return line.substring(offset, offset + length);

        return "";
    }

    protected String parseTrailer(final String line, final int offset,
            final int pos0) {
        int pos = pos0;

        // The run of marker characters must be preceded by a word character to count. For example,
        // a body "ab##" gives the trailer "##", while a body that is only "##" gives none.
        while (pos >= offset && this.isMarkerChar(line.charAt(pos)))
            pos--;

        // A scan that ran below index 0 gives no trailer. So does a run whose preceding character
        // is not a word character.
        if (pos < 0 || !StringUtil2.isWordChar(line.charAt(pos)))
            return "";

        // Counts from just after the stopping character to pos0 inclusive.
        final int length = pos0 - pos;

        if (length > 0)
            return line.substring(pos + 1, (pos + 1) + length);

        return "";
    }

    /**
     * pos is inclusive, so pos == offset gives one character and pos < offset gives "".
     */
    protected String parseBody(final String line, final int offset,
            final int pos) {
        // Example: offset 2 and pos 4 give length 3, the characters at 2, 3 and 4.
        final int length = (pos - offset) + 1;

        if (length > 0)
            return line.substring(offset, offset + length);

        return "";
    }

    /**
     * Only space and tab count; any other whitespace is taken as body text.
     */
    protected boolean isSpace(char c) {
        return (c == ' ' || c == '\t');
    }

    /**
     * Subclasses override this to define their marker characters; the trailer scan uses the same
     * test.
     */
    protected boolean isMarkerChar(char c) {
        return false;
    }

    /**
     * Parts become null, not empty strings.
     */
    protected final void clearParts() {
        // Unlike the initial empty strings, the parts are now null, so getLength and the width
        // getters need parse to run again first.
        this.leadingSpace = null;
        this.marker = null;
        this.body = null;
        this.trailer = null;
        this.trailingSpace = null;
    }

    /**
     * Toggles the enabled state of this node.
     */
    protected final void toggle() {
        this.enabled = !this.enabled;
    }

    /**
     * Returns false when no types are given.
     */
    final boolean isAnyType(byte... types) {
        // Compares getType against each entry; for example, a type 22 node matches (22, 23).
        for (final byte type : types) {
            if (this.getType() == type)
                return true;
        }

        return false;
    }

    /**
     * Finds the nearest enabled node of any of the given {@code types},
     * searching the nodes left of this one and then up through the ancestors.
     */
    final MarkdownNode findEnabledSibling(boolean enabled, byte... types) {
        // In this node's parent, only the children left of it are checked. In each higher
        // ancestor, every child is checked, and the ancestors themselves are never tested.
        MarkdownContainerNode node = this.parent;

        while (node != null) {
            // loop over only the children to the "left" of ourselves
            // this avoids matching against siblings to the right
            int ix = (node == this.parent) ? this.getIndex() - 1
                    : node.getCount() - 1;

            while (ix >= 0) {
                MarkdownNode child = node.getChild(ix);

                if (child.isAnyType(types)) {
                    // Only an enabled child of a listed type is returned.
                    if (child.enabled)
                        return child;
                }

                ix--;
            }

            node = ((MarkdownNode) node).parent;
        }

        return null;
    }

    /**
     * Returns the index of this node in its parent's children array.
     */
    protected final int getIndex() {
        // Linear scan by identity. Returns -1 with no parent or when this node is not among the
        // parent's children.
        if (this.parent != null) {
            for (int i = 0; i < this.parent.getCount(); i++) {
                if (this.parent.getChild(i) == this)
                    return i;
            }
        }

        return -1;
    }

    /**
     * Writes getText(), so a subclass can change the output by overriding it.
     */
    void writeTo(MarkdownWordWriter writer) throws Exception {
        writer.getBuilder().write(this.getText());
    }

}

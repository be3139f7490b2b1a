/*
 * Keeps the open div and blockquote elements in step with each paragraph's group id as paragraphs,
 * tables, cells and sections are visited. syncGroups finds the target group in the registry and
 * builds its parent chain. It then closes the open wrappers past the shared prefix and opens the
 * rest through the package writer's tree builder and node exporter. groupStack is shared state:
 * visitTableStart pushes a fresh chain and visitTableEnd closes and pops it, so these calls must
 * pair. close drains every level at the end.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Opens div or blockquote wrappers for the chain of nested paragraph groups (HTML div blocks kept
 * for round trips, see BlockRegistry) a paragraph belongs to. The stack holds one group per open
 * table above the base group, so table-end closes only that table's wrappers.
 */
final class BlockStructureWriter {
    /** Paragraph attribute holding the id of the paragraph's group (w:divId); 0 = none. */
    private static final int PARAGRAPH_DIV_ID = 1590;
    /** Row attribute holding the id of the row's group (w:divId of trPr). */
    private static final int ROW_DIV_ID = 5015;

    private PackageWriter writer;
    /**
     * May be null; syncGroups then treats every id as unregistered and closes the open wrappers.
     */
    private BlockRegistry registry;
    private ObjectStack<GroupChain> groupStack;
    /**
     * Passed on to BorderStyleUtils.applyCollection when a wrapper's style is built.
     */
    private boolean preserveAwAttributes;

    BlockStructureWriter(PackageWriter writer, BlockRegistry registry, boolean preserveAwAttributes) {
        this.writer = writer;
        this.registry = registry;
        this.groupStack = new ObjectStack<GroupChain>();
        // popGroup never removes this base group, so currentGroup always has a value.
        this.groupStack.push(new GroupChain());
        this.preserveAwAttributes = preserveAwAttributes;
    }

    final void visitParagraph(Paragraph paragraph) throws Exception {
        // Anything other than an Integer, including null, is treated as id 0, which closes every
        // wrapper of the current level.
        Object id = paragraph.getParagraphProperties().getValueOrDefault(PARAGRAPH_DIV_ID);
        syncGroups(id instanceof Integer ? ((Integer) id).intValue() : 0);
    }

    final void visitParagraphEnd(Paragraph paragraph) {
        // Wrappers of the current level therefore end with the section's last paragraph.
        if (paragraph.isEndOfSection()) {
            closeAllOpen();
        }
    }

    final void visitTableStart(Table table) throws Exception {
        // The table joins its first row's group before its own group is pushed, so that wrapper
        // encloses the whole table.
        Row firstRow = table.getFirstRow();
        if (firstRow != null) {
            // getOwn reads only the row's own value, and only when the key is present; otherwise
            // the id is treated as 0.
            Object id = firstRow.getRowProperties().containsKey(ROW_DIV_ID) ? firstRow.getRowProperties().getOwn(ROW_DIV_ID) : null;
            syncGroups(id instanceof Integer ? ((Integer) id).intValue() : 0);
        }
        // Wrappers opened for the table's cells go onto this new chain, not the outer one.
        this.groupStack.push(new GroupChain());
    }

    final void visitTableEnd(Table table) {
        // The table's own wrappers close before its chain is dropped. The outer chain, holding any
        // group opened for the first row, stays open.
        closeAllOpen();
        popGroup();
    }

    /** A cell's content starts: wrappers opened by an earlier cell do not reach into it. */
    final void onSectionEnd() {
        closeAllOpen();
    }

    /** A cell ends: the wrappers opened inside it close before its td. */
    final void leaveCell() {
        closeAllOpen();
    }

    final void close() {
        // Closes the current chain's wrappers, then pops it, repeating until only the base chain
        // remains; that chain is closed but never popped.
        while (true) {
            closeAllOpen();
            if (this.groupStack.size() <= 1) {
                break;
            }
            popGroup();
        }
    }

    private void popGroup() {
        // An extra visitTableEnd therefore leaves the base chain in place.
        if (this.groupStack.size() > 1) {
            this.groupStack.pop();
        }
    }

    private void syncGroups(int groupId) throws Exception {
        // If the innermost open group already has this id, nothing is opened or closed.
        if (isCurrentGroup(groupId)) {
            return;
        }
        // Id 0 means no group and is not looked up.
        WebDivision target = (this.registry != null && groupId != 0) ? this.registry.findById(groupId) : null;
        if (target != null) {
            GroupChain chain = buildChain(target);
            // Only wrappers past the shared prefix are closed, and only the new tail is opened.
            // With [A,B,C] open and target [A,B,D], the prefix is 2, so C closes and D opens.
            int commonPrefixLength = currentGroup().commonPrefixLength(chain);
            closeGroups(currentGroup().getCount() - commonPrefixLength);
            for (int index = commonPrefixLength; index < chain.getCount(); index++) {
                WebDivision node = chain.getNode(index);
                // A group already open in an outer table's chain is not opened again.
                if (!isInGroups(node)) {
                    writeNode(node);
                }
            }
            return;
        }
        // An id with no registered group closes every wrapper in the current chain.
        closeAllOpen();
    }

    private boolean isInGroups(WebDivision node) {
        // Every level is searched, the current chain included, with ArrayList.contains on each
        // chain.
        for (GroupChain next : this.groupStack) {
            if (next.containsNode(node)) {
                return true;
            }
        }
        return false;
    }

    private void writeNode(WebDivision node) throws Exception {
        // A group with no properties is tracked but writes no element. closeNode checks the same
        // condition, so tags stay balanced.
        currentGroup().addNode(node);
        if (hasFormat(node)) {
            openNode(node);
        }
    }

    // Builds the chain from the outermost parent down to the given group.
    private GroupChain buildChain(WebDivision node) {
        GroupChain chain = new GroupChain();
        // The walk prepends each parent, so the outermost ends up first.
        chain.insertFirst(node);
        // 0 or less ends the chain. A missing parent or a repeat also stops the walk, so cycles end.
        while (node.getParentId() > 0) {
            // The registry is not null here, because a chain is only built after a registry lookup
            // found the target.
            node = this.registry.findById(node.getParentId());
            if (node == null || chain.containsNode(node)) {
                break;
            }
            chain.insertFirst(node);
        }
        return chain;
    }

    private boolean isCurrentGroup(int groupId) {
        if (currentGroup().getCount() == 0) {
            return false;
        }
        // Only the innermost group is compared. With [A,B] open and a paragraph in A, this is
        // false; the prefix logic then finds a prefix of 1, closes B and opens nothing.
        return currentGroup().peekNode().getId() == groupId;
    }

    private static boolean hasFormat(WebDivision node) {
        return node.getAttributes().getCount() > 0;
    }

    private void closeGroups(int count) {
        for (int i = 0; i < count; i++) {
            // Groups close innermost first, the reverse of the order they were opened.
            closeNode(currentGroup().popNode());
        }
    }

    /** The element of a group: 0 (plain) and 2 (bodyDiv) a div, 1 (blockQuote) a blockquote. */
    private static String elementName(WebDivision node) {
        // Any height other than 0, 1 or 2 yields null, so openNode and closeNode write nothing for
        // that group.
        switch (node.getHeight()) {
            case 0:
            case 2:
                return "div";
            case 1:
                return "blockquote";
            default:
                return null;
        }
    }

    private void openNode(WebDivision node) throws Exception {
        // Other kinds write no element and no style, and closeNode uses the same mapping.
        String name = elementName(node);
        if (name == null) {
            return;
        }
        this.writer.getTreeBuilder().openElement(name, 0);
        this.writer.getNodeExporter().writeStyle(buildStyle(node, this.preserveAwAttributes));
    }

    private void closeNode(WebDivision node) {
        String name;
        // The name is computed only when the group has attributes, which matches writeNode's rule
        // for opening an element.
        if (hasFormat(node) && (name = elementName(node)) != null) {
            this.writer.getTreeBuilder().endElement(name);
        }
    }

    private static StyleBlock buildStyle(WebDivision node, boolean preserveAwAttributes) throws Exception {
        // Borders come from a ParagraphFormat view of the group's attributes, and margins are then
        // added from the same collection.
        ParagraphFormat format = new ParagraphFormat(node.getAttributes(), null);
        StyleBlock style = new StyleBlock();
        BorderStyleUtils.applyCollection(style, format.getBorders(), false, false, preserveAwAttributes);
        applyMargins(node.getAttributes(), style);
        return style;
    }

    // The div margins (marLeft 1592, marRight 1593, marTop 1594, marBottom 1595) are in twips;
    // divide by 20 for points. For example, 240 twips become a 12 pt margin.
    private static void applyMargins(ParagraphAttrCollection attrs, StyleBlock style) {
        style.setLength("margin-top", attrs.getFontSizeHint() / 20.0d, 4);
        style.setLength("margin-bottom", attrs.getFontSizeAltHint() / 20.0d, 4);
        style.setLength("margin-right", attrs.getTabCountAltHint() / 20.0d, 4);
        style.setLength("margin-left", attrs.getTabCountHint() / 20.0d, 4);
    }

    private void closeAllOpen() {
        // Only the current level closes; the chains of outer tables stay open.
        closeGroups(currentGroup().getCount());
    }

    private GroupChain currentGroup() {
        return this.groupStack.peek();
    }

    /**
     * Ordered chain of groups with the outermost first. The last one is the innermost and is used
     * as the stack top.
     */
    private static final class GroupChain implements Iterable<WebDivision> {
        private final ArrayList<WebDivision> nodes = new ArrayList<WebDivision>();

        final void addNode(WebDivision node) {
            this.nodes.add(node);
        }

        final WebDivision popNode() {
            // closeGroups never asks for more pops than getCount, so the chain is not empty here.
            return this.nodes.remove(this.nodes.size() - 1);
        }

        final WebDivision peekNode() {
            // Returns null for an empty chain, though isCurrentGroup checks the count before
            // calling it.
            return this.nodes.isEmpty() ? null : this.nodes.get(this.nodes.size() - 1);
        }

        final void insertFirst(WebDivision node) {
            this.nodes.add(0, node);
        }

        final boolean containsNode(WebDivision node) {
            return this.nodes.contains(node);
        }

        /** Compares by id, not identity. [1,2,3] against [1,2,5] gives 2. */
        final int commonPrefixLength(GroupChain other) {
            // Chains of different length are compared only up to the shorter one, so [1,2] against
            // [1,2,3] gives 2.
            int min = Math.min(this.nodes.size(), other.nodes.size());
            for (int i = 0; i < min; i++) {
                if (getNode(i).getId() != other.getNode(i).getId()) {
                    return i;
                }
            }
            return min;
        }

        final WebDivision getNode(int i) {
            return this.nodes.get(i);
        }

        final int getCount() {
            return this.nodes.size();
        }

        @Override
        public java.util.Iterator<WebDivision> iterator() {
            return this.nodes.iterator();
        }
    }
}

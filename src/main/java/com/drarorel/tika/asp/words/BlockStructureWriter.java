package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Opens div or blockquote wrappers for the chain of nested groups a paragraph belongs to. The
 * stack holds one group per open table above the base group, so table-end closes only that table's
 * wrappers.
 */
final class BlockStructureWriter {
    private ExportSession writer;
    private BlockRegistry providers;
    private ObjectStack<NodeGroup2> groupStack;
    private boolean useBorderStyle;

    BlockStructureWriter(ExportSession session, BlockRegistry nodeRegistry, boolean useBorderStyle) {
        this.writer = session;
        this.providers = nodeRegistry;
        this.groupStack = new ObjectStack<>();
        // popGroup never removes this base group, so currentGroup always has a value.
        this.groupStack.push(new NodeGroup2());
        this.useBorderStyle = useBorderStyle;
    }

    final void writeParagraph(Paragraph paragraph) throws Exception {
        // The value from getWidowControlLines is used as the group id.
        syncGroups(paragraph.getParagraphProperties().getWidowControlLines());
    }

    final void endSectionIfEnd(Paragraph paragraph) {
        if (paragraph.isEndOfSection()) {
            closeAllOpen();
        }
    }

    final void startTable(Table table) throws Exception {
        // The table joins its first row's group before its own group is pushed, so that wrapper
        // encloses the whole table.
        if (table.getFirstRow() != null) {
            syncGroups(table.getFirstRow().getRowAttrs().getCellParagraphAttrs().getWidowControlLines());
        }
        this.groupStack.push(new NodeGroup2());
    }

    final void endTable(Table table) {
        int size = this.groupStack.size();
        int count = currentGroup().getCount();
        closeAllOpen();
        popGroup();
    }

    final void finishRow() {
        closeAllOpen();
    }

    final void finishCell() {
        closeAllOpen();
    }

    final void close() {
        int size = this.groupStack.size();
        int count = currentGroup().getCount();
        for (int i = 0; i < this.groupStack.size(); i++) {
            closeAllOpen();
            popGroup();
        }
    }

    private void popGroup() {
        if (this.groupStack.size() > 1) {
            this.groupStack.pop();
        }
    }

    private void syncGroups(int groupId) throws Exception {
        // If the innermost open node already has this id, nothing is opened or closed.
        if (isCurrentGroup(groupId)) {
            return;
        }
        TableCell4 target = this.providers.findById(groupId);
        if (target != null) {
            NodeGroup2 buildChain = buildChain(target);
            buildChain.getCount();
            // Only wrappers past the shared prefix are closed, and only the new tail is opened.
            // With [A,B,C] open and target [A,B,D], the prefix is 2, so C closes and D opens.
            int commonPrefixLength = currentGroup().commonPrefixLength(buildChain);
            currentGroup().getCount();
            closeGroups(currentGroup().getCount() - commonPrefixLength);
            for (int index = commonPrefixLength; index < buildChain.getCount(); index++) {
                TableCell4 node = buildChain.getNode(index);
                // A node already open in an outer table's group is not opened again.
                if (!isInGroups(node)) {
                    writeNode(node);
                }
            }
            return;
        }
        // An id with no registered node closes every wrapper in the current group.
        closeAllOpen();
    }

    private boolean isInGroups(TableCell4 node) {
        for (NodeGroup2 next : this.groupStack) {
            if (next.containsNode(node)) {
                return true;
            }
        }
        return false;
    }

    private void writeNode(TableCell4 node) throws Exception {
        // A node with no properties is tracked but writes no element. closeNode checks the same
        // condition, so tags stay balanced.
        currentGroup().addNode(node);
        if (hasFormat(node)) {
            openNode(node);
        }
    }

    // Builds the chain from the outermost parent down to the given node.
    private NodeGroup2 buildChain(TableCell4 node) {
        NodeGroup2 chainShapes = new NodeGroup2();
        chainShapes.insertFirst(node);
        // getBorderWidth holds the parent id, and 0 or less ends the chain. A missing parent or a
        // repeat also stops the walk, so cycles end.
        while (node.getBorderWidth() > 0) {
            node = this.providers.findById(node.getBorderWidth());
            if (node == null || chainShapes.containsNode(node)) {
                break;
            }
            chainShapes.insertFirst(node);
        }
        return chainShapes;
    }

    private boolean isCurrentGroup(int groupId) {
        if (currentGroup().getCount() == 0) {
            return false;
        }
        if (currentGroup().peekNode().getId() == groupId) {
            return true;
        }
        return false;
    }

    private static boolean hasFormat(TableCell4 node) {
        return node.getProperties().getCount() > 0;
    }

    private void closeGroups(int count) {
        int current = currentGroup().getCount();
        for (int i = 0; i < count; i++) {
            // Nodes close innermost first, the reverse of the order they were opened.
            closeNode(currentGroup().popNode());
        }
    }

    private void openNode(TableCell4 node) throws Exception {
        // 0 and 2 open a div and 1 a blockquote. Other values write no element and no style, and
        // closeNode uses the same mapping.
        switch (node.getPaddingTop()) {
            case 0:
            case 2:
                this.writer.getHtmlWriter().openElement("div", 0);
                break;
            case 1:
                this.writer.getHtmlWriter().openElement("blockquote", 0);
                break;
            default:
                return;
        }
        OutputSpanAttributes style = buildParagraphFormat(node, this.useBorderStyle);
        this.writer.getStyleWriter().writeStyle(style);
    }

    private void closeNode(TableCell4 node) {
        if (hasFormat(node)) {
            switch (node.getPaddingTop()) {
                case 0:
                case 2:
                    this.writer.getHtmlWriter().endElement("div");
                    return;
                case 1:
                    this.writer.getHtmlWriter().endElement("blockquote");
                    return;
                default:
                    return;
            }
        }
    }

    private static OutputSpanAttributes buildParagraphFormat(TableCell4 node, boolean useBorderStyle) throws Exception {
        ParagraphFormat format = new ParagraphFormat(node.getProperties(), null);
        OutputSpanAttributes style = new OutputSpanAttributes();
        BorderRenderer.renderCollection(style, format.getBorders(), false, false, useBorderStyle);
        applyMargins(node, style);
        return style;
    }

    // Values are in twips; divide by 20 for points.
    private static void applyMargins(TableCell4 node, OutputSpanAttributes style) {
        int spaceBefore = node.getProperties().getSpaceBefore();
        // For example, 240 twips become a 12 pt margin.
        style.addScaled("margin-top", spaceBefore / 20.0d, 4);
        int spaceAfter = node.getProperties().getSpaceAfter();
        style.addScaled("margin-bottom", spaceAfter / 20.0d, 4);
        int rightIndent = node.getProperties().getAlignment();
        style.addScaled("margin-right", rightIndent / 20.0d, 4);
        int leftIndent = node.getProperties().getLeftIndent();
        style.addScaled("margin-left", leftIndent / 20.0d, 4);
    }

    private void closeAllOpen() {
        closeGroups(currentGroup().getCount());
    }

    private NodeGroup2 currentGroup() {
        return this.groupStack.peek();
    }
}

/*
 * Finds, for an offset, the layout node a break applies to and an integer break kind, and stores
 * both in fields that the getters read after resolve. Type-32 nodes are looked up as BorderBox
 * through a NodeResolver that is created on first use and then reused. Other nodes are handled as
 * Container and may be walked back to an earlier sibling.
 */
package tika.words;

final class BreakResolver {

    private NodeResolver resolver;
    private int breakKind;
    private LayoutNode2 resultNode;

    final LayoutNode2 getResultNode() {
        return this.resultNode;
    }

    final int getBreakKind() {
        return this.breakKind;
    }

    final void resolve(LayoutNode2 node, int offset, boolean z) throws Exception {
        if (node.getNodeType() == 32) {
            resolveDocument((BorderBox) node, offset, z);
        } else {
            resolveText((Container) node, offset, z);
        }
    }

    private void resolveDocument(BorderBox node, int offset, boolean z) throws Exception {
        if (this.resolver == null) {
            this.resolver = new NodeResolver();
        }
        this.resultNode = this.resolver.findNode(node, offset);
        // Breakability is tested on the box passed in. If it is breakable, the offset is rebased
        // to the found node, so 50 in a node starting at 40 gives 10.
        if (!node.isBreakable()) {
            this.breakKind = 0;
        } else {
            this.breakKind = NodeUtils.getBorderBreakKind((BorderBox) this.resultNode, offset - this.resultNode.getStart(), z);
        }
    }

    private void resolveText(Container targetNode, int offset, boolean z) throws Exception {
        this.resultNode = targetNode;
        FlaggedValue resolveNode = NodeUtils.getLimit(targetNode);
        // A flagged limit yields kind 9, with the target node as the result.
        if (resolveNode.isFlag()) {
            this.breakKind = 9;
            return;
        }
        int v = resolveNode.getValue();

        // The offset is clamped to the limit, so an offset of 120 with a limit of 100 resolves at
        // 100.
        int offset1 = Math.min(offset, v);
        Container node = targetNode;
        if (targetNode.getLayoutOptions().isContinuous()) {
            node = targetNode;
            while (node.getStart() > offset1 && !node.isFirst()) {
                node = (Container) node.getPrevious();
            }
            this.resultNode = node;
        }
        this.breakKind = NodeUtils.getContainerBreakKind(node, offset1 - this.resultNode.getStart(), z);
        // Kind 1 becomes 3 when the walk moved back to an earlier container.
        if (this.resultNode != targetNode && this.breakKind == 1) {
            this.breakKind = 3;
        }
        if (!targetNode.getLayoutOptions().isContinuous() && this.breakKind == 5) {
            // For kind 5 outside continuous layout, the owner's cells are visited from its head,
            // following getPrevNode up to the first end cell. Each word with a non-empty font
            // cache gets the value of its first matching item applied.
            TableCellNode cellNode = (TableCellNode) ((ElementHolder) targetNode.getOwner()).getHead();
            while (cellNode != null) {
                if (cellNode.isEnd()) {
                    break;
                }
                WordNode wordNode = cellNode.getFirstWord();
                while (wordNode != null) {
                    SpanEditor spanEditor = wordNode.getFontCache(false);
                    if (spanEditor != null && spanEditor.getItems().getCount() > 0) {
                        int index = spanEditor.findFirstMatch();
                        spanEditor.applyValue(spanEditor.getItems().getAt(index).getItemValue());
                    }
                    wordNode = (WordNode) wordNode.getNextSibling();
                }
                cellNode = (TableCellNode) cellNode.getPrevNode();
            }
        }
    }
}

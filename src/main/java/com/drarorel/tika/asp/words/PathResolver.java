/*
 * Lays out a paragraph node and the sibling nodes after it until the requested text offset has
 * been passed, and returns the first node that was laid out. findNode hands the work to scanChain.
 * scanChain sets singleMode, and attachNode reads it to choose between two layout engines, which
 * are created on first use and reused on later calls. attachNode lays out one node and returns the
 * node after it. The scan ends early when the context rejects a node, when layout fails, or when
 * the last span has a flagged kind.
 */
package com.drarorel.tika.asp.words;

// Resolves node positions by walking the span chain.
final class PathResolver {
    /**
     * Chooses ParagraphLineLayout when true and LineSpacer when false; it keeps its old value when
     * the style sheet is in neither flow nor page mode.
     */
    private boolean singleMode;
    private ParagraphLineLayout listCache;
    private LineSpacer mapCache;

    /// findNode 方法说明:通过在此段内重新排版文本,以让计算出所求node。
    ///
    /// @param paraNode 包含所求node的段node
    /// @param targetOffset 所求node在文本中的起始位置
    /// @return 所求node
    final LineNode findNode(LineNode paraNode, int targetOffset)
            throws Exception {
        Object[] args = {paraNode, targetOffset};
        LineNode result = scanChain(paraNode, targetOffset);
        Object[] resultArgs = {paraNode, result};
        return result;
    }

    /// scanChain 方法说明:从段node开始依次重新排版后续node,直到越过所求位置或遇到结束条件
    ///
    /// @param paraNode 含文本的段落node
    /// @param pos 所求点在此段段的相对位置
    /// @return 第一个重新排版的node
    private LineNode scanChain(LineNode paraNode, int pos)
            throws Exception {
        if (paraNode != null)
            paraNode.reflow();

        // Flow mode uses paragraph layout for context type 16 or for nodes that are not
        // single-line; page mode uses it only for type 16.
        if (paraNode.getStyleSheetRef().isFlowMode()) {
            singleMode
                    = paraNode.getLayoutContext().getType() == 16
                            || (!NodeUtils.isSingleLine(paraNode));
        } else if (paraNode.getStyleSheetRef().isPageMode()) {
            singleMode = paraNode.getLayoutContext().getType() == 16;
        }

        int count = 0;
        LineNode last = null;
        LineNode first = null;

        // The page gives the story offset where its laid-out text ends
        int threshold = java.lang.Integer.MAX_VALUE;

        // The threshold is only taken when the paragraph already has a line count and its section
        // reports a positive text end.
        if (paraNode.getLineCount() != java.lang.Integer.MIN_VALUE) {
            if (paraNode.hasStory() == true) {
                ParagraphEntity p = paraNode.asSection();
                if (p != null && p.getTextEnd() > 0) {
                    threshold = p.getTextEnd();
                }
            }
        }

        LineNode it = paraNode;
        // The count stays 0 until a node's start plus line count is greater than pos. Each later
        // node adds one, so the loop stops after that node and two more.
        while (it != null && count <= 2) {
            if (paraNode.getStyleSheetRef().getCallback() != null && (it != paraNode)) {
                if (!paraNode.getLayoutContext().accepts(it)) {
                    Object[] args = {it, it.getDescription()};
                    return first;
                }
            }

            it.setLayoutContext(paraNode.getLayoutContext());

            // The threshold drops to -1 once a node starts past the text end. For example, with a
            // text end of 100, a node starting at 120 sets it to -1.
            if (threshold <= 0) {
                // 尚未排版的node需重新排版
                if (it.getLineCount() == java.lang.Integer.MIN_VALUE) {
                    last = attachNode(it);
                    if (last == null)
                        return first;
                    if (last.getStart() > threshold)
                        threshold = -1;
                }
                // 已排版的node直接接在上一node之后
                else {
                    // This is not reflowed; it is placed directly after the previous node's end.
                    it.setStart(last.getEnd());
                    it.setLaidOut(true);
                    last = it;
                }
            } else {
                last = attachNode(it);
                if (last == null)
                    return first;
                if (last.getStart() > threshold)
                    threshold = -1;
            }

            if (count <= 0) {
                first = last; // 记录开始node
            }

            if (count > 0
                    || (last.getStart() + last.getLineCount() > pos))
                count += 1;

            // 遇到特定类型的结尾节点时退出
            if (NodeKinds.isFlaggedKind(last.findLastSpan(true, true).getNodeKind()))
                break;

            it = (LineNode) last.getNextSibling();
        }

        return first;
    }

    /// attachNode 方法说明:重新排版node,并返回排版后的下一个node
    ///
    /// @param node 行结尾的node
    /// @return 排版后的下一个node;排版失败时为null
    private LineNode attachNode(LineNode node) throws Exception {
        if (node.isComplete())
            return node;

        // 记录排版前的结束位置
        int prevPos = 0;
        // An unset start or line count keeps prevPos at MIN_VALUE, so the end comparison below
        // counts as a change.
        if (node.getStart() == java.lang.Integer.MIN_VALUE ||
                node.getLineCount() == java.lang.Integer.MIN_VALUE)
            prevPos = java.lang.Integer.MIN_VALUE;
        else
            prevPos = node.getEnd();

        SpanEntity lastEntity = null;
        // The next container's first child is captured before layout so it can be compared with
        // the child found afterwards.
        lastEntity = (SpanEntity) ((ContainerNode) node.getNext()).getFirstChild();

        // 按模式选择排版器
        if (singleMode) {
            if (listCache == null)
                listCache = new ParagraphLineLayout();
            listCache.layoutParagraph(node);
        } else {
            if (mapCache == null)
                mapCache = new LineSpacer();
            mapCache.layoutLine(node, java.lang.Integer.MIN_VALUE);
        }

        // 排版失败时退出
        if (!node.reflow())
            return null;

        LineNode next = (LineNode) node.getNext();
        boolean switchEntity = false;

        // 位置或实体发生变化时视为切换
        if (node.getEnd() == prevPos) {
            SpanEntity e1 = (SpanEntity) next.getFirstChild();
            SpanEntity e2 = lastEntity;

            if (e1 != e2) {
                switchEntity = true;
            }
        } else {
            switchEntity = true;
        }

        // 更新下一node的光标状态
        if (switchEntity) {
            DocumentPart cursor;
            // The first part attached to the next node in its layout context is the one that gets
            // notified.
            cursor = next.getLayoutContext().findFirstAttached(next);

            // Only a laid-out (active) part is told: process(3) drops its drawing, marks it for a
            // new layout (inactive) and passes the change on to its container.
            if (cursor != null && cursor.isActive())
                cursor.process(3);
        }

        return next;
    }
}

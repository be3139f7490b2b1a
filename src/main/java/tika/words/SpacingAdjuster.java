/*
 * Spreads spare line width over the expandable runs of a justified line. adjustSpacing checks the
 * paragraph, findBoundaries picks the run range by walking back from the last run, collectRuns
 * gathers runs and counts positions, and distributeSpacing widens each taken run and repositions
 * the spans from the first one. The paragraph's isContainer result selects reverse order and
 * right-edge placement. combine, for BinaryOp, returns the angle of (x, y) in degrees.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;
import gti.cn.tika.words.ref.Ref;
import gti.cn.tika.words.ref.RefInt;

import java.util.LinkedList;

class SpacingAdjuster implements BinaryOp {
    @Override
    public double combine(double x, double y) {
        return CollectionUtil.toDegrees(Math.atan2(y, x));
    }

    static void adjustSpacing(BorderBox paragraph, int space) throws Exception {
        paragraph.isFlagged();

        if (!canExpand(paragraph.findSpan(true, true)) && !paragraph.isFullyJustified())
            return;

        Ref<Span> leftNode = new Ref<Span>(null);
        Ref<Span> rightNode = new Ref<Span>(null);
        findBoundaries(paragraph, leftNode, rightNode);
        if (leftNode.get() == null || rightNode.get() == null)
            return;

        RefInt totalCount = new RefInt(0);
        RunList list = collectRuns(leftNode.get(),
                rightNode.get(), paragraph.isFullyJustified(),
                totalCount);

        if (totalCount.get() == 0)
            return;

        // Share the space evenly among the collected positions.
        space /= totalCount.get();

        // Integer division drops the remainder: 100 spread over 7 positions gives 14 each, leaving
        // 2 unspread.
        distributeSpacing(list, space, paragraph.isContainer());
    }

    /**
     * Ignores hidden, styled and first-in-line runs. leftNode is the first run met after any
     * trailing type 10754 runs, and rightNode is the earliest skippable run met; a type 12803 run
     * clears both, so only runs before the earliest such run count.
     */
    private static void findBoundaries(BorderBox paragraph, Ref<Span> leftNode, Ref<Span> rightNode) throws Exception {
        leftNode.set(null);
        rightNode.set(null);

        for (Span node = paragraph.getLastRun(); node != null; node = node.getPreviousSibling()) {
            if (!node.isVisibleText() || node.getStyleSource() != null)
                continue;

            if (node.isFirstInLine())
                continue;

            if (leftNode.get() == null && node.getTypeCode() == 10754)
                continue;

            if (node.getTypeCode() == 12803) {
                leftNode.set(null);
                rightNode.set(null);
                continue;
            }

            if (leftNode.get() == null)
                leftNode.set(node);

            if (ParagraphLayout2.isSkippable(node))
                rightNode.set(node);
        }
    }

    /**
     * Adds each expandable run's length to the count. The last non-expandable run since the
     * previous expandable one is also queued and adds 1 when it is a TextRun2 and the new run
     * passes isWordStart or isSpecialGlyph. endNode is handled after the loop.
     */
    private static RunList collectRuns(Span leftNode, Span rightNode, boolean justifyRight, RefInt count) throws Exception {
        count.set(0);

        BorderBox paragraph = (BorderBox) leftNode.getContainer();
        Span startNode, endNode;
        // For a container paragraph, the walk starts from rightNode and the stack returns runs in
        // reverse of the walk order.
        boolean forward = paragraph.isContainer();
        if (forward) {
            startNode = rightNode;
            endNode = leftNode;
        }
        else {
            startNode = leftNode;
            endNode = rightNode;
        }

        RunList runList = new RunList(forward);
        Span previous = null;

        for (Span node = startNode; node != endNode;
             node = forward ? node.getRightNeighbor() : node.getLeftNeighbor()) {
            if (node.getTypeCode() == 0 || node.getStyleSource() != null)
                continue;

            if (isExpandable(node)) {
                count.set(count.get() + node.getLength());
                if (previous != null &&
                        (previous instanceof TextRun2) && (isWordStart(node) || isSpecialGlyph(node))) {
                    isExpandable(previous);
                    runList.add(previous);
                    count.set(count.get() + 1);
                }
                runList.add(node);
                previous = null;
            }
            else {
                previous = node;
            }
        }

        // When endNode passes isWordStart, it adds its length less one (2 for length 3) and is
        // queued only when longer than 1; the pending TextRun2 is skipped when right-justifying a
        // length-1 endNode.
        if (isWordStart(endNode)) {
            count.set(count.get() + endNode.getLength() - 1);

            if (justifyRight && endNode.getLength() == 1)
                ;
            else {
                if (previous != null && (previous instanceof TextRun2)) {
                    runList.add(previous);
                    count.set(count.get() + 1);
                }
            }

            if (endNode.getLength() > 1)
                runList.add(endNode);
        }

        return runList;
    }

    private static boolean isExpandable(Span node_) throws Exception {
        if (node_.isSuppressed())
            return false;

        if (node_.getTypeCode() == 10754 ||
                isSpecialGlyph(node_) ||
                isWordStart(node_))
            return true;

        return false;
    }

    private static boolean isWordStart(Span node_) throws Exception {
        return node_.getSettings().isEastAsianBalanced() && node_.isDeleted() &&
                !PunctuationTables.isHangul(node_.getText().charAt(0));
    }

    private static boolean isSpecialGlyph(Span node_) throws Exception {
        return node_.getTypeCode() == 10782 &&
                node_.getSettings().isEastAsianBalanced();
    }

    /**
     * Rejects paragraph kinds, types 21537, 21515 and 21639, cell kinds under a StoryPartBase,
     * and, when DoNotExpandShiftReturn is set, 21514 and, outside compat mode, 21857 to 21860; in
     * compat mode those four and 21779 are always rejected.
     */
    private static boolean canExpand(Span node_) throws Exception {
        if (CharKindTable.isParagraphKind(node_.getTypeCode()))
            return false;

        if (node_.getTypeCode() == 21537 ||
                node_.getTypeCode() == 21515 ||
                node_.getTypeCode() == 21639)
            return false;

        if (CharKindTable.isCellKind(node_.getTypeCode()) &&
                (node_.getParentNode() instanceof StoryPartBase))
            return false;

        if (node_.getTypeCode() == 21514) {
            TableRow para = node_.getParagraph();
            if (para.getSettings().getDoNotExpandShiftReturn())
                return false;
        }

        TableRow para2;
        if (!node_.getSettings().isCompatMode()) {
            para2 = node_.getParagraph();
            if (para2.getSettings().getDoNotExpandShiftReturn()) {
                if (node_.getTypeCode() == 21858 ||
                        node_.getTypeCode() == 21857 ||
                        node_.getTypeCode() == 21860 ||
                        node_.getTypeCode() == 21859)
                    return false;
            }
        }

        if (node_.getSettings().isCompatMode()) {
            if ((node_.getTypeCode() == 21858 ||
                    node_.getTypeCode() == 21857 ||
                    node_.getTypeCode() == 21860 ||
                    node_.getTypeCode() == 21859 ||
                    node_.getTypeCode() == 21779)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses a stack or a FIFO queue, fixed at construction; the unused field stays null.
     */
    static final class RunList {

        RunList(boolean useStack_) {
            _useStack = useStack_;

            if (_useStack)
                _stack = new ObjectStack<>();
            else
                _queue = new LinkedList<>();
        }

        final void add(Span node_) {
            if (_useStack)
                _stack.push(node_);
            else
                _queue.addLast(node_);
        }

        final Span take() {
            if (_useStack)
                return _stack.pop();
            else
                return _queue.removeFirst();
        }

        final int getCount() {
            if (_useStack)
                return _stack.size();
            else
                return _queue.size();
        }

        private boolean _useStack;
        private ObjectStack<Span> _stack;
        private LinkedList<Span> _queue;
    }

    /**
     * Walks previous siblings from the first taken run; a node matching the current run gets
     * space, as extra spacing if expandable or through SpanAdjust otherwise, and the next run is
     * taken. When right-justified, each node ends where the previously visited one starts;
     * otherwise each node starts at the previously visited node's end position.
     */
    private static void distributeSpacing(RunList list, int space, boolean justifyRight) throws Exception {
        Span run = list.take();
        Span node;
        int right = justifyRight ? run.getRight() : run.getLeft();
        for (node = run; node != null; node = node.getPreviousSibling()) {
            if (node == run) {
                if (isExpandable(node))
                    node.setExtraSpacing(node.getExtraSpacing() + space);
                else
                    SpanAdjust.addSpacing(node, space);

                // Runs must come in the order the walk meets them; once the list is empty, only
                // repositioning continues.
                run = list.getCount() == 0 ? null : list.take();
            }

            if (justifyRight) {
                node.setLeft(right - node.getWidth());
                right = node.getLeft();
            } else {
                node.setLeft(right);
                right = FieldCodes.getEndPosition(node);
            }
        }
    }
}

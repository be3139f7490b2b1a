/*
 * Scans document nodes from the cursor's start up to an end position, collecting nodes with
 * computed widths into a LevelCollector, and returns that collector only if a fit test passes.
 * findItems rewinds the cursor and lets collectItems walk forward to endPos. collectItems looks up
 * each adjacent pair of node kinds in PairFormatTable to get a level and a width. findItems then
 * weighs the spare width and KinsokuChecker answers to accept or reject the result.
 * isBreakSuppressed, driven by the document's break setting, changes both the pair lookup and the
 * fit test.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ItemFinder {
    /**
     * findItems rewinds and walks this instance's own SpanCursor, built from source.
     */
    ItemFinder(SpanCursor source) throws Exception {
        cursor = new SpanCursor(source);
    }

    /**
     * rem is the width left after the collected weights. With sym 100 and total weight 70, rem is
     * 30. If the end node's char width is 80, nodeWidth is 40, so the result fits when the checker
     * allows a break after the cursor and break rules are not suppressed. When rem is zero or
     * negative, special kinds fail only if the checker refuses a line end at the cursor and either
     * sym exceeds nodeWidth or strict is set.
     */
    final LevelCollector findItems(NodePosition endPos, int sym,
    		boolean strict,
        KinsokuChecker ready, boolean atom) throws Exception {
        cursor.seekToStart();

        LevelCollector collector = ItemFinder.collectItems(cursor, endPos, atom);
        boolean fits = true;
        int kind = BreakClassUtils.getNodeKind(endPos.getNode());
        int rem = sym - collector.getTotalWeight();
        int nodeWidth = endPos.getNode().getContext().getCharWidth() / 2;
        SpanCursor transaction = new SpanCursor(cursor);

        // After collectItems the cursor rests where the walk stopped, so transaction is the
        // position one step before it, used by the atomic and char-type checks.
        transaction.movePrevious();

        if (rem > 0)
            fits = ready.canBreakFollowing(cursor) &&
                rem < nodeWidth &&
                !isBreakSuppressed(endPos.getNode());
        else if (!BreakClassUtils.isSpecialKind(kind))
        {
            // An atomic node at the cursor that may start a line rejects. Otherwise, such a node
            // one step back accepts. Strict mode rejects unless kind is 25, and then it needs the
            // previous node to be the end node or to share its char type. Non-strict mode accepts.
            if (cursor.getCurrentNode().isAtomic() && ready.canStartLine(cursor))
                fits = false;
            else if (transaction.getCurrentNode().isAtomic() && ready.canStartLine(transaction))
                fits = true;
            else if (strict && kind != 25)
                fits = false;
            else
                fits = strict ? transaction.getCurrentNode() == endPos.getNode() ||
                    transaction.getCurrentNode().getCharType() ==
                    endPos.getNode().getCharType() :
                    true;
        }
        else
            fits = !ready.canEndLine(cursor) &&
                (sym > nodeWidth || strict) ? false
                    : (fits ? true : true);

        return fits ? collector : null;
    }

    /**
     * len1 holds the previous node kind, starting at 29, and pairInt the current kind. Each (len1,
     * pairInt) pair yields a SizeCalculator whose count picks the collector level and whose size
     * gives the width.
     */
    private static LevelCollector collectItems(SpanCursor walker,
        NodePosition endPos, boolean atom) throws Exception {
        LevelCollector collector2 = new LevelCollector();
        DocumentNode node = walker.getCurrentNode();
        int len1 = 29;
        boolean reaching_reference_end = false;

        while (true) {
            // 30 marks the end of the scanned range
            int pairInt = reaching_reference_end ? 30 :
            	BreakClassUtils.getNodeKind(walker.getCurrentNode());
            // Set when the walker sits exactly on endPos, meaning the same node and index; the
            // next pass then uses kind 30, charges that last pair and breaks.
            reaching_reference_end = walker.getCurrentNode() == endPos.getNode() &&
                walker.getIndex() == endPos.getIndex();

            SizeCalculator st = SizeCalculator.fromEntry(PairFormatTable.findEntry(len1, pairInt,
                atom && !isBreakSuppressed(walker.getCurrentNode())));
            // Ordinary pairs are charged to node, the node visited before the current one, or the
            // first node on the first pass; the closing pair is charged to the current node.
            DocumentNode card = (pairInt == 30 ? walker.getCurrentNode() : node);

            // When break rules are suppressed, only pairs that PairFormatTable.containsPair
            // recognises keep a calculator; any other pair adds nothing.
            if (isBreakSuppressed(card) &&
                !PairFormatTable.containsPair(len1, pairInt))
                st = null;

            if (st != null) {
                int width = 1;

                // For previous kind 24 the width is the right edge minus a quarter char width per
                // character, using integer division: right 500, char width 40 and length 5 give
                // 500 - 10 * 5 = 450.
                if (len1 == 24)
                    width = card.getRight() -
                        card.getContext().getCharWidth() / 4 *
                        card.getLength();
                else
                    width = st.computeSize(card.getContext().getCharWidth());

                if (ItemFinder.fitsWidth(card, width))
                    collector2.add3(card, st.getCount(), width);
            }

            if (pairInt == 30)
                break;

            if (!reaching_reference_end)
            {
                // Inside the end node the walker steps with moveNext so it can reach endPos's
                // index; any other node is skipped whole by seeking to its next sibling.
                if (walker.getCurrentNode() == endPos.getNode())
                    walker.moveNext();
                else
                {
                    node = walker.getCurrentNode();
                    walker.seekForwardFrom((DocumentNode)walker.getCurrentNode().getNextSibling());
                }
            }

            len1 = pairInt;
        }

        return collector2;
    }

    /**
     * A zero or negative width never counts. Kinds 10754 and 10782 count for any positive width.
     * Kind 9217 counts only if the TextEntity needs no wrap space and either its adjustment
     * exceeds the width or its last character passes isSameFont. Every other kind does not count.
     */
    private static boolean fitsWidth(DocumentNode node, int sym)
        throws Exception {
        boolean rem = true;

        if (sym <= 0)
            rem = false;
        else
        {
            switch (node.getNodeKind())
            {
                case 10754:
                case 10782:
                	return rem;
                case 9217:
                {
                	TextEntity tr = NodeUtils.cast(node, TextEntity.class);

                    if (!tr.needsWrapSpace() && (tr.getAdjustment() > sym ||
                        ItemFinder.endsWithFontChar(tr)))
                        break;

                    rem = false;
                    break;
                }
                default:
                    rem = false;
                    break;
            }
        }

        return rem;
    }

    /**
     * Only the final character of the run's text is tested.
     */
    private static boolean endsWithFontChar(TextEntity run)
        throws Exception {
        if (run.isSameFont(run.getText().charAt(run.getText().length() - 1)))
            return true;
        return false;
    }

    /**
     * The East Asian line break rules are off for the node's document: the break setting is not
     * enabled, or is neither 1 nor 2 (see DocumentLayoutProperties.getBreakSetting).
     */
    private static boolean isBreakSuppressed(DocumentNode node) {
        DocumentLayoutProperties settings = node.getSettings();
        return !(settings.isBreakSettingEnabled()
            && (settings.getBreakSetting() == 1 || settings.getBreakSetting() == 2));
    }

    private SpanCursor cursor;
}

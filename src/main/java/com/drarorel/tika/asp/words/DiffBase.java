/*
 * Replays the differences between the texts of sourceA and sourceB through abstract hooks that a
 * subclass implements. generateDiff builds edits in one of two ways: from word tokens, where both
 * texts are tokenized, their id sequences diffed, neighbouring edits merged and then converted to
 * character offsets, or from characters, optionally lowercased, then merged. It walks the edits in
 * order: the equal stretch before each edit goes through verifyRun, the edit through applyEdit,
 * and any tail of A through verifyRun. Only the hooks advance posA and posB. Sync checks throw
 * IllegalStateException when the positions disagree with the edit coordinates, and offset carries
 * the growth of A from inserts.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Computes the differences between the texts of two sources and replays them
 * as equal, deleted and inserted runs.
 */
abstract class DiffBase
{
    /**
     * Replay position in A's text; DiffBase never assigns it directly, so the hooks must advance
     * it through setPosA for the sync checks to pass.
     */
    private int posA;
    /**
     * Replay position in B's text, read as the next character to emit; it is likewise advanced
     * only by the hooks through setPosB.
     */
    private int posB;
    /**
     * Net length added to A by inserts so far. Edit coordinates refer to the unchanged A, so
     * offset + edit.startA is the current position in A.
     */
    private int offset;

    private ComparisonTextIndex sourceA;
    private ComparisonTextIndex sourceB;
    private CompareContext options;

    /**
     * Set by diffTokens and null before it; toCharEdit and the token merge read them, so both work
     * only after tokenizing.
     */
    private WordTokenizer tokensA;
    private WordTokenizer tokensB;

    protected DiffBase(ComparisonTextIndex sourceA, ComparisonTextIndex sourceB, CompareContext options)
    {
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.options = options;
    }

    /**
     * Called for each special character inside inserted text; the returned span is added to
     * offset, and the hooks together must move posA by the total span.
     */
    protected abstract int insertSpecialChar(char ch) throws Exception;

    /**
     * Called for each special character inside deleted text, after the plain stretch before it has
     * been flushed through deleteRun.
     */
    protected abstract void deleteSpecialChar(char ch);

    private void optimize(ArrayList<DiffEdit> edits) throws Exception
    {
        int count = edits.size();

        TextEscaper.checkName("{Optimizer}");
        TextEscaper.enter();

        mergePass(edits);

        TextEscaper.exit();
        int mergedCount = edits.size();
        TextEscaper.checkName(MessageFormatter.format("{{Optimizer result: {0}->{1}}}", count, mergedCount));
    }

    private ArrayList<DiffEdit> diffCharacters() throws Exception
    {
        // Lowercasing both texts when case changes are ignored keeps case-only differences out of
        // the edits; verifyRun applies the same rule when comparing equal runs.
        String textA = options.options.getIgnoreCaseChanges() ? sourceA.getText().toLowerCase() : sourceA.getText();
        String textB = options.options.getIgnoreCaseChanges() ? sourceB.getText().toLowerCase() : sourceB.getText();
        DiffEdit[] diffs = NodeUtils.diffStrings(textA, textB);
        ArrayList<DiffEdit> edits = new ArrayList<DiffEdit>(diffs.length);
        for (DiffEdit e : diffs)
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(edits, e);
        }

        optimize(edits);
        return edits;
    }

    private ArrayList<DiffEdit> diffTokens() throws Exception
    {
        // One map is handed to both tokenizers, and the id sequences taken from them are what
        // diffSequences compares.
        HashMap<String, Integer> tokenIndex = new HashMap<String, Integer>();
        tokensA = new WordTokenizer(sourceA.getText(), tokenIndex, options);
        tokensB = new WordTokenizer(sourceB.getText(), tokenIndex, options);

        int[] sequenceA = new int[tokensA.getCount()];
        int[] sequenceB = new int[tokensB.getCount()];

        for (int i = 0; i < tokensA.getCount(); i++)
        {
            sequenceA[i] = tokensA.getEntry(i).id;
        }

        for (int i = 0; i < tokensB.getCount(); i++)
        {
            sequenceB[i] = tokensB.getEntry(i).id;
        }

        boolean isTracing = TextEscaper.tracing;

        DiffEdit[] diffs = NodeUtils.diffSequences(sequenceA, sequenceB);
        ArrayList<DiffEdit> rectangles = new ArrayList<DiffEdit>(diffs.length);
        for (DiffEdit rectangle2 : diffs)
        {
            rectangles.add(rectangle2);
        }

        // Merging runs on token edits before conversion; tryMergeTokens converts each pair to
        // characters on its own to measure it.
        optimize(rectangles);

        ArrayList<DiffEdit> results = new ArrayList<DiffEdit>();
        for (DiffEdit edit : rectangles)
        {
            // Each token edit becomes a character edit, so generateDiff always works in character
            // offsets.
            com.drarorel.tika.asp.words.internal.NodeUtils.add(results, toCharEdit(edit));
        }

        return results;
    }

    protected final void generateDiff() throws Exception
    {
        ArrayList<DiffEdit> edits = new ArrayList<DiffEdit>();

        // Identical texts yield no edits, and the whole of A is then replayed as one equal run.
        if (!MessageFormatter.areEqual(sourceA.getText(), sourceB.getText()))
        {
            edits = options.options.getGranularity() == 1 ? diffTokens() : diffCharacters();
        }

        for (DiffEdit e : edits)
        {
            // Edits must come in ascending startA order. The gap is the equal text between posA
            // and the edit's current start: offset 3, startA 5 and posA 6 give a gap of 2,
            // replayed before the edit.
            int gap = offset + e.startA - posA;

            if (gap > 0)
            {
                verifyRun(gap);
            }

            applyEdit(e);
        }

        // Whatever follows the last edit is equal text, and the same length is read from B at
        // posB.
        if (sourceA.getText().length() - posA > 0)
        {
            verifyRun(sourceA.getText().length() - posA);
        }
    }

    protected final void commit() throws Exception
    {
        sourceA.update();
    }

    protected abstract void insertRun(int length) throws Exception;

    protected abstract int measureSpan(int length) throws Exception;

    protected abstract void deleteRun(int length) throws Exception;

    protected abstract void insertSpecialMarker(char ch) throws Exception;

    private void verifyRun(int length) throws Exception
    {
        String nca = TextEscaper.escapeText(sourceA.getText().substring(posA, posA + length));
        String ncb = TextEscaper.escapeText(sourceB.getText().substring(posB, posB + length));

        TextEscaper.checkName(MessageFormatter.format("=(A:{0} B:{1} L:{2}) '{3}', '{4}'",
            posA, posB, length, nca, ncb));

        // A mismatch means the replay positions no longer line up with the edit coordinates, so
        // replay stops with an exception instead of emitting text.
        if (!MessageFormatter.areEqual(options.options.getIgnoreCaseChanges() ? nca.toLowerCase() : nca,
            options.options.getIgnoreCaseChanges() ? ncb.toLowerCase() : ncb))
        {
            throw new IllegalStateException("NC sync failed.");
        }

        // The equal run itself is emitted from B's text through insertRun and insertSpecialMarker.
        emitInsertRun(length);
    }

    private void applyEdit(DiffEdit edit) throws Exception
    {
        if (edit.lengthA > 0)
        {
            // Deletions use A coordinates shifted by offset, and posA must already stand there.
            // Deletes do not reduce offset; instead deleteRun and deleteSpecialChar must move posA
            // past exactly lengthA characters.
            int start = offset + edit.startA;


            if (posA != start)
            {
                throw new IllegalStateException("DEL sync failed.");
            }

            String del = sourceA.getText().substring(start, start + edit.lengthA);

            TextEscaper.checkName(MessageFormatter.format("-(A:{0}|{3} L:{1}) '{2}'",
                start, edit.lengthA,
                TextEscaper.escapeText(del), edit.startA
                ));

            emitDeleteRun(edit.lengthA);

            if (posA != start + edit.lengthA)
            {
                throw new IllegalStateException("DEL sync failed.");
            }
        }

        if (edit.lengthB > 0)
        {
            // Inserted text goes right after any deleted part, and B must be at the edit's own
            // startB.
            int start = offset + edit.startA + edit.lengthA;
            int srcB = edit.startB;

            if ((posA != start) || (posB != srcB))
            {
                throw new IllegalStateException("INS sync failed.");
            }

            String ins = sourceB.getText().substring(srcB, srcB + edit.lengthB);

            TextEscaper.checkName(MessageFormatter.format("+(A:{0}|{4} B:{1}|{5} L:{2}) '{3}'",
                start, srcB, edit.lengthB,
                TextEscaper.escapeText(ins), edit.startA, edit.startB
                ));

            // The hooks report how much A grew, which can differ from lengthB. If measureSpan(2)
            // returns 2 for an insert of two plain characters, offset grows by 2 and posA must end
            // at start + 2.
            int specialInsertCount = insertRunCost(edit.lengthB);
            offset += specialInsertCount;

            if ((posA != start + specialInsertCount) || (posB != srcB + edit.lengthB))
            {
                throw new IllegalStateException("INS sync failed.");
            }
        }
    }

    private void emitInsertRun(int length) throws Exception
    {
        int contiguousChars = 0;

        while (length > 0)
        {
            // Reading at posB + contiguousChars relies on insertRun having moved posB to the first
            // unflushed character, and on insertSpecialMarker having stepped past the special one.
            char ch = this.sourceB.getText().charAt(posB + contiguousChars);

            if (NodeUtils.isSpecialChar(ch))
            {
                insertRun(contiguousChars);
                contiguousChars = 0;
                insertSpecialMarker(ch);
            }
            else
            {
                contiguousChars++;
            }

            length--;
        }

        // Flushes the last plain stretch; it may be zero characters long, and insertRun is called
        // anyway.
        insertRun(contiguousChars);
    }

    private int insertRunCost(int length) throws Exception
    {
        int contiguousChars = 0;
        int totalSpan = 0;

        while (length > 0)
        {
            char[] chars = new char[1];
            chars[0] = this.sourceB.getText().charAt(posB + contiguousChars);

            if (NodeUtils.isSpecialChar(chars[0]))
            {
                // Unlike the equal and delete replays, this skips measureSpan for empty stretches,
                // so no zero-length call is made.
                if (contiguousChars > 0)
                {
                    totalSpan += measureSpan(contiguousChars);
                }

                totalSpan += insertSpecialChar(chars[0]);
                contiguousChars = 0;
            }
            else
            {
                contiguousChars++;
            }

            length--;
        }

        if (contiguousChars > 0)
        {
            totalSpan += measureSpan(contiguousChars);
        }

        return totalSpan;
    }

    private void emitDeleteRun(int length) throws Exception
    {
        int contiguousChars = 0;

        while (length > 0)
        {
            // Same flushing scheme as emitInsertRun, but over A's text at posA, so deleteRun must
            // advance posA by each count.
            char ch = sourceA.getText().charAt(posA + contiguousChars);

            if (NodeUtils.isSpecialChar(ch))
            {
                deleteRun(contiguousChars);
                contiguousChars = 0;
                deleteSpecialChar(ch);
            }
            else
            {
                contiguousChars++;
            }

            length--;
        }

        deleteRun(contiguousChars);
    }

    private void mergePass(ArrayList<DiffEdit> edits) throws Exception
    {
        int i = 0;

        while (i < edits.size() - 1)
        {
            // After a successful merge i stays put, so the merged edit is tried against its new
            // right neighbour: [E0, E1, E2] becomes [M, E2], and M is then tried with E2.
            if (!tryMerge(edits, i))
            {
                i++;
            }
        }
    }

    private DiffEdit toCharEdit(DiffEdit tokenEdit)
    {
        DiffEdit result = new DiffEdit();
        // A start index at or past the token count maps to the end of the last token, with length
        // 0 on that side, as for an insertion after the final token.
        IndexEntry tokenA = (tokenEdit.startA >= tokensA.getCount()) ? null : tokensA.getEntry(tokenEdit.startA);
        IndexEntry tokenB = (tokenEdit.startB >= tokensB.getCount()) ? null : tokensB.getEntry(tokenEdit.startB);

        result.startA = tokenA == null ? tokenLength(tokensA) : tokenA.offset;
        result.startB = tokenB == null ? tokenLength(tokensB) : tokenB.offset;

        if (tokenA != null)
        {
            // Character lengths sum the word lengths of the covered tokens. With tokens "ab" at 0
            // and "cd" at 4, a token edit at index 1 of length 1 becomes startA 4, lengthA 2.
            for (int i = 0; i < tokenEdit.lengthA; i++)
            {
                IndexEntry token = tokensA.getEntry(tokenEdit.startA + i);
                result.lengthA += token.word.length();
            }
        }

        if (tokenB != null)
        {
            for (int i = 0; i < tokenEdit.lengthB; i++)
            {
                IndexEntry token = tokensB.getEntry(tokenEdit.startB + i);
                result.lengthB += token.word.length();
            }
        }

        return result;
    }

    /**
     * End offset of the last token, or 0 when there are none; "cd" at offset 4 gives 6.
     */
    private static int tokenLength(WordTokenizer tokenizer)
    {
        if (tokenizer.getCount() == 0)
        {
            return 0;
        }

        IndexEntry last = tokenizer.getEntry(tokenizer.getCount() - 1);
        return last.offset + last.word.length();
    }

    /**
     * Granularity 1 merges by tokens; anything else merges by characters.
     */
    private boolean tryMerge(ArrayList<DiffEdit> edits, int i) throws Exception
    {
        DiffEdit left = edits.get(i);
        DiffEdit right = edits.get(i + 1);

        if (options.options.getGranularity() != 1)
        {
            return tryMergeChars(edits, i, left, right);
        }
        else
        {
            return tryMergeTokens(edits, i, left, right);
        }
    }

    private boolean tryMergeChars(ArrayList<DiffEdit> edits, int i, DiffEdit left, DiffEdit right)
    {
        // A merge needs a gap of at most two characters, with the gap and the left edit's deleted
        // and inserted texts free of special characters.
        int leftEnd = left.startA + left.lengthA;
        int gapLength = right.startA - leftEnd;

        String leftCommon = sourceA.getText().substring(leftEnd, leftEnd + gapLength);
        String delA = sourceA.getText().substring(left.startA, left.startA + left.lengthA);
        String insB = sourceB.getText().substring(left.startB, left.startB + left.lengthB);

        if ((gapLength > 2) ||
            !isSimpleText(leftCommon) ||
            !isSimpleText(insB) ||
            !isSimpleText(delA))
        {
            return false;
        }

        // The gap is added to both sides because equal text is the same in A and B. Left startA 3
        // lengthA 1 and right startA 6 lengthA 2 give a gap of 2 and a merged lengthA of 5.
        left.lengthA += gapLength + right.lengthA;
        left.lengthB += gapLength + right.lengthB;
        // The left edit is changed in place, the pair is removed, and the left edit is put back at
        // i.
        edits.remove(i);
        edits.remove(i);
        edits.add(i, left);
        return true;
    }

    private boolean tryMergeTokens(ArrayList<DiffEdit> edits, int i, DiffEdit left, DiffEdit right) throws Exception
    {
        DiffEdit leftChars = toCharEdit(left);
        DiffEdit rightChars = toCharEdit(right);
        // Gap and texts are measured in characters, while the merge below adjusts the token edits.
        int gapLength = rightChars.startA - (leftChars.startA + leftChars.lengthA);

        String leftCommon = sourceA.getText().substring(leftChars.startA + leftChars.lengthA, leftChars.startA + leftChars.lengthA + gapLength);
        String delA = sourceA.getText().substring(leftChars.startA, leftChars.startA + leftChars.lengthA);
        String insB = sourceB.getText().substring(leftChars.startB, leftChars.startB + leftChars.lengthB);
        String delC = sourceA.getText().substring(rightChars.startA, rightChars.startA + rightChars.lengthA);
        String insD = sourceB.getText().substring(rightChars.startB, rightChars.startB + rightChars.lengthB);

        int a = delA.length();
        int b = insB.length();
        int c = delC.length();
        int d = insD.length();
        int e = leftCommon.length();
        TextEscaper.checkName(MessageFormatter.format("-'{0}'{{L:{1}}}", TextEscaper.escapeText(delA), a));
        TextEscaper.checkName(MessageFormatter.format("+'{0}'{{L:{1}}}", TextEscaper.escapeText(insB), b));
        TextEscaper.checkName(MessageFormatter.format("='{0}'{{L:{1}}}", TextEscaper.escapeText(leftCommon), e));

        TextEscaper.checkName(MessageFormatter.format("-'{0}'{{L:{1}}}", TextEscaper.escapeText(delC), c));
        TextEscaper.checkName(MessageFormatter.format("+'{0}'{{L:{1}}}", TextEscaper.escapeText(insD), d));

        // Deletions of 3 and 5 and insertions of 4 and 4 give 16, so a simple gap of 2 merges (16
        // <= 16) and a gap of 3 does not (24 > 16); an empty gap always merges.
        int tokTotal = (a + c) + (b + d);

        // Merge when the common gap is at most an eighth of the changed text.
        if (isSimpleText(leftCommon) && ((e <= 0) || ((e << 3) <= tokTotal)))
        {
            TextEscaper.checkName(MessageFormatter.format("Y (-:{0}; +:{1}; T:{2})", a + c, b + d, tokTotal));
            TextEscaper.checkName("");

            // Lengths grow by the gap counted in tokens, since left and right are still token
            // edits.
            int tokenGap = right.startA - (left.startA + left.lengthA);
            left.lengthA += tokenGap + right.lengthA;
            left.lengthB += tokenGap + right.lengthB;
            edits.remove(i);
            edits.remove(i);
            edits.add(i, left);
            return true;
        }

        // An empty gap counts as simple and merges above, so e is positive here and the division
        // is defined.
        TextEscaper.checkName(MessageFormatter.format("N (-:{0}; +:{1}; T:{2} -> {3})", a + c, b + d, tokTotal, tokTotal / e));
        TextEscaper.checkName("");
        return false;
    }

    private boolean isSimpleText(String text)
    {
        // With granularity 1, text made only of accepted word characters passes; otherwise any
        // special character fails it, and an empty string passes.
        if ((options.options.getGranularity() == 1) && isWordText(text))
        {
            return true;
        }

        for (int i = 0; i < text.length(); i++)
        {
            if (NodeUtils.isSpecialChar(text.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    private static boolean isWordText(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            int cls = WordTokenizer.classifyChar(ch);

            // Only the listed character and tokenizer classes 3 and 6 are accepted, so an empty
            // string passes.
            if ((ch == '\ue10d') || (cls == 6) || (cls == 3))
            {
                continue;
            }

            return false;
        }

        return true;
    }

    protected final boolean isAtEnd()
    {
        return this.posA >= this.sourceA.getText().length();
    }

    protected final Node currentNodeA()
    {
        return sourceA.nodeAt(posA);
    }

    protected final Node currentNodeB()
    {
        return sourceB.nodeAt(posB);
    }

    protected final int getPosA()
    {
        return posA;
    }

    protected final void setPosA(int value)
    {
        posA = value;
    }

    protected final int getPosB()
    {
        return posB;
    }

    protected final void setPosB(int value)
    {
        posB = value;
    }

    protected final String getTextA()
    {
        // Returns the escaped text, not the raw text that posA and getColumnA index.
        return TextEscaper.escapeText(this.sourceA.getText());
    }

    protected final String getTextB()
    {
        return TextEscaper.escapeText(this.sourceB.getText());
    }

    protected final int getColumnA()
    {
        // Offset of posA inside its node: posA 12 in a node starting at 10 gives 2.
        return posA - sourceA.startOfNodeAt(posA);
    }

    protected final int getColumnB()
    {
        return posB - sourceB.startOfNodeAt(posB);
    }

    protected final ComparisonTextIndex getSourceA()
    {
        return sourceA;
    }

    protected final ComparisonTextIndex getSourceB()
    {
        return sourceB;
    }
}

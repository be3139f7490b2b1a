/*
 * Compares two node texts and replays the result as equal, deleted and inserted spans through
 * abstract hooks that a subclass implements. diff picks a word diff when granularity is 1, where
 * tokens become integer ids and the edits are mapped back to character spans, and a character diff
 * otherwise. optimize merges neighbouring edits. Then, for each edit, diff syncs the equal text
 * before it and applies its deletion and insertion. posA and posB are cursors that the hooks must
 * advance; mismatches raise IllegalStateException.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

abstract class TextDiffer
{
    /**
     * Cursors into the A and B texts; this class never assigns them except through setPosA and
     * setPosB, so the hooks must move them, while this class reads them to locate text and to
     * check each edit.
     */
    private int posA;
    private int posB;
    private NodeTextVisitor sourceA;
    private NodeTextVisitor sourceB;
    private DocumentPairContext options;
    /**
     * Set only by diffWords; toTokenSpan and endOffset read them.
     */
    private TextTokenizer tokensA;
    private TextTokenizer tokensB;
    /**
     * Width that insertions applied so far have added to A positions: edit positions refer to the
     * unedited A text, so each one is shifted by offset before it is compared with posA.
     */
    private int offset;
    /**
     * Merges neighbouring edits in place and reports the edit count before and after through
     * TextEscaper.validate, with the TextEscaper depth incremented for the merge and decremented
     * after it.
     */
    private void optimize(ArrayList<Rect> edits) throws Exception
    {
        int count = edits.size();
        TextEscaper.validate("{Optimizer}");
        TextEscaper.incrementDepth();

        mergeAdjacent(edits);

        TextEscaper.decrementDepth();
        int newCount = edits.size();
        TextEscaper.validate(MessageFormatter.format("{{Optimizer result: {0}->{1}}}", count, newCount));
    }
    /**
     * 执行逐字符级别的差异比较。
     * 当 Granularity 不为 1 时使用此方法，生成字符级的差异编辑列表。
     * 在计算前，如果 IgnoreCaseChanges 为 true，会将比较的双方都转换为小写。
     *
     * @return 字符级的差异编辑列表，每个元素表示一段被删除/插入的区域
     * @throws Exception 差异计算过程中发生异常时抛出
     */
    private ArrayList<Rect> diffChars() throws Exception {
        // With IgnoreCaseChanges set, both sides are lowercased before diffing, so edits that
        // differ only in letter case are not reported.
        String sa = this.options.options.getIgnoreCaseChanges() ? this.sourceA.getText().toLowerCase() : this.sourceA.getText();
        String sb = this.options.options.getIgnoreCaseChanges() ? this.sourceB.getText().toLowerCase() : this.sourceB.getText();
        Rect[] diffs = NodeUtils.diffStrings(sa, sb);

        ArrayList<Rect> result = new ArrayList<Rect>(diffs.length);
        for (Rect item : diffs)
            CollectionUtil.add(result, item);

        optimize(result);
        return result;
    }

    /**
     * 执行词级别的差异比较。
     * 对两份文本进行分词后，将每个词映射为整数ID，然后比较两个整数数组。
     * 比较结果通过 {@link #toTokenSpan} 将词级别的索引转换回字符级别的位置。
     *
     * @return 词级别的差异编辑列表
     * @throws Exception 差异计算过程中发生异常时抛出
     */
    private ArrayList<Rect> diffWords() throws Exception {
        // One id map is handed to both tokenizers, so the ids for A and for B come from the same
        // table and the two int arrays can be diffed with diffInts.
        HashMap<String, Integer> wordIdMap = new HashMap<String, Integer>();
        this.tokensA = new TextTokenizer(this.sourceA.getText(), wordIdMap, this.options);
        this.tokensB = new TextTokenizer(this.sourceB.getText(), wordIdMap, this.options);

        int[] jA = new int[this.tokensA.getCount()];
        int[] jB = new int[this.tokensB.getCount()];
        for (int i = 0; i < this.tokensA.getCount(); i++)
            jA[i] = this.tokensA.getToken(i).wordId;
        for (int i = 0; i < this.tokensB.getCount(); i++)
            jB[i] = this.tokensB.getToken(i).wordId;

        Rect[] tokenDiffs = NodeUtils.diffInts(jA, jB);

        ArrayList<Rect> result = new ArrayList<Rect>(tokenDiffs.length);
        for (Rect r : tokenDiffs) result.add(r);

        // Merging runs on the token-index edits, before mapping, because mergeSimilar converts
        // each pair with toTokenSpan itself; the mapped list then holds character spans.
        optimize(result);

        ArrayList<Rect> mapped = new ArrayList<Rect>();
        for (Rect edit : result)
            CollectionUtil.add(mapped, this.toTokenSpan(edit));

        return mapped;
    }
    /**
     * 执行文本差异比较的主入口方法。
     * 根据 Granularity 选项选择逐词比较或逐字符比较，然后遍历整个差异编辑列表。
     * 对于每个编辑区间，先同步相等片段的文本，再应用实际的删除和插入操作。
     * 最后处理文档尾部剩余的相等文本。
     *
     * @throws Exception 差异计算过程中发生异常时抛出
     */
    protected final void diff() throws Exception {
        ArrayList<Rect> edits = new ArrayList<Rect>();

        // Identical texts skip diffing: edits stay empty, and the tail step then syncs the whole
        // of A as one equal run.
        if (!MessageFormatter.isSame(this.sourceA.getText(), this.sourceB.getText())) {
            if (this.options.options.getGranularity() == 1)
                edits = this.diffWords();
            else
                edits = this.diffChars();
        }

        for (Rect edit : edits) {
            // edit.left is a position in the unedited A text, and adding offset moves it past the
            // content that earlier insertions added. Example: offset 3 and left 10 give 13; with
            // posA at 9, an equal run of 4 is synced first.
            int posA = this.offset + edit.left;
            // 先将编辑起始位置之前的相等文本同步到输出
            int equalCount = posA - this.posA;
            if (equalCount > 0) {
                this.syncEqualRun(equalCount);
            }
            // 应用删除或插入操作
            this.applyEdit(edit);
        }

        // 处理文档尾部剩余的未比较文本（相等部分）
        int tailEnd = this.sourceA.getText().length();
        // Everything after the last edit is equal text; nothing is synced once the hooks have
        // already moved posA to the end.
        int tailLen = tailEnd - this.posA;
        if (tailLen > 0) {
            this.syncEqualRun(tailLen);
        }
    }

    protected final void updateSource() throws Exception
    {
        // Refreshes sourceA alone; sourceB is never updated here.
        this.sourceA.update();
    }

    /**
     * Returns the width of an inserted run. Across one span, the measure hooks together must move
     * posB past every character and move posA by the sum of the widths they return, because
     * applyEdit checks both cursors afterwards.
     */
    protected abstract int measureRun(int len) throws Exception;

    /**
     * emitDeletedSpan resets its run length after each delimiter and reads the next character at
     * posA plus that length, so this hook and emitDeletedDelimiter must move posA past the
     * characters they cover.
     */
    protected abstract void emitDeletedRun(int len) throws Exception;

    /**
     * Reached only from syncEqualRun, so it emits equal text read from B and may be called with 0.
     * It and emitInsertedDelimiter must move posB past what they cover, and posA as well, since
     * the next edit checks posA.
     */
    protected abstract void emitInsertedRun(int len) throws Exception;

    /**
     * Width of one delimiter inside an inserted span; it is added to the total that applyEdit
     * compares with the posA movement.
     */
    protected abstract int measureDelimiter(char c) throws Exception;

    /**
     * Called once per delimiter in a deleted span, after the run before it, which may be empty.
     */
    protected abstract void emitDeletedDelimiter(char c);

    protected abstract void emitInsertedDelimiter(char c) throws Exception;
    /**
     * 处理相等段落文本的同步操作。
     * 从源文档A和源文档B中各截取指定长度的文本，将它们规范化后比较是否相同。
     * 如果 IgnoreCaseChanges 为 true，比较前会统一转为小写。
     * 不相同的地方需要抛出 IllegalStateException（这是一个关键的一致性校验）。
     *
     * @param len 需要同步的字符数
     * @throws Exception 同步过程中发生异常时抛出
     */
    private void syncEqualRun(int len) throws Exception {
        // Both substrings start at the current cursors and are escaped with TextEscaper.escapeText
        // before they are logged and compared.
        String textA = TextEscaper.escapeText(
                this.sourceA.getText().substring(this.posA, (this.posA + len)));
        String textB = TextEscaper.escapeText(
                this.sourceB.getText().substring(this.posB, (this.posB + len)));

        TextEscaper.validate(MessageFormatter.format(
                "=(A:{0} B:{1} L:{2}) '{3}', '{4}'",
                this.posA, this.posB, len, textA, textB));

        // Case is folded after escaping when IgnoreCaseChanges is set, in line with diffChars,
        // which diffed lowercased texts.
        String compareA = this.options.options.getIgnoreCaseChanges() ? textA.toLowerCase() : textA;
        String compareB = this.options.options.getIgnoreCaseChanges() ? textB.toLowerCase() : textB;
        if (!MessageFormatter.isSame(compareA, compareB)) {
            throw new IllegalStateException("NC sync failed.");
        }
        // Equal text is emitted from B through the inserted-run hooks; the next edit then requires
        // posA to stand at its start.
        this.emitInsertedSpan(len);
    }
    /**
     * 应用差异编辑操作到输出。
     * 处理两种操作：
     * 1. 删除操作（edit.top > 0）：验证 posA 位置正确后，连续处理删除文本
     * 2. 插入操作（edit.bottom > 0）：验证 posA 和 posB 位置正确后，连续处理插入文本
     * 插入后按测得的宽度更新偏移量 offset。
     *
     * @param edit 差异编辑信息，包含删除和插入的位置与长度
     * @throws Exception 应用过程中发生异常时抛出
     */
    private void applyEdit(Rect edit) throws Exception {
        int length;

        // Deletion part: top characters of A starting at offset plus left, which must be exactly
        // where posA stands.
        if ((length = edit.top) > 0) {
            int posA = this.offset + edit.left;
            if (this.posA != posA) {
                throw new IllegalStateException("DEL sync failed.");
            }
            String text = TextEscaper.escapeText(
                    this.sourceA.getText().substring(posA, (posA + length)));
            TextEscaper.validate(MessageFormatter.format(
                    "-(A:{0}|{3} L:{1}) '{2}'",
                    posA, length, text, edit.left));

            this.emitDeletedSpan(length);
            // emitDeletedSpan moves no cursor itself, so this check confirms that the hooks
            // advanced posA by exactly top.
            if (this.posA != posA + edit.top) {
                throw new IllegalStateException("DEL sync failed.");
            }
        }

        if ((length = edit.bottom) > 0) {
            // The insertion sits after any deletion in the same edit, so its A position adds top;
            // edit.right is used unshifted as the B position.
            int posA = this.offset + edit.left + edit.top;
            int posB = edit.right;
            if (this.posA != posA || this.posB != posB) {
                throw new IllegalStateException("INS sync failed.");
            }

            String text = TextEscaper.escapeText(
                    this.sourceB.getText().substring(posB, (posB + length)));
            TextEscaper.validate(MessageFormatter.format(
                    "+(A:{0}|{4} B:{1}|{5} L:{2}) '{3}'",
                    posA, posB, length, text, edit.left, edit.right));

            // Example: inserting 4 characters that measure as width 6 adds 6 to offset, so every
            // later edit start in A moves by 6, while posB must have moved by 4.
            int extra = this.measureInsertedSpan(length);
            this.offset += extra;
            if (this.posA != posA + extra || this.posB != posB + edit.bottom) {
                throw new IllegalStateException("INS sync failed.");
            }
        }
    }
    /**
     * 将 sourceB 中从 posB 开始、长度为 len 的相等文本按分隔符分段输出。
     * 以文本分隔符为界，将文本分成多个段落，
     * 每个段落调用 emitInsertedRun，每个分隔符调用 emitInsertedDelimiter。
     *
     * @param len 需要处理的字符数
     * @throws Exception 处理过程中发生异常时抛出
     */
    private void emitInsertedSpan(int len) throws Exception {
        // Example: with D a delimiter, the four characters a, b, D, c call emitInsertedRun(2),
        // then emitInsertedDelimiter(D), then emitInsertedRun(1); a span that starts with a
        // delimiter first calls emitInsertedRun(0).
        int wordLen = 0;
        for (; len > 0; --len) {
            char ch = this.sourceB.getText().charAt(this.posB + wordLen);
            if (NodeUtils.isDelimiter(ch)) {
                this.emitInsertedRun(wordLen);
                this.emitInsertedDelimiter(ch);
                wordLen = 0;
            } else {
                wordLen++;
            }
        }
        // The last run is always emitted, with length 0 when the span ends on a delimiter or len
        // is 0.
        this.emitInsertedRun(wordLen);
    }
    /**
     * 测量插入区域的总宽度。
     * 以分隔符为界分割 sourceB 中从 posB 开始的文本，
     * 对每个非空词组段落调用 measureRun，对每个分隔符调用 measureDelimiter，
     * 最后将所有宽度累加返回。
     *
     * @param length 需要处理的字符数
     * @return 该区域的总宽度
     * @throws Exception 测量过程中发生异常时抛出
     */
    private int measureInsertedSpan(int length) throws Exception {
        // Unlike the emit helpers, this skips zero-length runs, so measureRun only sees positive
        // lengths.
        int count = 0;
        int index = 0;
        while (length > 0) {
            char ch = this.sourceB.getText().charAt(this.posB + index);
            if (NodeUtils.isDelimiter(ch)) {
                if (index > 0) {
                    count += this.measureRun(index);
                }
                // 累加分隔符宽度
                count += this.measureDelimiter(ch);
                index = 0;
            } else {
                ++index;
            }
            --length;
        }
        if (index > 0) {
            count += this.measureRun(index);
        }
        return count;
    }
    /**
     * 将 sourceA 中从 posA 开始、长度为 len 的文本作为连续删除区域处理。
     * 以文本分隔符为界，将删除文本分成多个段落调用 emitDeletedRun，
     * 每个分隔符调用 emitDeletedDelimiter。
     *
     * @param len 需要处理的字符数
     * @throws Exception 处理过程中发生异常时抛出
     */
    private void emitDeletedSpan(int len) throws Exception {
        // Same split into runs and delimiters as emitInsertedSpan, but over A at posA; empty runs
        // are still emitted.
        int wordLen = 0;
        for (; len > 0; --len) {
            char ch = this.sourceA.getText().charAt(this.posA + wordLen);
            if (NodeUtils.isDelimiter(ch)) {
                this.emitDeletedRun(wordLen);
                this.emitDeletedDelimiter(ch);
                wordLen = 0;
            } else {
                wordLen++;
            }
        }
        this.emitDeletedRun(wordLen);
    }
    /**
     * 合并相邻且适合合并的差异编辑区间。
     * 遍历编辑列表，对每对相邻编辑调用 {@link #mergeAt} 尝试合并。
     * 合并后不递增索引（因为合并结果可能还可以继续与后续编辑合并），
     * 未合并时递增索引处理下一对。
     *
     * @param edits 差异编辑列表（会被原地修改）
     * @throws Exception 合并过程中发生异常时抛出
     */
    private void mergeAdjacent(ArrayList<Rect> edits) throws Exception {
        // size is read on each pass, so the bound shrinks as merges remove items; an empty list or
        // a one-item list does no work.
        for (int i = 0; i < edits.size() - 1; )
            if (!this.mergeAt(edits, i))
                ++i;
    }

    /**
     * Turns an edit in token indexes into character positions: left and right become the positions
     * of the first tokens the edit touches, and top and bottom become the summed word lengths.
     * Example: A tokens at 0, 2 and 3 with lengths 2, 1 and 2 and an edit with left 1 and top 2
     * give left 2 and top 3.
     */
    private Rect toTokenSpan(Rect edit)
    {
        Rect result = new Rect();

        Token2 t0 = (edit.left < tokensA.getCount() ? tokensA.getToken(edit.left) : null);
        Token2 t1 = (edit.right < tokensB.getCount() ? tokensB.getToken(edit.right) : null);

        // An index at or past the token count maps to the end of the last token, and its summed
        // length then stays 0.
        result.left = (t0 == null ? TextDiffer.endOffset(tokensA) : t0.position);
        result.right = (t1 == null ? TextDiffer.endOffset(tokensB) : t1.position);

        if (t0 != null)
        {
            for (int i = 0; i < edit.top; ++i)
            {
                Token2 t = tokensA.getToken(edit.left + i);
                result.top += t.word.length();
            }
        }
        if (t1 != null)
        {
            for (int i = 0; i < edit.bottom; ++i)
            {
                Token2 t = tokensB.getToken(edit.right + i);
                result.bottom += t.word.length();
            }
        }
        return result;
    }

    private static int endOffset(TextTokenizer tokens)
    {
        // No tokens give 0; otherwise the end is the last token's position plus its word length.
        if (tokens.getCount() == 0) return 0;
        Token2 last = tokens.getToken(tokens.getCount() - 1);
        return last.position + last.word.length();
    }
    /**
     * 尝试在指定位置合并相邻的两个差异编辑区间。
     * 根据 Granularity 选择合并策略：
     * - Granularity 为 0 → {@link #mergeSmallGap}：仅合并小间隙（<=2字符且为纯文本）
     * - 其他 → {@link #mergeSimilar}：按间隙与编辑量的比例合并相邻编辑
     * 如果合并成功，将第一个区间的大小更新为覆盖两个区间的宽度，
     * 并从列表中删除第二个区间。
     *
     * @param edits 差异编辑列表
     * @param at    要尝试合并的起始索引（该位置和它的下一个位置）
     * @return 如果成功合并返回 true；否则返回 false
     * @throws Exception 合并过程中遇到异常时抛出
     */
    private boolean mergeAt(ArrayList<Rect> edits, int at) throws Exception {
        Rect item0 = edits.get(at);
        Rect item1 = edits.get(at + 1);

        boolean merged;
        if (this.options.options.getGranularity() == 0) {
            merged = this.mergeSmallGap(edits, at, item0, item1);
        } else {
            merged = this.mergeSimilar(edits, at, item0, item1);
        }
        return merged;
    }
    /**
     * Granularity 为 0 时的合并策略（mergeSmallGap）。
     * 仅当两个编辑区间之间的空隙不超过 2 个字符，
     * 且间隙文本以及第一个区间的删除文本和插入文本都是纯文本时，才允许合并。
     * 纯文本判断使用 {@link #isPlainText}。
     *
     * @param edits   差异编辑列表
     * @param at      当前编辑区间的索引
     * @param item0   第一个编辑区间
     * @param item1   第二个编辑区间
     * @return 如果间隙足够小且为纯文本则返回 true
     */
    private boolean mergeSmallGap(ArrayList<Rect> edits, int at, Rect item0, Rect item1) {
        // Positions here are direct indexes into the two texts. Example: item0 with left 5 and top
        // 2, and item1 with left 8, give posA 7 and a gap of 1 character.
        int posA = item0.left + item0.top;
        int spaceLen = item1.left - posA;

        String text = this.sourceA.getText().substring(posA, (posA + spaceLen));
        String textA = this.sourceA.getText().substring(item0.left, (item0.left + item0.top));
        String textB = this.sourceB.getText().substring(item0.right, (item0.right + item0.bottom));

        // All three substrings are taken before the length test. A gap over 2 characters, or a
        // delimiter in the gap or in item0's deleted or inserted text, prevents the merge; at
        // granularity 0, isPlainText is the delimiter check alone.
        if (spaceLen > 2 || !this.isPlainText(text) || !this.isPlainText(textB) || !this.isPlainText(textA))
            return false;

        // The gap is counted as both deleted and inserted, so the merged edit replaces it too.
        // Example: tops 2 and 1, bottoms 3 and 0 and a gap of 1 give top 4 and bottom 4.
        item0.top = item0.top + spaceLen + item1.top;
        item0.bottom = item0.bottom + spaceLen + item1.bottom;
        // Removing twice at the same index drops both items; item0, already updated, is then put
        // back in their place.
        edits.remove(at);
        edits.remove(at);
        edits.add(at, item0);
        return true;
    }
    /**
     * Granularity 不为 0 时的合并策略（mergeSimilar）。
     * 此策略将编辑区间转换为字符位置的 Rect（通过 {@link #toTokenSpan}），
     * 检查间隔文本是否为纯文本，然后比较间隔长度与删除、插入长度之和。
     * 合并条件：间隔文本为纯文本，且间隔为空或 (间隔长度 * 8) <= (删除长度 + 插入长度)。
     *
     * @param edits   差异编辑列表
     * @param at      当前编辑区间的索引
     * @param item0   第一个编辑区间
     * @param item1   第二个编辑区间
     * @return 如果合并条件满足返回 true
     * @throws Exception 合并过程中发生异常时抛出
     */
    private boolean mergeSimilar(ArrayList<Rect> edits, int at, Rect item0, Rect item1) throws Exception {
        // toTokenSpan reads the tokenizers built by diffWords, so item0 and item1 carry token
        // indexes while span0 and span1 carry character positions.
        Rect span0 = this.toTokenSpan(item0);
        Rect span1 = this.toTokenSpan(item1);

        // Gap in characters of A between the end of the first deletion and the start of the
        // second.
        int spaceLen = span1.left - (span0.left + span0.top);
        // Space between the two chunks.
        String text = this.sourceA.getText().substring(
                (span0.left + span0.top),
                ((span0.left + span0.top) + spaceLen));
        // Preceding 'delete' chunk.
        String textA0 = this.sourceA.getText().substring(span0.left, (span0.left + span0.top));
        // Preceding 'insert' chunk.
        String textB0 = this.sourceB.getText().substring(span0.right, (span0.right + span0.bottom));
        // Following 'delete' chunk.
        String textA1 = this.sourceA.getText().substring(span1.left, (span1.left + span1.top));
        // Following 'insert' chunk.
        String textB1 = this.sourceB.getText().substring(span1.right, (span1.right + span1.bottom));

        int deleteLen0 = textA0.length();
        int insertLen0 = textB0.length();
        int deleteLen1 = textA1.length();
        int insertLen1 = textB1.length();
        int textLen = text.length();

        TextEscaper.validate(MessageFormatter.format(
                "-'{0}'{{L:{1}}}", TextEscaper.escapeText(textA0), deleteLen0));
        TextEscaper.validate(MessageFormatter.format(
                "+'{0}'{{L:{1}}}", TextEscaper.escapeText(textB0), insertLen0));
        TextEscaper.validate(MessageFormatter.format(
                "='{0}'{{L:{1}}}", TextEscaper.escapeText(text), textLen));
        TextEscaper.validate(MessageFormatter.format(
                "-'{0}'{{L:{1}}}", TextEscaper.escapeText(textA1), deleteLen1));
        TextEscaper.validate(MessageFormatter.format(
                "+'{0}'{{L:{1}}}", TextEscaper.escapeText(textB1), insertLen1));

        // Example: deletions of 4 and 3 and insertions of 5 and 0 give an editLen of 12. A
        // 1-character gap joins, since 1 shifted left by 3 is 8, which is at most 12; a
        // 2-character gap gives 16 and does not join.
        int deleteCount = deleteLen0 + deleteLen1;
        int insertCount = insertLen0 + insertLen1;
        int editLen = insertCount + deleteCount;

        // Join if the space is plain text and empty or small against the edits around it.
        if (this.isPlainText(text) && (textLen <= 0 || (textLen << 3) <= editLen))
        {
            TextEscaper.validate(MessageFormatter.format("Y (-:{0}; +:{1}; T:{2})", deleteCount, insertCount, editLen));
            TextEscaper.validate("");

            // The merged edit stays in token units, so the gap is recounted from the token indexes
            // rather than taken from spaceLen.
            int gap = item1.left - (item0.left + item0.top);
            item0.top = item0.top + gap + item1.top;
            item0.bottom = item0.bottom + gap + item1.bottom;

            edits.remove(at);
            edits.remove(at);
            edits.add(at, item0);
            return true;
        }

        // Reached only with a non-empty gap, since an empty gap is plain text and joins above, so
        // this division never meets a textLen of 0.
        TextEscaper.validate(MessageFormatter.format("N (-:{0}; +:{1}; T:{2} -> {3})", deleteCount, insertCount, editLen, editLen / textLen));
        TextEscaper.validate("");

        return false;
    }
    /**
     * 判断给定文本是否可视为"纯文本"，能否作为合并的安全区域。
     * Granularity 为 1 时，若所有字符都被 {@link #isCjkText} 接受，则视为纯文本。
     * 否则若文本中包含文本分隔符，则认为不是纯文本。
     *
     * @param text 需要判断的文本
     * @return 如果文本可安全用于合并返回 true
     */
    private boolean isPlainText(String text)
    {
        // With word granularity, text that isCjkText accepts counts as plain even when it holds
        // delimiters.
        if (this.options.options.getGranularity() == 1 && TextDiffer.isCjkText(text))
            return true;

        // If a piece of text has a delimiter, then it's not plain text.
        for (int i = 0; i < text.length(); ++i)
            if (NodeUtils.isDelimiter(text.charAt(i)))
                return false;

        return true;
    }

    private static boolean isCjkText(String text)
    {
        for (int i = 0; i < text.length(); ++i)
        {
            char ch = text.charAt(i);
            int group = TextTokenizer.charClass(ch);
            if (ch != '\ue10d'
             && group != 6
             && group != 3)
                return false;
        }
        return true;
    }

    protected final boolean isAtEnd()
    {
        // True once posA reaches or passes the length of the current A text.
        return this.posA >= this.sourceA.getText().length();
    }

    protected final Node currentNodeA()
    {
        return this.sourceA.nodeAt(this.posA);
    }

    protected final Node currentNodeB()
    {
        return this.sourceB.nodeAt(this.posB);
    }

    protected final int getPosA()
    {
        return this.posA;
    }

    protected final void setPosA(int value)
    {
        this.posA = value;
    }

    protected final int getPosB()
    {
        return this.posB;
    }

    protected final void setPosB(int value)
    {
        this.posB = value;
    }

    protected final String getTextA()
    {
        return TextEscaper.escapeText(this.sourceA.getText());
    }

    protected final String getTextB()
    {
        return TextEscaper.escapeText(this.sourceB.getText());
    }

    protected final int getColumnA()
    {
        // Distance of posA from the start offset that sourceA reports for that position; for
        // example, posA 12 with a start of 10 gives column 2.
        return this.posA - this.sourceA.startOffsetAt(this.posA);
    }

    protected final int getColumnB()
    {
        return this.posB - this.sourceB.startOffsetAt(this.posB);
    }

    protected final NodeTextVisitor getSourceA()
    {
        return this.sourceA;
    }

    protected final NodeTextVisitor getSourceB()
    {
        return this.sourceB;
    }

    /**
     * posA, posB and offset start at 0, and the tokenizers stay null until diffWords runs.
     */
    protected TextDiffer(NodeTextVisitor sourceA, NodeTextVisitor sourceB, DocumentPairContext options)
    {
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.options = options;
    }
}

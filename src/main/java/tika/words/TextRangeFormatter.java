/*
 * Puts the sibling spans from a first child up to an end placeholder into display order and links
 * them through left and right neighbor references. layout splits the spans into list-label,
 * break-after and ordinary text groups. Text spans are cut into direction groups by
 * groupByDirection, split into runs by buildGroup using the ContextEntry.resolve results from
 * matchTokens, and merged by reorderSegments. For right-to-left boxes the label and break-after
 * spans go after the text and everything is then reversed. linkNodes wires neighbors inside the
 * box and to the previous box; release clears those links again.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CharClassifier;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContextEntry;
import tika.words.internal.MessageFormatter;
import tika.words.internal.SchemaTypeUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextChunk;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

final class TextRangeFormatter {

    /**
     * First span of the reordered sequence, or the end placeholder when layout collected nothing.
     */
    private SpanEntity firstNode;

    /**
     * Read once per instance; it gates the comma normalization in trimComma.
     */
    private boolean commaSpacing = NodeUtils.getCommaSpacing();

    private SpanEntity lastNode;

    /**
     * Taken from the container's document options in layout; the value 1 makes adjustSpacing call
     * normalizePeriod.
     */
    private int numeralFormat;

    /**
     * Copied from the container box. It decides where label and break-after spans go and whether
     * the result is reversed, and it is the direction used for 25604-type spans in
     * groupByDirection.
     */
    private boolean rightToLeft;

    public TextRangeFormatter() {
    }

    static TextRangeFormatter create(SpanEntity firstChild, SpanEntity endPlaceholder) throws Exception {
        var formatter = new TextRangeFormatter();
        formatter.layout(firstChild, endPlaceholder);
        return formatter;
    }

    /**
     * Walks the box's spans through getNextSpan and clears each one's neighbor links, then drops
     * the box's first and last node references.
     */
    static void release(BorderBox box) {
        for (SpanEntity node = ((SpanEntity) box.getFirstChild()); node != null; node = node.getNextSpan()) {
            node.clearNeighbors();
        }
        box.setFirstNode(null);
        box.setLastNode(null);
    }

    final SpanEntity getFirstNode() {
        return firstNode;
    }

    final SpanEntity getLastNode() {
        return lastNode;
    }

    /**
     * The parent of firstChild must be a BorderBox, and endPlaceholder must be a later sibling,
     * because the loop stops only on reaching it.
     */
    private void layout(SpanEntity firstChild, SpanEntity endPlaceholder) throws Exception {
        BorderBox containerBox = (BorderBox) firstChild.getParentNode();
        numeralFormat = containerBox.getDocumentOptions().getNumeralFormat();
        rightToLeft = containerBox.isRightToLeft();
        var textSegments = new ArrayList<SpanEntity>();
        var labelSegments = new ArrayList<SpanEntity>();
        var specialSegments = new ArrayList<SpanEntity>();
        ListLabelNode labelRun = CollectionUtil.safeCast(firstChild, ListLabelNode.class);
        for (var node = firstChild; node != endPlaceholder; node = ((SpanEntity) node.getNextSibling())) {
            if (labelRun == null) {
                // Once a list label has been found, either as firstChild or as the first
                // ListLabelNode met, it stays in use for every later node. Every node it contains
                // goes to the label group instead of the other two.
                labelRun = CollectionUtil.safeCast(node, ListLabelNode.class);
            }
            if (labelRun != null && labelRun.containsSegment(node)) {
                CollectionUtil.add(labelSegments, node);
                continue;
            }
            if (node.isBreakAfter()) {
                CollectionUtil.add(specialSegments, node);
            } else {
                CollectionUtil.add(textSegments, node);
            }
        }
        // A placeholder that is not text kind is reordered with the text spans. A text-kind
        // placeholder is appended after reordering, so it always ends the sequence.
        if (!CharKindTable.isTextKind(endPlaceholder.getTypeCode())) {
            CollectionUtil.add(textSegments, endPlaceholder);
        }
        boolean hasNodes = textSegments.size() > 0 || labelSegments.size() > 0 || specialSegments.size() > 0;
        if (!hasNodes) {
            CharKindTable.isTextKind(endPlaceholder.getTypeCode());
            firstNode = endPlaceholder;
            lastNode = endPlaceholder;
        } else {
            ArrayList<SpanEntity> ordered = reorderSegments(textSegments, labelSegments, specialSegments);
            if (CharKindTable.isTextKind(endPlaceholder.getTypeCode())) {
                CollectionUtil.add(ordered, endPlaceholder);
            }
            linkNodes(ordered, containerBox, endPlaceholder);
            firstNode = ordered.get(0);
            lastNode = ordered.get(ordered.size() - 1);
        }
    }

    private static void linkNodes(ArrayList<SpanEntity> ordered, BorderBox containerBox, SpanEntity endPlaceholder) {
        containerBox.setFirstNode(ordered.get(0));
        containerBox.setLastNode(ordered.get(ordered.size() - 1));
        if (endPlaceholder != null && (((SpanEntity) endPlaceholder.getNextSibling())) != null) {
            containerBox.getLastNode().setLeftNeighbor(((SpanEntity) endPlaceholder.getNextSibling()));
        }
        // The left neighbor is the next element of the ordered list and the right neighbor is the
        // previous one. For ordered [a, b, c], b gets left c and right a, a has no right neighbor
        // and c has no left neighbor.
        for (int idx = 0; idx < ordered.size(); idx++) {
            SpanEntity current = ordered.get(idx);
            SpanEntity nextLeft = idx < ordered.size() - 1 ? (ordered.get(idx + 1)) : null;
            SpanEntity nextRight = idx > 0 ? ordered.get(idx - 1) : null;
            current.setLeftNeighbor(nextLeft);
            current.setRightNeighbor(nextRight);
        }
        // Chain the first node of this box to the last node of the previous box
        if (((BorderBox) containerBox.getPreviousSibling()) != null) {
            ((BorderBox) containerBox.getPreviousSibling()).getLastNode().setLeftNeighbor(containerBox.getFirstNode());
            // The previous sibling box must already have been laid out, so that its last node is
            // set.
            containerBox.getFirstNode().setRightNeighbor(((BorderBox) containerBox.getPreviousSibling()).getLastNode());
        }
    }

    /**
     * Within each direction group, entries whose direction differs from the group's are buffered.
     * They are emitted in reverse when an entry in the group's direction arrives, or when the
     * group ends. An entry whose getFlag is false sets the current direction from its getReverse;
     * an entry whose getFlag is true keeps the direction before it. Example with group direction
     * false and entries A(false), B(true), C(true), D(false): the output is A, C, B, D.
     */
    private ArrayList<SpanEntity> reorderSegments(ArrayList<SpanEntity> textSegments, ArrayList<SpanEntity> labelSegments, ArrayList<SpanEntity> specialSegments) throws Exception {
        ArrayList<SpanEntity> result = new ArrayList<>(textSegments.size() + labelSegments.size() + specialSegments.size());
        if (!rightToLeft) {
            CollectionUtil.add(result, specialSegments);
            CollectionUtil.add(result, labelSegments);
        }
        for (IterableList<FlaggedList> group : groupByDirection(textSegments)) {
            ArrayList<FlaggedList> buffer = new ArrayList<>();
            boolean currentFlag = group.getReverse();
            for (FlaggedList entry : group) {
                if (!entry.getFlag()) {
                    currentFlag = entry.getReverse();
                }
                if (currentFlag != group.getReverse()) {
                    CollectionUtil.add(buffer, (Object) entry);
                } else {
                    // Flush the opposite-direction entries in reverse order
                    for (var k = buffer.size() - 1; k >= 0; k--) {
                        CollectionUtil.add(result, buffer.get(k));
                    }
                    buffer.clear();
                    CollectionUtil.add(result, entry);
                }
            }
            for (var t = buffer.size() - 1; t >= 0; t--) {
                CollectionUtil.add(result, buffer.get(t));
            }
        }
        // In right-to-left boxes the label and break-after spans are appended after the text, so
        // the final reverse moves them to the front.
        if (rightToLeft) {
            collectSegments(result, labelSegments, specialSegments);
        }
        if (rightToLeft) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * Break-after spans are emitted from the last one backwards until one whose text is ":" (or
     * the first span), then that span, then the spans before it in forward order. For [a, b, ":",
     * c] this gives c, ":", a, b, which the caller's final reverse turns into b, a, ":", c. Labels
     * are reordered recursively as text and emitted backwards, so after that reverse they keep the
     * recursive order.
     */
    private void collectSegments(Collection<SpanEntity> output, ArrayList<SpanEntity> labelSegments, ArrayList<SpanEntity> specialSegments) throws Exception {
        if (specialSegments.size() > 0) {
            var splitPoint = specialSegments.size() - 1;
            while (!":".equals(specialSegments.get(splitPoint).getText()) && splitPoint > 0) {
                output.add(specialSegments.get(splitPoint));
                splitPoint--;
            }
            output.add(specialSegments.get(splitPoint));
            for (var m = 0; m < splitPoint; m++) {
                output.add(specialSegments.get(m));
            }
        }
        if (labelSegments.size() > 0) {
            ArrayList<SpanEntity> localLabels = reorderSegments(labelSegments, new ArrayList<>(), new ArrayList<>());
            for (var r = localLabels.size() - 1; r >= 0; r--) {
                output.add(localLabels.get(r));
            }
        }
    }

    /**
     * Only word tokens and 25604-type spans decide direction, and 25604 spans count only before
     * the first counted span. Skipped spans stay in the surrounding group, and leading ones join
     * the first group. Direction is hasCustomWidth, except for text code 5121 or 25604 spans,
     * which use rightToLeft. Example: counted directions false, false, true at indexes 0 to 2 give
     * groups 0..1 false and 2..2 true. With no counted span, the whole list forms one group marked
     * false.
     */
    private IterableList<IterableList<FlaggedList>> groupByDirection(ArrayList<SpanEntity> segments) throws Exception {
        IterableList<IterableList<FlaggedList>> groups = new IterableList<>(rightToLeft);
        if (segments.size() == 0) {
            return groups;
        }

        int runStart = 0;
        boolean runFlag = false;
        boolean hasWordRun = false;
        for (var idx = 0; idx < segments.size(); idx++) {
            SpanEntity span = segments.get(idx);
            boolean isGlyph = span.getTypeCode() == 25604;
            if (!isWordToken(span) && !isGlyph || (isGlyph && hasWordRun)) {
                continue;
            }
            boolean spanFlag = span.getTextCode() != 5121 && !isGlyph ? span.hasCustomWidth() : rightToLeft;
            if (hasWordRun && spanFlag != runFlag) {
                groups.add(buildGroup(segments, runStart, idx - 1, runFlag));
                runFlag = spanFlag;
                runStart = idx;
            }
            if (!hasWordRun) {
                hasWordRun = true;
                runFlag = spanFlag;
            }
        }
        groups.add(buildGroup(segments, runStart, segments.size() - 1, runFlag));
        return groups;
    }

    /**
     * With no resolved match, the whole range becomes one list with baseFlag. Otherwise each
     * matched span's odd level and position decide where runs split. Unmatched spans ride inside
     * whichever run they fall in, and the first run always starts at startIdx.
     */
    private IterableList<FlaggedList> buildGroup(ArrayList<SpanEntity> segments, int startIdx, int endIdx, boolean baseFlag) throws Exception {
        HashMap<SpanEntity, SchemaTypeUtil> matches = matchTokens(segments, startIdx, endIdx, baseFlag);
        if (matches.size() == 0) {
            FlaggedList plain = new FlaggedList(baseFlag);
            for (var k = startIdx; k <= endIdx; k++) {
                plain.add(segments.get(k));
            }
            return new IterableList<>(plain);
        }

        IterableList<FlaggedList> result = new IterableList<>(baseFlag);
        int runStart = -1;
        SpanEntity previous = null;
        boolean currentFlag = false;
        boolean currentReverse = false;
        for (var idx = startIdx; idx <= endIdx; idx++) {
            SpanEntity span = segments.get(idx);
            if (!matches.containsKey(span)) {
                continue;
            }
            boolean entryFlag = matches.get(span).hasOddLevel();
            int entryPosition = matches.get(span).getPosition();
            TextEntity textNode = CollectionUtil.safeCast(span, TextEntity.class);
            if (textNode != null && span.getText().length() == 1) {
                trimComma(textNode, entryPosition);
                if (previous != null) {
                    adjustSpacing(textNode, entryPosition, previous, matches.get(previous).getPosition());
                }
            }
            previous = span;
            if (runStart == -1) {
                runStart = startIdx;
                currentFlag = entryFlag;
                currentReverse = isBreakCode(entryPosition);
            } else if (needsSplit(entryPosition, entryFlag, currentFlag, currentReverse)) {
                result.add(new FlaggedList(segments, runStart, idx - runStart, currentFlag, currentReverse));
                runStart = idx;
                currentFlag = entryFlag;
                currentReverse = isBreakCode(entryPosition);
            }
            span.setRevisionFlag(entryFlag);
        }
        // A run is always open here, since matches was non-empty and every key lies in the range,
        // so runStart was set.
        result.add(new FlaggedList(segments, runStart, endIdx - runStart + 1, currentFlag, currentReverse));
        return result;
    }

    private void trimComma(TextEntity textNode, int position) throws Exception {
        char firstChar = textNode.getText().charAt(0);
        // Applies only when comma spacing is on, the character is a comma, and the position is
        // neither 0 nor a break code.
        if (commaSpacing && firstChar == ',' && !isBreakCode(position) && position != 0) {
            textNode.normalizeComma();
        }
    }

    private void adjustSpacing(TextEntity current, int position, SpanEntity previous, int prevPosition) throws Exception {
        char leadingChar = current.getText().charAt(0);
        int charCode = CharClassifier.classify(leadingChar);
        // Both positions must be break codes (3 or 6), and the leading character must classify as
        // 7 or 4.
        if (previous != null && isBreakCode(prevPosition) && isBreakCode(position) && isPunctCode(charCode)) {
            fixFont(current, previous.getContext());
            if (numeralFormat == 1) {
                current.normalizePeriod();
            }
        }
    }

    /**
     * Builds one TextChunk per word token, with 12803-type spans contributing a tab instead of
     * their text; indexMap records each token's segment index. Each entry's getExtra is used as a
     * token index and mapped back through indexMap, and only the first entry per span is kept.
     * Example: for range 4 to 7 with word tokens at 5 and 7, an entry with extra 1 belongs to
     * segment 7.
     */
    private static HashMap<SpanEntity, SchemaTypeUtil> matchTokens(ArrayList<SpanEntity> segments, int startIdx, int endIdx, boolean flag) throws Exception {
        int[] indexMap = new int[endIdx - startIdx + 1];
        TextChunk[] tokens = new TextChunk[indexMap.length];
        int targetCount = 0;
        for (int idx = startIdx; idx <= endIdx; idx++) {
            SpanEntity span = segments.get(idx);
            if (!isWordToken(span)) {
                continue;
            }
            boolean requiresSpace = NodeUtils.requiresSpace(span.getContentKind());
            boolean hasTab = NodeUtils.hasTab(span.getContentKind());
            String segment = (span.getTypeCode() == 12803) ? "\t" : span.getText();
            tokens[targetCount] = new TextChunk(segment, requiresSpace, hasTab);
            indexMap[targetCount] = idx;
            ++targetCount;
        }
        HashMap<SpanEntity, SchemaTypeUtil> resultMap = new HashMap<>();
        if (targetCount > 0) {
            // Shrink the token array to the number of filled entries
            Ref<TextChunk[]> tokensRef = new Ref<>(tokens);
            ArrayUtil2.resize(tokensRef, targetCount);
            SchemaTypeUtil[] entries = ContextEntry.resolve(tokensRef.get(), flag, false, false);
            for (SchemaTypeUtil entry : entries) {
                int actualIndex = indexMap[entry.getExtra()];
                if (!resultMap.containsKey(segments.get(actualIndex))) {
                    CollectionUtil.put(resultMap, segments.get(actualIndex), entry);
                }
            }
        }
        return resultMap;
    }

    /**
     * A run that began at a break-code position ends at the first position that is not one.
     * Otherwise a break-code position never splits a run whose flag is false, and any other flag
     * change splits. Example: run flag false, position 3, entry flag true keeps the run; run flag
     * true, position 3, entry flag false splits it.
     */
    private static boolean needsSplit(int position, boolean entryFlag, boolean currentFlag, boolean currentReverse) {
        if (currentReverse) {
            return !isBreakCode(position);
        }
        if (isBreakCode(position) && !currentFlag) {
            return false;
        }
        return entryFlag != currentFlag;
    }

    private static boolean isWordToken(SpanEntity span) throws Exception {
        // Accepts 10754 and 12803 in addition to isWordKind, and requires the text to have
        // content.
        return (CharKindTable.isWordKind(span.getTypeCode()) || span.getTypeCode() == 10754 || span.getTypeCode() == 12803) && StringUtil.hasContent(span.getText());
    }

    private static void fixFont(SpanEntity current, CharacterProperties previous) throws Exception {
        if (current.getTypeCode() == 9217) {
            StringUtil.hasContent(current.getText());
        }
        char firstChar = current.getText().charAt(0);
        boolean targetHasZExt = CollectionUtil.isSymbolCharacter(firstChar);
        // Takes over the previous span's properties only when both spans share a font kind and one
        // of two cases holds. Either a non-symbol character has a different font name, or a symbol
        // character's font is not the fixed name below. Symbol characters then have that name
        // forced.
        if (previous.getFontKind() == current.getContext().getFontKind() && (!targetHasZExt && !MessageFormatter.sameName(previous.getName(), current.getContext().getName()) || targetHasZExt && !"Times New Roman".equals(current.getContext().getName()))) {
            CharacterProperties merged = CharacterProperties.copyOf(previous);
            if (targetHasZExt) {
                merged.setName("Times New Roman");
            }
            current.setContext(CharacterProperties.intern(merged));
            current.setWidth2(Integer.MIN_VALUE);
        }
    }

    private static boolean isBreakCode(int code) {
        return code == 3 || code == 6;
    }

    private static boolean isPunctCode(int code) {
        return code == 7 || code == 4;
    }
}

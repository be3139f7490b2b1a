/*
 * Both constructors turn the code into a Units sequence, one unit per character with its node and
 * offset; everything after that works on unit indices. evaluateParseOnly resets the read position
 * and takes the keyword. Each evaluate call then skips plain white space from position and sets
 * the current token through setToken, which stores its content and outer bounds and its text. The
 * getters read that token until the next call. The static helpers reuse the same node walk to read
 * argument text, styled runs or just the keyword of a code.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Splits a field code into its tokens: the keyword first (evaluateParseOnly), then one argument or
 * switch per evaluate call. The code comes either as text or as the nodes between the start of a
 * field and its separator (or end). Tokens are separated by white space; a quoted token runs to
 * the next quote that is not escaped by a backslash; an unquoted backslash and the character after
 * it form a switch (so "\*MERGEFORMAT" gives "\*" and "MERGEFORMAT"). A field nested in the code
 * belongs to the token it stands in, with the text of its result. Read from nodes, each token also
 * has the range of its content (getCodeRange) and the range with its quotes (getResultRange), and
 * the evaluator reports the language, direction and node of the keyword's run.
 */
final class FieldCodeTokenizer
{
    /**
     * Over the text of a code; tokens then have no ranges.
     */
    FieldCodeTokenizer(String fieldCode, FieldCodeInfo owner)
    {
        // Units from plain text carry no node, so hasNodes stays false and every range getter
        // returns null.
        this.owner = owner;
        units = new Units();
        if (fieldCode != null)
            for (int i = 0; i < fieldCode.length(); i++)
                units.add(fieldCode.charAt(i), null, i, false, false);
    }

    /**
     * Over the code nodes of the field, from its start to its separator or end.
     */
    FieldCodeTokenizer(Field field, FieldCodeInfo owner)
    {
        this.owner = owner;
        units = collect(field.getStart(), field.getSeparatorChar());
    }

    // ------------------------------------------------------------------------------------------
    // Tokens
    // ------------------------------------------------------------------------------------------

    /**
     * Reads the keyword, the first token. A code that starts with '=' (a formula) has "=" as its
     * keyword. allowSpaces lets evaluate(true) take the rest of the code as one token.
     */
    final void evaluateParseOnly(boolean allowSpaces)
    {
        this.allowSpaces = allowSpaces;
        position = 0;
        clearToken();

        int start = skipSpaces(0);
        // An empty or all-space code leaves no token and keywordUnit as it was.
        if (start >= units.size())
            return;

        int end;
        if (units.isPlain(start, '='))
            end = start + 1;
        else
        {
            end = start;
            // The keyword ends at plain white space or at a plain backslash after its first
            // character. DATE\@ gives DATE and leaves position on the backslash. Spaces inside a
            // nested field's result do not end it.
            while (end < units.size() && !units.isPlainSpace(end) && !(end > start && units.isPlain(end, '\\')))
                end++;
        }
        setToken(start, end, start, end, false);
        keywordUnit = start;
        position = end;
    }

    /**
     * Moves to the next token; false when the code has no more. With restAsOne (and spaces
     * allowed for the field type) the rest of the code is one token, spaces included.
     */
    final boolean evaluate(boolean restAsOne)
    {
        // position is the unit after the last token read. A false return also moves it to the end,
        // so later calls keep returning false.
        clearToken();
        int start = skipSpaces(position);
        int count = units.size();
        if (start >= count)
        {
            position = count;
            return false;
        }

        // allowSpaces is only set by evaluateParseOnly, so before that call restAsOne has no
        // effect.
        if (restAsOne && allowSpaces)
        {
            int end = count;
            while (end > start && units.isPlainSpace(end - 1))
                end--;
            // Trailing spaces are dropped and one pair of outer quotes is stripped from the
            // content. For a rest of "a b" followed by spaces, the text is a b and the outer range
            // keeps both quotes.
            if (end - start >= 2 && units.isPlain(start, '"') && units.isPlain(end - 1, '"'))
                setToken(start + 1, end - 1, start, end, false);
            else
                setToken(start, end, start, end, false);
            position = count;
            return true;
        }

        if (units.isPlain(start, '"'))
        {
            int i = start + 1;
            while (i < count)
            {
                // A backslash skips the unit after it, so an escaped quote does not end the token,
                // but the escape stays in the text: "a\"b" gives a\"b. A quote with no closing one
                // runs to the end of the code.
                if (units.isPlain(i, '\\') && i + 1 < count)
                {
                    i += 2;
                    continue;
                }
                if (units.isPlain(i, '"'))
                    break;
                i++;
            }
            // outerEnd includes the closing quote when there is one; without it both ends stop at
            // count.
            int outerEnd = Math.min(i + 1, count);
            setToken(start + 1, i, start, outerEnd, false);
            position = outerEnd;
            return true;
        }

        // A backslash as the last unit is no switch and falls through to the plain-word path as
        // the one-character word \.
        if (units.isPlain(start, '\\') && start + 1 < count)
        {
            setToken(start, start + 2, start, start + 2, true);
            position = start + 2;
            updateCalendar();
            return true;
        }

        int end = start;
        // A plain word ends only at plain white space, so quotes or backslashes inside it belong
        // to it: ab"c d gives ab"c.
        while (end < count && !units.isPlainSpace(end))
            end++;
        setToken(start, end, start, end, false);
        position = end;
        return true;
    }

    /**
     * True when the current token is a switch (an unquoted backslash and the character after it).
     */
    final boolean isUsingResult()
    {
        return isSwitch;
    }

    /**
     * The text of the current token, without its quotes; nested fields give their result text.
     */
    final String getActiveText()
    {
        return activeText;
    }

    /**
     * The styled text of the current token. Read from nodes it is read when the argument needs it
     * (null here); over plain code text it is that text.
     */
    final ImmutableText getActiveRuns()
    {
        if (activeText == null || units.hasNodes())
            return null;
        return ImmutableText.ofPlain(activeText);
    }

    /**
     * The range of the current token's content, or null over plain code text.
     */
    final CursorRange getCodeRange()
    {
        return units.rangeOf(contentStart, contentEnd);
    }

    /**
     * The range of the current token with its quotes, or null over plain code text.
     */
    final CursorRange getResultRange()
    {
        return units.rangeOf(outerStart, outerEnd);
    }

    // ------------------------------------------------------------------------------------------
    // The keyword's run
    // ------------------------------------------------------------------------------------------

    /**
     * The locale of the keyword's run, or 1024 (no locale) without one.
     */
    final int getStartOffset()
    {
        Inline run = getInlineNode();
        return run != null ? run.getFont().getLocaleId() : 1024;
    }

    /**
     * The calendar the date switches of the code ask for: 1 (Hijri) for \h, 3 (Saka Era) for \s,
     * 0 (Gregorian) otherwise.
     */
    final int getEndOffset()
    {
        return calendar;
    }

    /**
     * The right-to-left locale of the keyword's run, or 1024 (no locale) without one.
     */
    final int getSepOffset()
    {
        Inline run = getInlineNode();
        return run != null ? run.getFont().getLocaleIdBi() : 1024;
    }

    /**
     * Whether the keyword's run is right-to-left.
     */
    final boolean getBidi()
    {
        Inline run = getInlineNode();
        return run != null && run.getFont().getBidi();
    }

    /**
     * The run that holds the keyword, or null over plain code text or without a keyword.
     */
    final Inline getInlineNode()
    {
        // keywordUnit stays -1 until evaluateParseOnly finds a keyword.
        if (keywordUnit < 0)
            return null;
        Node node = units.nodeAt(keywordUnit);
        // Over plain text the unit's node is null, which also gives null here.
        return node instanceof Inline ? (Inline) node : null;
    }

    /**
     * Lets go of the collected code.
     */
    final void dispose()
    {
        // A fresh empty Units makes later reads behave as over an empty code instead of reading
        // the old nodes.
        units = new Units();
        owner = null;
        clearToken();
    }

    // ------------------------------------------------------------------------------------------
    // Static helpers
    // ------------------------------------------------------------------------------------------

    /**
     * The keyword of the code between the start and fc (the separator or end of its field).
     */
    static String evaluateText(FieldStart start, FieldChar fc)
    {
        // A tokenizer with no owner is enough, since only the keyword is read; an empty code gives
        // "" rather than null.
        FieldCodeTokenizer evaluator = new FieldCodeTokenizer((FieldCodeInfo) null, collect(start, fc));
        evaluator.evaluateParseOnly(false);
        String keyword = evaluator.getActiveText();
        return keyword != null ? keyword : "";
    }

    /**
     * True for the quote that encloses a field code argument. Copied or escaped argument text
     * drops it at its two edges (TextEscapeProcessor, FieldResultBuilder).
     */
    static boolean isQuoteChar(char c)
    {
        return c == '"';
    }

    /**
     * True for a character that may stand in a name: a letter, a digit or an underscore.
     */
    static boolean isIdentifierChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * True when the text starts with a letter or an underscore, the way a name starts.
     */
    static boolean startsWithIdentifier(String text)
    {
        if (text == null || text.isEmpty())
            return false;
        char c = text.charAt(0);
        return Character.isLetter(c) || c == '_';
    }

    /**
     * The text of the argument's range; a nested field gives its result text.
     */
    static String readText(ArgumentEntry argument)
    {
        CursorRange range = argument.getRange();
        if (range == null)
            return "";
        Units read = collect(range.getStartPosition(), range.getEndPosition());
        // Reading from the argument's own cursors takes the nodes' text as it is now, not the text
        // stored when the token was read.
        return read.textOf(0, read.size());
    }

    /**
     * The styled text of the argument's range: each run's text keeps the run's formatting; a
     * nested field gives its result.
     */
    static ImmutableText readRuns(ArgumentEntry argument)
    {
        CursorRange range = argument.getRange();
        if (range == null)
            return ImmutableText.EMPTY;
        Units read = collect(range.getStartPosition(), range.getEndPosition());
        TextBuilder builder = new TextBuilder(read.size());
        for (int i = 0; i < read.size(); i++)
        {
            // Markers of nested fields carry no text and are skipped; the units of a nested result
            // keep the formatting of their own runs.
            if (read.isMarker(i))
                continue;
            Node node = read.nodeAt(i);
            // Units come only from runs, but a node that is not an Inline still gets an empty
            // RunAttrCollection.
            RunAttrCollection style = node instanceof Inline ? ((Inline) node).getRunProperties() : new RunAttrCollection();
            builder.appendCharWithStyle(read.charAt(i), style);
        }
        return builder.toText();
    }

    // ------------------------------------------------------------------------------------------
    // Implementation
    // ------------------------------------------------------------------------------------------

    private FieldCodeTokenizer(FieldCodeInfo owner, Units units)
    {
        this.owner = owner;
        this.units = units;
    }

    private void clearToken()
    {
        activeText = null;
        isSwitch = false;
        // -1 makes rangeOf return null, so a range getter called with no token gives no range.
        contentStart = contentEnd = outerStart = outerEnd = -1;
    }

    private void setToken(int contentStart, int contentEnd, int outerStart, int outerEnd, boolean isSwitch)
    {
        this.contentStart = contentStart;
        this.contentEnd = contentEnd;
        this.outerStart = outerStart;
        this.outerEnd = outerEnd;
        this.isSwitch = isSwitch;
        // textOf leaves out marker units, so a nested field adds only its result text to the
        // token.
        activeText = units.textOf(contentStart, contentEnd);
    }

    private int skipSpaces(int from)
    {
        int i = from;
        while (i < units.size() && units.isPlainSpace(i))
            i++;
        return i;
    }

    private void updateCalendar()
    {
        // Only \h and \s change the calendar, and nothing resets it: the last such switch read
        // wins, and the value outlives evaluateParseOnly.
        if ("\\h".equals(activeText))
            calendar = 1;
        else if ("\\s".equals(activeText))
            calendar = 3;
    }

    /**
     * The code units from the node after start up to fc (not included).
     */
    private static Units collect(FieldStart start, FieldChar fc)
    {
        Units result = new Units();
        if (start == null || fc == null)
            return result;
        // The walk begins after the field start, so the start itself gives no unit; fc is reached
        // with offset 0 and, being a field character, adds nothing.
        walk(result, start.nextPreOrder(null), 0, fc, 0);
        return result;
    }

    /**
     * The units between two cursors.
     */
    private static Units collect(NodeCursor from, NodeCursor to)
    {
        Units result = new Units();
        if (from == null || to == null || from.getNode() == null || to.getNode() == null)
            return result;
        walk(result, from.getNode(), from.getOffset(), to.getNode(), to.getOffset());
        return result;
    }

    /**
     * Walks the nodes in document order from first (from its offset) to last (up to its offset).
     * Runs give one unit per character. A nested field gives a marker unit for its start and end,
     * and units for the text of its result; its code gives none.
     */
    private static void walk(Units result, Node first, int firstOffset, Node last, int lastOffset)
    {
        // One entry per open nested field: true once its separator has been passed.
        ArrayList<Boolean> open = new ArrayList<Boolean>();
        // Only reaching last ends this loop early; if last is never met the walk goes on until
        // nextPreOrder gives null.
        for (Node node = first; node != null; node = node.nextPreOrder(null))
        {
            boolean isFirst = node == first;
            boolean isLast = node == last;
            int from = isFirst ? Math.max(firstOffset, 0) : 0;

            switch (node.getNodeType())
            {
                case NodeType.RUN:
                {
                    String text = node.getText();
                    int to = isLast ? Math.min(lastOffset, text.length()) : text.length();
                    // Example: for runs "IF ", a nested field with code DATE and result 5, then "
                    // x", the units are I, F, space, start marker, 5, end marker, space, x. DATE
                    // gives none, as its run comes before the nested separator.
                    if (allInResult(open))
                        for (int i = from; i < to; i++)
                            result.add(text.charAt(i), node, i, !open.isEmpty(), false);
                    break;
                }
                case NodeType.FIELD_START:
                    // A field character counts only if the cursors do not pass it: as first with
                    // an offset above 0 the walk starts after it, and as last with offset 0 it
                    // ends before it.
                    if ((!isFirst || from == 0) && (!isLast || lastOffset > 0))
                    {
                        if (allInResult(open))
                            result.add('\u0013', node, 0, true, true);
                        // The entry is pushed even inside another field's code, so the matching
                        // separator and end update the right level.
                        open.add(Boolean.FALSE);
                    }
                    break;
                case NodeType.FIELD_SEPARATOR:
                    // A separator or end with no open field, as when the walk starts inside a
                    // nested field, is ignored.
                    if (!open.isEmpty() && (!isFirst || from == 0) && (!isLast || lastOffset > 0))
                        open.set(open.size() - 1, Boolean.TRUE);
                    break;
                case NodeType.FIELD_END:
                    if (!open.isEmpty() && (!isFirst || from == 0) && (!isLast || lastOffset > 0))
                    {
                        open.remove(open.size() - 1);
                        // The end marker is tested after the pop, against the same levels its
                        // start marker was tested against, so both markers are added or neither
                        // is.
                        if (allInResult(open))
                            result.add('\u0015', node, 0, true, true);
                    }
                    break;
                default:
                    break;
            }

            if (isLast)
                break;
        }
    }

    /**
     * True for an empty list, so text outside any nested field is always collected.
     */
    private static boolean allInResult(ArrayList<Boolean> open)
    {
        for (Boolean inResult : open)
            if (!inResult)
                return false;
        return true;
    }

    /**
     * The characters of a code with, read from nodes, the node and offset each comes from. Units
     * of nested fields neither split tokens nor open quotes; their start and end markers carry no
     * text.
     */
    private static final class Units
    {
        /**
         * The five lists run in parallel: index i of each describes unit i.
         */
        private final StringBuilder chars = new StringBuilder();
        private final ArrayList<Node> nodes = new ArrayList<Node>();
        private final ArrayList<Integer> offsets = new ArrayList<Integer>();
        private final ArrayList<Boolean> nested = new ArrayList<Boolean>();
        private final ArrayList<Boolean> markers = new ArrayList<Boolean>();
        private boolean hasNodes;

        void add(char c, Node node, int offset, boolean isNested, boolean isMarker)
        {
            chars.append(c);
            nodes.add(node);
            offsets.add(offset);
            nested.add(isNested);
            markers.add(isMarker);
            if (node != null)
                hasNodes = true;
        }

        int size()
        {
            return chars.length();
        }

        boolean hasNodes()
        {
            return hasNodes;
        }

        char charAt(int index)
        {
            return chars.charAt(index);
        }

        Node nodeAt(int index)
        {
            return nodes.get(index);
        }

        boolean isMarker(int index)
        {
            return markers.get(index);
        }

        /**
         * True for a character of the code itself (not of a nested field) equal to c.
         */
        boolean isPlain(int index, char c)
        {
            return !nested.get(index) && chars.charAt(index) == c;
        }

        boolean isPlainSpace(int index)
        {
            return !nested.get(index) && Character.isWhitespace(chars.charAt(index));
        }

        String textOf(int start, int end)
        {
            StringBuilder sb = new StringBuilder(Math.max(end - start, 0));
            for (int i = start; i < end; i++)
                if (!markers.get(i))
                    sb.append(chars.charAt(i));
            return sb.toString();
        }

        /**
         * The range over units [start, end); an empty token gives an empty range at start. Null
         * over plain text.
         */
        CursorRange rangeOf(int start, int end)
        {
            // Example: the content of "" is the empty span [start+1, start+1), giving an empty
            // range at the closing quote. A lone quote at the end of the code has its content
            // start at size() and gets null.
            if (!hasNodes || start < 0 || start >= size())
                return null;
            if (end <= start)
            {
                NodeCursor at = new NodeCursor(nodes.get(start), offsets.get(start));
                return new CursorRange(at, new NodeCursor(nodes.get(start), offsets.get(start)));
            }
            // The end cursor sits one past the offset of the last unit, just after its character.
            return new CursorRange(new NodeCursor(nodes.get(start), offsets.get(start)),
                    new NodeCursor(nodes.get(end - 1), offsets.get(end - 1) + 1));
        }
    }

    private FieldCodeInfo owner;
    private Units units;
    private boolean allowSpaces;
    /**
     * The unit where the next evaluate starts looking.
     */
    private int position;
    private int keywordUnit = -1;
    /**
     * 0 until a \h or \s switch is read.
     */
    private int calendar;
    private String activeText;
    private boolean isSwitch;
    /**
     * The content bounds hold the token's text, and the outer bounds the same token with its
     * quotes; all four are -1 with no token.
     */
    private int contentStart = -1;
    private int contentEnd = -1;
    private int outerStart = -1;
    private int outerEnd = -1;
}

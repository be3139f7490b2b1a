/*
 * Every edit follows the same pattern. The range to change is cut at run edges by extractRun, and
 * the new code text is built by toCodeText. That text goes into a fresh run with the field start's
 * formatting, placed next to a node of the range or before the field's separator character. Where
 * the edit replaces something, the old range is then removed.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Edits the code of a field in the document for FieldCodeInfo: arguments and switches are
 * replaced, added and removed as runs. FieldCodeInfo.update has cut the runs at the edges of the
 * stored ranges before, and reparses the code after, every edit. New text takes the formatting of
 * the field start. A value is written in quotes (with its quotes and backslashes escaped by a
 * backslash) when it is empty or holds white space or quotes, unless it is the last argument that
 * takes the rest of the code as it is (singleValue).
 */
final class FieldCodeEditor
{
    private FieldCodeEditor()
    {
    }

    /**
     * Removes the argument with its quotes.
     */
    static void removeArgument(ArgumentEntry argument) throws Exception
    {
        // removeRange skips a null range, one whose start has no node and an empty one, so
        // removing an argument that is not there does nothing.
        removeRange(argument.getOuterRange());
    }

    /**
     * Replaces the argument (with its quotes) by the value.
     */
    static void setArgumentValue(FieldCodeInfo info, ArgumentEntry argument, String value, boolean singleValue)
        throws Exception
    {
        CursorRange outer = argument.getOuterRange();
        if (outer == null || outer.getStartPosition().getNode() == null)
            return;

        outer.extractRun();
        Node at = outer.getStartPosition().getNode();
        // The new run goes in before the old range's start node and only then is the range
        // removed, so the anchor node is still in the tree at the insert and the new run lies
        // before the range.
        insertTextBefore(info.getField(), at, toCodeText(value, singleValue));
        outer.remove();
    }

    /**
     * Gives the switch the value as its argument: the argument it has is replaced, or the value
     * goes in right after a switch that has none.
     */
    static void setSwitchArgument(FieldCodeInfo info, FieldEntry fieldSwitch, String value) throws Exception
    {
        if (fieldSwitch.hasData())
        {
            // An existing argument is rewritten in place and never taken as the rest of the code,
            // as singleValue is passed as false.
            setArgumentValue(info, fieldSwitch.getData(), value, false);
            return;
        }

        CursorRange name = fieldSwitch.getRange();
        if (name == null || name.getEndPosition().getNode() == null)
            return;

        name.extractRun();
        Node after = name.getEndPosition().getNode();
        // The leading space separates the value from the switch name: \@ with dd MMMM gets " "dd
        // MMMM"" after it.
        insertTextAfter(info.getField(), after, " " + toCodeText(value, false));
    }

    /**
     * Adds the arguments after the last argument, before the first switch (or at the end of the
     * code when there is no switch). A null item leaves an empty argument ("").
     */
    static void appendArguments(FieldCodeInfo info, String[] arguments, boolean singleValue) throws Exception
    {
        StringBuilder text = new StringBuilder();
        // Example: {"a b", null} gives "a b" "". With singleValue, {"x", "y z"} gives x y z, the
        // last one left unquoted. An empty array still inserts a run of spaces.
        for (int i = 0; i < arguments.length; i++)
        {
            if (i > 0)
                text.append(' ');
            // Only the last of them may take the rest of the code.
            text.append(toCodeText(arguments[i] == null ? "" : arguments[i], singleValue && i == arguments.length - 1));
        }

        // Only the first switch the info returns is used as the anchor. When there is none, or it
        // has no range or start node, the text goes before the field's separator character with a
        // space on each side.
        Iterator<FieldEntry> switches = info.getSwitches().iterator();
        FieldEntry firstSwitch = switches.hasNext() ? switches.next() : null;
        if (firstSwitch != null && firstSwitch.getRange() != null && firstSwitch.getRange().getStartPosition().getNode() != null)
        {
            CursorRange name = firstSwitch.getRange();
            name.extractRun();
            // The trailing space keeps the new text apart from the switch name that follows it.
            insertTextBefore(info.getField(), name.getStartPosition().getNode(), text.append(' ').toString());
        }
        else
            insertTextBefore(info.getField(), info.getField().getSeparatorChar(), " " + text + " ");
    }

    /**
     * Adds the switch, with the value as its argument when there is one, at the end of the code.
     */
    static void addSwitch(FieldCodeInfo info, String name, String value) throws Exception
    {
        // Example: name \h with a null value gives " \h "; with "a b" it gives " \h "a b" ". The
        // outer spaces keep it apart from the code before and the separator after.
        StringBuilder text = new StringBuilder(" ").append(name);
        if (value != null)
            text.append(' ').append(toCodeText(value, false));
        text.append(' ');
        insertTextBefore(info.getField(), info.getField().getSeparatorChar(), text.toString());
    }

    /**
     * Removes the switch and its argument.
     */
    static void removeSwitch(FieldEntry fieldSwitch) throws Exception
    {
        // The argument follows the name, so it goes first and the name's range stays valid.
        if (fieldSwitch.hasData())
            removeRange(fieldSwitch.getData().getOuterRange());
        removeRange(fieldSwitch.getRange());
    }

    /**
     * The value as it is written in a field code (see the class comment).
     */
    static String toCodeText(String value, boolean singleValue)
    {
        // Example: say "hi" becomes "say \"hi\"". a\b has neither space nor quote, so it stays
        // unquoted and keeps its backslash as it is. An empty value becomes "". With singleValue
        // the value is returned untouched, even when empty.
        if (singleValue)
            return value;
        if (!needsQuotes(value))
            return value;

        StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '"' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static boolean needsQuotes(String value)
    {
        if (value.isEmpty())
            return true;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || c == '"')
                return true;
        }
        return false;
    }

    private static void removeRange(CursorRange range) throws Exception
    {
        if (range == null || range.getStartPosition().getNode() == null || range.isEmpty())
            return;
        range.remove();
    }

    private static void insertTextBefore(Field field, Node node, String text) throws Exception
    {
        node.getParentNode().insertBefore(newRun(field, text), node);
    }

    private static void insertTextAfter(Field field, Node node, String text) throws Exception
    {
        node.getParentNode().insertAfter(newRun(field, text), node);
    }

    private static Run newRun(Field field, String text)
    {
        FieldStart start = field.getStart();
        // Each new run gets a deep clone of the field start's run properties rather than the same
        // RunAttrCollection object.
        return new Run(start.getDocument(), text, (RunAttrCollection) start.getRunProperties().deepClone());
    }
}

/*
 * Static helpers for debug output. escapeText turns a string into a readable one-line form, using
 * backslash escapes for control characters, braced tags for private-use marker characters and hex
 * escapes for other unprintable ones. enter, exit and trace keep a shared nesting depth that
 * indents trace lines while tracing is on.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextEscaper
{

    static void checkName(String name)
        throws Exception
    {
    }

    static String escapeText(String text)
    {
        StringBuilder stringbuilder = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The named escapes are checked before the generic c < ' ' case, so a tab becomes \t
            // rather than \x09; a backslash is doubled so the output stays unambiguous.
            if (c == 0)
                NodeUtils.append(stringbuilder, "\\0");
            else
            if (c == '\007')
                NodeUtils.append(stringbuilder, "\\a");
            else
            if (c == '\b')
                NodeUtils.append(stringbuilder, "\\b");
            else
            if (c == '\t')
                NodeUtils.append(stringbuilder, "\\t");
            else
            if (c == '\n')
                NodeUtils.append(stringbuilder, "\\n");
            else
            if (c == '\013')
                NodeUtils.append(stringbuilder, "\\v");
            else
            if (c == '\f')
                NodeUtils.append(stringbuilder, "\\f");
            else
            if (c == '\r')
                NodeUtils.append(stringbuilder, "\\r");
            else
            if (c == '\\')
                NodeUtils.append(stringbuilder, "\\\\");
            else
            if (c == '\uE00F')
                NodeUtils.append(stringbuilder, "{sect}");
            else
            if (c == '\uE10D')
                NodeUtils.append(stringbuilder, "{para}");
            else
            if (c == '\uE010')
                NodeUtils.append(stringbuilder, "{omath}");
            else
            if (c == '\uE006')
                NodeUtils.append(stringbuilder, "{tbl}");
            else
            if (c == '\uE008')
                NodeUtils.append(stringbuilder, "{smarttag}");
            else
            if (c == '\uE018')
                NodeUtils.append(stringbuilder, "{sdtinline}");
            else
            if (ComparisonTextIndex.isCustomChar(c))
                NodeUtils.append(NodeUtils.append(stringbuilder, "{sdtblock").append(c - 0xe200), "}");
            else
            if (c == '\uE003')
                NodeUtils.append(stringbuilder, "{row}");
            else
            if (c == '\uE004')
                NodeUtils.append(stringbuilder, "{cell}");
            else
            if (c == '\uE013')
                NodeUtils.append(stringbuilder, "{fld}");
            else
            if (c == '\uE001')
                NodeUtils.append(stringbuilder, "{shape}");
            else
            if (c == '\uE014')
                NodeUtils.append(stringbuilder, "{ftn}");
            else
            if (c == '\uE015')
                NodeUtils.append(stringbuilder, "{annot}");
            else
            if (c == '\uE016')
                NodeUtils.append(stringbuilder, "{eof}");
            else
            if (c == '\uE017')
                NodeUtils.append(stringbuilder, "{aptab}");
            else
            if (c < ' ')
                NodeUtils.appendFormatted(stringbuilder, "\\x{0:x2}", new Object[] {
                    Integer.valueOf(((int) (c)))
                });
            else
            if (c < '\200' || Character.isLetterOrDigit(c))
                stringbuilder.append(c);
            else
                NodeUtils.appendFormatted(stringbuilder, "\\x{0:x4}", new Object[] {
                    Integer.valueOf(((int) (c)))
                });
        }

        return stringbuilder.toString();
    }

    static void throwUnexpectedNode(Node node)
    {
        throw new IllegalStateException(MessageFormatter.format("Unexpected node type '{0}'.",
            Integer.valueOf(node.getNodeType())));
    }

    /**
     * enter and exit must be called in pairs around nested work. nesting is one static counter
     * shared by every caller, and trace indents two spaces per level.
     */
    static void enter()
    {
        nesting++;
    }

    static void exit()
    {
        nesting--;
    }

    /**
     * Writes the message to the trace log, indented by the current nesting, while tracing is on.
     */
    static void trace(String message)
    {
        if (!tracing)
            return;

        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < nesting; i++)
            indent.append("  ");
        MessageFormatter.trace("{0}{1}", indent.toString(), message);
    }

    /**
     * Tracing is off by default, so trace returns before building anything until this flag is set.
     */
    static boolean tracing = false;
    private static int nesting;

}

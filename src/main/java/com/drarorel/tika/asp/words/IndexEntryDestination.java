/*
 * Builds an XE index-entry field. The outer group of key type 132 opens and closes the field, and
 * nested groups of types 133 and 134 supply the entry text and the cross-reference. Control words
 * set the bold, italic, font and sort-key options. While these groups are open, the reader state's
 * inIndexEntry flag is set. When the field body is written, the collected options become switches
 * in a fixed order after the field code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Handles the XE field.<br><br>
 */
final class IndexEntryDestination extends FieldResultHandler
{
    IndexEntryDestination(RtfReaderState context)
    {
        super(context);
    }

    @Override
	final void beginElement(RtfToken token) throws Exception
    {
        if (getCurrentKey().getType() == 132)
            beginField();

        // The flag is set before the base class begins the element, so the base class already sees
        // the entry state.
        readerState.inIndexEntry = true;

        super.beginElement(token);
    }

    @Override
	final void endElement() throws Exception
    {
        if (getCurrentKey().getType() == 132)
            endField();

        super.endElement();

        // The flag is cleared only after the base class has ended the element, so that work still
        // runs with the flag set.
        readerState.inIndexEntry = false;
    }

    //region Field Code

    @Override
	final void handleProperty(RtfToken token) throws Exception
    {
        if (getCurrentKey().getType() != 132)
            super.handleProperty(token);

        // The keyword's position in indexKeywords selects the case, and any other index goes to
        // the base class.
        switch (indexKeywords.indexOf(token.getName()))
        {
            case 0: // bxe
                bold = true;
                break;
            case 1: // ixe
                italic = true;
                break;
            case 2: // xef
                // The numeric parameter becomes a one-character string, which is later written as
                // the font switch value.
                entryFont = Character.toString((char) token.readParam());
                break;
            case 3: // yxe
            case 4: // pxe
                sortKey = token.getText();
                break;
            default:
                super.handleProperty(token);
                break;
        }
    }

    @Override
	final void handleValue(RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 133:
                entryText = token.getText();
                break;
            case 134:
                crossReference = token.getText();
                break;
            default:
                super.handleValue(token);
                break;
        }
    }

    private boolean bold;
    private boolean italic;
    private String entryFont;
    private String crossReference;
    private String entryText;
    private String sortKey;

    @Override
    protected final void writeFieldBody() throws Exception
    {
        // Switches go out in the order b, i, f, t, r, y. For example, with bold set and entry text
        // Term, the sink receives \b and then \t "Term".
        if (bold)
            getContentSink().insertText("\\b ");

        if (italic)
            getContentSink().insertText("\\i ");

        if (StringUtil2.isNotEmpty(entryFont))
            getContentSink().insertText(MessageFormatter.format("\\f \"{0}\" ", entryFont));

        if (StringUtil2.isNotEmpty(entryText))
            getContentSink().insertText(MessageFormatter.format("\\t \"{0}\" ", entryText));

        if (StringUtil2.isNotEmpty(crossReference))
            getContentSink().insertText(MessageFormatter.format("\\r \"{0}\" ", crossReference));

        if (StringUtil2.isNotEmpty(sortKey))
            getContentSink().insertText(MessageFormatter.format("\\y \"{0}\" ", sortKey));
    }

    @Override
	final ElementHandler createChildHandler(HandlerKey key) throws Exception
    {
        switch (key.getType())
        {
            case 133:
            case 134:
                // Returning this sends the text of the nested entry and cross-reference groups to
                // handleValue here.
                return this;
            default:
                return super.createChildHandler(key);
        }
    }

    @Override
    protected final String fieldCode()
    {
        return " XE ";
    }

    /**
     * Positions must match the switch cases in handleProperty. The last entry is the starred
     * form.
     */
    private static final KeywordTable indexKeywords = new KeywordTable("\\bxe", "\\ixe", "\\xef", "\\yxe", "\\*\\pxe");

    //endregion

    /**
     * Swaps escaped and unescaped colons: "\:" becomes ":" and ":" becomes "\:".
     *
     * @param s The string to process.
     *
     * @return The processed string.
     */
    static String escapeColons(String s)
    {
        // Escaped colons are first turned into a marker character so the next step does not escape
        // them again. For example, a:b\:c becomes a\:b:c.
        s = s.replace("\\:", Character.toString((char) 57345));
        s = s.replace(":", "\\:");
        s = s.replace(Character.toString((char) 57345), ":");
        return s;
    }
}

/*
 * Collects the entries of one RTF header table into a list. handleValue splits text at semicolons
 * into a shared StringBuilder, and each group start, group end or element end closes whatever is
 * pending, so a group boundary ends an entry even without a semicolon. Entries are trimmed and
 * blank ones are dropped before they go into the list that getEntries returns, which is the field
 * itself.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Reads a table destination of the RTF header (destination type 116) whose content the document
 * model does not keep. Its entries are read the way the other header tables are: each plain group,
 * or each run of text ended by a semicolon, is one entry; the entries are collected in order.
 * Control words inside the table are reported as not supported.
 */
final class TableDestinationHandler extends ElementHandler
{
    TableDestinationHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception
    {
        // Every control word goes to handleUnknown and leaves the pending entry unchanged.
        handleUnknown(token);
    }

    /**
     * Text is added to the current entry; every semicolon closes the entry read so far.
     */
    @Override
    final void handleValue(RtfToken token) throws Exception
    {
        String text = token.getText();
        int start = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == ';')
            {
                current.append(text, start, i);
                endEntry();
                start = i + 1;
            }
        }
        // Text after the last semicolon stays pending. For example, the tokens "Ar" and then
        // "ial;" are joined into the single entry "Arial".
        current.append(text, start, text.length());
    }

    @Override
    final void onGroupStart() throws Exception
    {
        endEntry();
    }

    @Override
    final void onGroupEnd() throws Exception
    {
        endEntry();
    }

    @Override
    final void endElement() throws Exception
    {
        endEntry();
    }

    /**
     * The entries read so far, in the order of the table.
     */
    final ArrayList<String> getEntries()
    {
        return entries;
    }

    /**
     * Closes the current entry; an entry with no text but blanks is not kept.
     */
    private void endEntry()
    {
        String entry = current.toString().trim();
        if (entry.length() > 0)
            entries.add(entry);
        current.setLength(0);
    }

    private final ArrayList<String> entries = new ArrayList<String>();
    private final StringBuilder current = new StringBuilder();
}

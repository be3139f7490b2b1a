/*
 * Writes an action as a template method: writeAction frames the dictionary and fills in /S, and
 * subclasses add only the rest.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A PDF action dictionary, written inline where it is used (an /OpenAction, a link's /A):
 * << /S /type ...entries... >>. Subclasses give the type and their own entries.
 */
abstract class Action
{
    /** The action type, the value of /S without the slash (e.g. "GoTo", "URI"). */
    abstract String getActionType();

    /** Writes the entries particular to the action type. */
    abstract void writeEntries(PdfOutput writer) throws Exception;

    /** Writes the whole action dictionary. */
    final void writeAction(PdfOutput writer) throws Exception
    {
        writer.write("<<");
        writer.writeEntry("/S", "/" + getActionType());
        // The subclass entries come after /S and must not close the dictionary, because the
        // closing >> is written next.
        writeEntries(writer);
        writer.write(">>");
    }
}

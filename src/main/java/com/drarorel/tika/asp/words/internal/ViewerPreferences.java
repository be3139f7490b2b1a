/*
 * Keeps the DisplayDocTitle flag and writes it into a PDF dictionary when the object's body is
 * written.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The catalog's /ViewerPreferences dictionary. The catalog creates it on first access; only the
 * preferences that were set are written.
 */
final class ViewerPreferences extends PdfObject
{
    private boolean displayDocTitle;

    ViewerPreferences(DocumentContext context)
    {
        super(context);
    }

    /**
     * Whether the viewer's title bar shows the document title (from the document information)
     * instead of the file name.
     */
    final boolean getDisplayDocTitle()
    {
        return displayDocTitle;
    }

    final void setDisplayDocTitle(boolean value)
    {
        this.displayDocTitle = value;
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception
    {
        out.write("<<");
        // With the flag false the entry is left out and the body is the empty dictionary <<>>.
        if (displayDocTitle)
            out.writeEntry("/DisplayDocTitle", "true");
        out.write(">>");
    }
}

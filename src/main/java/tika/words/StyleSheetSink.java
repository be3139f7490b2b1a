/*
 * A base for style sheet targets: write hands the CSS to the subclass, and isWritten turns true
 * only if writeContent returns without throwing.
 */
package tika.words;

abstract class StyleSheetSink
{
    final void write(String __css) throws Exception
    {
        writeContent(__css);
        written = true;
    }

    abstract String getUri() throws Exception;

    final boolean isWritten()
    {
        return written;
    }

    protected abstract void writeContent(String __css) throws Exception;

    private boolean written;
}

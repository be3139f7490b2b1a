/*
 * Stores the generated CSS as a text/css entry named styles.css in a child entry list, and reports
 * styles.css as its URI.
 */
package tika.words;

import tika.words.internal.TextEncoding;

final class StyleSheetEntry extends StyleSheetSink
{
    StyleSheetEntry(ChildEntryList pList)
    {
        archive = pList;
    }

    @Override
    final String getUri()
    {
        return "styles.css";
    }

    @Override
    protected final void writeContent(String __css) throws Exception
    {
        TextEncoding mediaType = new TextEncoding(false);
        archive.add(new TextContent(mediaType, "text/css", "styles.css", __css));
    }

    private ChildEntryList archive;
}

/*
 * Provides a default theme that is parsed once from an embedded XML resource and cached in a
 * static field shared by every instance. getTheme loads it lazily under a static lock. loadTheme
 * reads the resource through a PartElement into a paragraph reader built over a placeholder part,
 * then passes that reader to ThemeParser.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontSources;
import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;

final class ThemeLoader implements ThemeProvider
{
    @Override
    public final Theme getTheme() throws Exception
    {
        // The outer check skips locking once the theme is loaded, and the inner check stops a
        // second thread from loading it again. If loadTheme throws, the field stays null and the
        // next call retries.
        if (cachedTheme == null)
        {
            synchronized(lock)
            {
                if (cachedTheme == null)
                    cachedTheme = loadTheme();
            }
        }

        return cachedTheme;
    }

    private static Theme loadTheme() throws Exception
    {
        String themeResourceName = "Aspose.Words.Resources.theme1.xml";

        OutputSink stream = FontSources.loadResource(themeResourceName, Document.class);
        try
        {
            stream.setPosition(0);

            // Read the XML.
            PartElement xmlReader = new PartElement(stream, new CompatibilitySettings());

            MainDocumentReader docReader = ReaderFactory.newParaReaderWithValue(createEmptyPart());
            docReader.readFrom(xmlReader);

            // Load the theme.
            return ThemeParser.readThemeDocument(docReader);
        }
        finally
        {
            // Closes the resource stream on both success and failure.
            if (stream !=null) stream.close();
        }
    }

    private static PackagePart createEmptyPart() throws Exception
    {
        // Builds an in-memory part holding an empty document element and rewinds it so the reader
        // starts from the beginning.
        PackagePart part = new PackagePart("document.xml", "test");

        part.setStream(new ByteBuffer2());
        CollectionUtil.writeString("<document />", part.getStream());
        part.getStream().setPosition(0);

        return part;
    }

    private static Theme cachedTheme;
    private static Object lock = new Object();
}

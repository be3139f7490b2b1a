package tika.words;

/**
 * Loads Markdown source into a document.
 */
final class MarkdownWordSaver implements EncryptedSource {
    /**
     * Creates a loader that reads Markdown into the given document.
     * @param sink Underlying stream to read from.
     * @param options Document loading options.
     * @param info Document load format info.
     * @param document Document to load the Markdown into.
     */
    MarkdownWordSaver(tika.words.internal.OutputSink sink, LoadOptions options, FileFormatInfo info, Document document) throws Exception {
        // The renderer is built here, so document defaults are set before unlock runs.
        tika.words.internal.TextEncoding encoding = TxtDocumentLoader.resolveCharset(options, info);
        source = new tika.words.internal.HtmlContentWriter(sink, encoding);
        renderer = new MarkdownWordRenderer(document);
    }

    /**
     * Assembles Markdown document tree and renders it into the document.
     */
    @Override
    public final void unlock() throws Exception {
        MarkdownReader reader;
        (reader = new MarkdownReader()).read(source);
        reader.render(renderer);
    }

    @Override
    public final tika.words.internal.OutputSink openStream() {
        // This source has no separate stream to hand out.
        return null;
    }

    @Override
    public final boolean isEncrypted() {
        return false;
    }

    private tika.words.internal.HtmlContentWriter source;
    private MarkdownWordRenderer renderer;
}

package tika.words;

import tika.words.internal.OutputSink;

/**
 * Imports an HTML fragment into a document through a document builder.
 */
final class DocumentLoadTask3 implements EncryptedSource{
    /**
     * A null options argument is replaced by a fresh ToggleFlags. Despite its name, mFileName
     * holds the HTML snippet text.
     */
    DocumentLoadTask3(String snippet, ToggleFlags options, DocumentBuilder builder) {
        mOptions = options != null ? options : new ToggleFlags();
        mFileName = snippet;
        mBuilder = builder;
    }

    @Override
    public final void unlock() throws Exception {
        // Resources resolve through the target document's own callbacks. Default HtmlLoadOptions
        // are used, since this task takes no load options.
        Document document = mBuilder.getDocument();
        ResourceResolver resourceResolver = new ResourceResolver(document.getResourceLoadingCallback(), document.getWarningCallback());
        HtmlImporter2 conv = new HtmlImporter2(
                new HtmlLoadOptions(), 50, resourceResolver);
        // The fragment goes in through the builder, not by replacing the document.
        conv.convertFragment(mFileName, mBuilder, mOptions);
    }

    /**
     * True when this object performs encryption of the output data.
     */
    @Override
    public final boolean isEncrypted() {
        return false;
    }

    /**
     * Returns stream which contains encrypted or decrypted data of initial input stream.
     */
    @Override
    public final OutputSink openStream() {
        return null;
    }

    private ToggleFlags mOptions;
    private String mFileName;
    private DocumentBuilder mBuilder;
}

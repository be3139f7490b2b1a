/*
 * Adapts an HTML source to the EncryptedSource contract. It reports no encryption, and openStream
 * returns null. The real work happens in unlock, which imports the held source into the held
 * document using HTML load options.
 */
package tika.words;

import tika.words.internal.OutputSink;

final class HtmlDocumentEntry implements EncryptedSource
{
    /**
     * The constructor
     */
    HtmlDocumentEntry(OutputSink source, LoadOptions loadOptions, Document document)
    {
        this.loadOptions = loadOptions;
        this.source = source;
        this.document = document;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEncrypted()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final OutputSink openStream()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void unlock() throws Exception
    {
        // Options that are not already HtmlLoadOptions are wrapped in a new HtmlLoadOptions built
        // from them, so the importer receives the HTML-specific type.
        HtmlLoadOptions loadOptions = (HtmlLoadOptions)((this.loadOptions instanceof HtmlLoadOptions) ? this.loadOptions : new HtmlLoadOptions(this.loadOptions));
        HtmlImporter importer = new HtmlImporter(loadOptions);
        importer.load(source, document);
    }

    /**
     * The document to load.
     */
    private OutputSink source;

    /**
     * The document object to work with.
     */
    private Document document;

    /**
     * The load options.
     */
    private LoadOptions loadOptions;
}

/*
 * Loads HTML from an input stream into a given document when unlock is called. It picks an
 * encoding, converts the load options to HtmlLoadOptions and builds a resource resolver from the
 * options' callback, the web request timeout and the document's warning callback. It then runs
 * HtmlImporter2 over the stream. It reports no encryption and returns no stream.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;

/**
 * Loads HTML content from a stream into a document.
 */
final class StreamLoadTask implements EncryptedSource{
    StreamLoadTask(OutputSink input, LoadOptions loadOptions,
                   FileFormatInfo formatInfo, Document document) {
        // loadOptions must be non-null, because unlock dereferences it before any check;
        // formatInfo may be null.
        mLoadOptions = loadOptions;
        mInput = input;
        mFormatInfo = formatInfo;
        mDocument = document;
    }

    @Override
    public final void unlock() throws Exception {
        // The encoding comes from the load options first, then from the format info. If neither
        // supplies one, it stays null and is passed to the importer as is.
        TextEncoding encoding = null;
        if (mLoadOptions.getEncodingHolder() != null)
            encoding = mLoadOptions.getEncodingHolder();
        else if (mFormatInfo != null)
            encoding = mFormatInfo.getEncodingInfo();

        HtmlLoadOptions htmlLoadOptions = null;
        // Any other LoadOptions is converted through the HtmlLoadOptions constructor that takes a
        // LoadOptions.
        if (mLoadOptions instanceof HtmlLoadOptions) {
            htmlLoadOptions = (HtmlLoadOptions) mLoadOptions;
        } else
            htmlLoadOptions = new HtmlLoadOptions(mLoadOptions);

        ResourceResolver resolver = new ResourceResolver(htmlLoadOptions.getResourceLoadingCallback(),
                mDocument.getWarningCallback());
        resolver.setWebRequestTimeout(htmlLoadOptions.getWebRequestTimeout());

        HtmlImporter2 conv = new HtmlImporter2(
                htmlLoadOptions, 50, resolver);
        conv.convert(mInput, encoding, mDocument);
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

    private LoadOptions mLoadOptions;
    private OutputSink mInput;
    private FileFormatInfo mFormatInfo;
    private Document mDocument;
}

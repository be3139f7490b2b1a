/*
 * Loads a document into the given Document when unlock is called. With option level 2 it first
 * tries DocReader.read on the source. If the level differs or that read returns false, it builds a
 * DocumentLoader from protection data and runs it. The EncryptedSource side reports no encryption
 * and returns no stream.
 */
package tika.words;

import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;

/**
 * Handles document loading internals.
 */
final class DocumentLoadTask implements EncryptedSource
{
    /**
     * Creates a new DocumentLoadTask.
     */
    DocumentLoadTask(OutputSink source, LoadOptions options, FileFormatInfo formatInfo, Document doc)
    {
        this.options = options;
        this.formatInfo = formatInfo;
        this.source = source;
        this.document = doc;
    }

    private LoadOptions options;
    private FileFormatInfo formatInfo;
    private OutputSink source;
    private Document document;

    @Override
    public final void unlock() throws Exception
    {
        // Short-circuit: DocReader.read runs only when the level is 2. The full loader runs when
        // the level differs or the read returns false.
        if (options.getLevel() != 2 || !DocReader.read(source, document))
        {
            boolean encrypted = false;
            OleNativeWriter fileData = null;
            // With format info, both the protection data and the encrypted flag come from it.
            // Without it, the raw source is wrapped and encrypted stays false.
            if (formatInfo != null)
            {
                fileData = formatInfo.getProtectionInfo();
                encrypted = formatInfo.isEncrypted();
            }
            else
            {
                fileData = new OleNativeWriter(source);
            }
            DocumentLoader loader = new DocumentLoader( fileData, document, options, encrypted);
            loader.load();
        }
    }

    @Override
    public final boolean isEncrypted()
    {
        return false;
    }

    @Override
    public final OutputSink openStream()
    {
        return null;
    }

}

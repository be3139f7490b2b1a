/*
 * Adapts CHM loading to the Encryptable interface. It reports no encryption and no data stream.
 * decrypt is where the topics are actually loaded into the document, through a ChmTopicLoader
 * built from the stored input and options.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * Loads CHM files.
 */
final class ChmDocumentLoader implements Encryptable
{
    private InputSource storage;
    private LoadOptions loadOptions;
    private Document document;

    ChmDocumentLoader(InputSource storage, LoadOptions loadOptions, Document document)
    {
        this.storage = storage;
        this.loadOptions = loadOptions;
        this.document = document;
    }

    @Override
    public final boolean isEncrypted()
    {
        return false;
    }

    @Override
    public final InputSource getDataStream()
    {
        return null;
    }

    @Override
    public final void decrypt() throws Exception
    {
        // A new topic loader is created on each call, so nothing from an earlier load is reused.
        ChmTopicLoader topicLoader = new ChmTopicLoader(storage, document);
        topicLoader.loadTopics(loadOptions);
    }
}

package com.drarorel.tika.asp.words;

import java.io.OutputStream;

/**
 * Contains attributes that can be modified by the callback function, which
 * affect how the document part is saved.
 */
public class DocumentPartSavingArgs
{
    DocumentPartSavingArgs(Document document, String docPartFileName)
    {
        this.document = document;
        documentPartFileName = docPartFileName;
    }

    /**
     * Gets the Document object that is being saved.
     */
    public Document getDocument()
    {
        return document;
    }

    /**
     * Gets or sets the file name associated with the specified document part.
     */
    public String getDocumentPartFileName()
    {
        return documentPartFileName;
    }
    public void setDocumentPartFileName(String value) throws Exception
    {
        // Null or empty values are rejected before the path check.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNullOrEmpty(value, "DocumentPartFileName");
        // Any directory part makes the value differ from its file name. "img/a.png" yields "a.png"
        // and throws, while "a.png" passes.
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(com.drarorel.tika.asp.words.internal.PathUtil.getFileName(value), value))
            throw new IllegalArgumentException("DocumentPartFileName must be a file name without path.");

        documentPartFileName = value;
    }

    /**
     * When true the stream set using setDocumentPartStream stays open
     * after the part is saved.
     */
    public boolean getKeepDocumentPartStreamOpen() { return keepDocumentPartStreamOpen; }
    public void setKeepDocumentPartStreamOpen(boolean value) { keepDocumentPartStreamOpen = value; }

    /**
     * Gets the stream where the document part being saved can be written to.
     */
    public OutputStream getDocumentPartStream()
    {
        // Unwraps the stored stream back into an OutputStream.
        return com.drarorel.tika.asp.words.internal.InputSource.toOutputStream(partStream);
    }

    /**
     * Specifies the stream where the document part must be written to.
     */
    public void setDocumentPartStream(OutputStream value)
    {
        // Stored wrapped. hasPartStream reports whether this was called.
        partStream = com.drarorel.tika.asp.words.internal.InputSource.fromOutputStream(value);
    }

    /**
     * True when stream is set using SetDocumentPartStream method.
     */
    final boolean hasPartStream()
    {
        return partStream != null;
    }

    /**
     * Provides access to properties of stream options.
     */
    final OutputHolder getPartStreamOptions()
    {
        // A new holder is made on every call, with the keep-open flag as it stands at that moment.
        return new OutputHolder(partStream, keepDocumentPartStreamOpen);
    }

    private Document document;
    private String documentPartFileName;
    private com.drarorel.tika.asp.words.internal.InputSource partStream;
    private boolean keepDocumentPartStreamOpen;
}

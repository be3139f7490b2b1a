package com.drarorel.tika.asp.words;

import java.io.OutputStream;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class ResourceSavingArgs
{
    // Describes a resource being saved and allows its file name, URI and output stream to be changed.

    ResourceSavingArgs(Document doc, String fileName, String uri)
    {
        // Neither argument is checked here, so the constructor accepts any file name and URI.
        StringUtil2.isNotEmpty(fileName);
        StringUtil2.isNotEmpty(uri);
        mDocument = doc;
        mResourceFileName = fileName;
        mResourceFileUri = uri;
    }

    /**
     * Gets the document that is being saved.
     */
    public Document getDocument()
    {
        return mDocument;
    }

    /**
     * Gets or sets the file name (excluding the path) that will be used to save the resource.
     * New file name must be file name without path.
     */
    public String getResourceFileName()
    {
        return mResourceFileName;
    }

    public void setResourceFileName(String value) throws Exception {
        // A null name is rejected before the file-name part is extracted.
        NodeUtils.requireNotNull(value, "ResourceFileName");

        // The check compares the extracted file-name part with the whole value. The original value
        // is stored, not the extracted part. On failure the previous name is kept.
        String fileName = PathUtil.getFileName(value);
        if (!MessageFormatter.areEqual(fileName, value))
            throw new IllegalArgumentException("ResourceFileName must be a file name without path.");

        mResourceFileName = value;
    }

    /**
     * Gets or sets the URI or the file path that will be used to reference the resource in the document.
     */
    public String getResourceFileUri()
    {
        return mResourceFileUri;
    }

    public void setResourceFileUri(String value)
    {
        NodeUtils.requireNotNull(value, "ResourceFileUri");

        mResourceFileUri = value;
        // The constructor's URI never sets this flag. Only an explicit call does, even if it
        // passes the same URI.
        mResourceFileUriSet = true;
    }

    /**
     * Returns true if ResourceFileUri has been set.
     */
    final boolean isResourceFileUriSet()
    {
        return mResourceFileUriSet;
    }

    private boolean mResourceFileUriSet;

    /**
     * Gets or sets a value indicating whether the user code is responsible for closing the current resource
     * stream (the default is false).
     */
    public boolean getKeepResourceStreamOpen()
    {
        return mKeepResourceStreamOpen;
    }
    public void setKeepResourceStreamOpen(boolean value)
    {
        // When false, whoever writes the resource is expected to close the stream.
        mKeepResourceStreamOpen = value;
    }
    private boolean mKeepResourceStreamOpen;

    /**
     * Gets or sets the OutputStream that will be used to write the resource to.
     */
    public OutputStream getResourceStream()
    {
        return mResourceStream;
    }

    public void setResourceStream(OutputStream value)
    {
        // There is no null check, so null can be set to clear a stream supplied earlier.
        mResourceStream = value;
    }
    private OutputStream mResourceStream;

    private Document mDocument;
    private String mResourceFileName;
    private String mResourceFileUri;
}

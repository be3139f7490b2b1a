/*
 * Describes one resource written alongside a document: a file name, a URI and an optional output
 * stream to receive its data. Name and URI are required from construction on, while the stream and
 * the keep-open flag are left to the caller. Package code can ask whether a URI was set through
 * the setter and whether a stream is present.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.OutputStream;

public final class EmbeddedResource
{
    /**
     * Rejects a null name or URI, but unlike the name setter does not require the name to lack a
     * path; uriSet stays false here.
     */
    public EmbeddedResource(final String resourceFileName, final String resourceFileUri)
    {
        MessageFormatter.checkNotNull(resourceFileName);
        MessageFormatter.checkNotNull(resourceFileUri);
        this.resourceFileName = resourceFileName;
        this.resourceFileUri = resourceFileUri;
    }

    public final String getResourceFileName()
    {
        return this.resourceFileName;
    }

    public final void setResourceFileName(final String value) throws Exception
    {
        NodeUtils.checkNotNull(value, "ResourceFileName");
        // The value is accepted only when PathUtil.getFileName returns it unchanged, so a name
        // that function would shorten is rejected.
        if (MessageFormatter.areEqual(PathUtil.getFileName(value), value))
        {
            this.resourceFileName = value;
            return;
        }
        throw new IllegalArgumentException("ResourceFileName must be a file name without path.");
    }

    public final String getResourceFileUri()
    {
        return this.resourceFileUri;
    }

    public final void setResourceFileUri(final String value)
    {
        NodeUtils.checkNotNull(value, "ResourceFileUri");
        this.resourceFileUri = value;
        // Marks the URI as chosen through this setter; the constructor's URI does not count, so
        // isUriSet reports only calls made here.
        this.uriSet = true;
    }

    final boolean isUriSet()
    {
        return this.uriSet;
    }

    public final OutputStream getResourceStream()
    {
        return this.resourceStream;
    }

    public final void setResourceStream(final OutputStream value)
    {
        this.resourceStream = value;
    }

    final boolean hasStream()
    {
        return this.resourceStream != null;
    }

    public final boolean getKeepResourceStreamOpen()
    {
        return this.keepStreamOpen;
    }

    public final void setKeepResourceStreamOpen(final boolean value)
    {
        this.keepStreamOpen = value;
    }

    private OutputStream resourceStream;

    private String resourceFileName;

    private String resourceFileUri;

    private boolean uriSet;

    private boolean keepStreamOpen;
}

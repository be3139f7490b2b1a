/*
 * Describes where a resource file goes: its name, a URI, an optional output stream and whether
 * that stream stays open. The constructor requires both strings to be non-empty, while the setters
 * reject null. The name setter also rejects any value with a path part. hasUriSet and hasStream
 * report what has been supplied.
 */
package tika.words.internal;

import java.io.OutputStream;

public final class ResourceDescriptor {
    public ResourceDescriptor(String resourceFileName, String resourceFileUri) {
        StringUtil.requireNonEmpty(resourceFileName);
        StringUtil.requireNonEmpty(resourceFileUri);
        this.resourceFileName = resourceFileName;
        this.resourceFileUri = resourceFileUri;
    }

    public final String getResourceFileName() {
        return resourceFileName;
    }

    public final void setResourceFileName(String resourceFileName) throws Exception {
        CollectionUtil.checkNotNull(resourceFileName, "ResourceFileName");
        String baseName = PathUtils.getFileName(resourceFileName);
        // If the file-name part that PathUtils extracts is not the same name as the whole value,
        // the value carries a path and is refused.
        if (!MessageFormatter.isSameFileName(baseName, resourceFileName)) {
            throw new IllegalArgumentException("ResourceFileName must be a file name without path.");
        }
        this.resourceFileName = resourceFileName;
    }

    public final String getResourceFileUri() {
        return resourceFileUri;
    }

    public final void setResourceFileUri(String resourceFileUri) {
        CollectionUtil.checkNotNull(resourceFileUri, "ResourceFileUri");
        this.resourceFileUri = resourceFileUri;
        // hasUri becomes true only here, so a URI given to the constructor leaves hasUriSet false.
        hasUri = true;
    }

    final boolean hasUriSet() {
        return hasUri;
    }

    public final OutputStream getResourceStream() {
        return resourceStream;
    }

    public final void setResourceStream(OutputStream resourceStream) {
        this.resourceStream = resourceStream;
    }

    final boolean hasStream() {
        // Setting null makes this false again.
        return (resourceStream == null) ? false : true;
    }

    public final boolean getKeepResourceStreamOpen() {
        return keepStreamOpen;
    }

    public final void setKeepResourceStreamOpen(boolean keepStreamOpen) {
        this.keepStreamOpen = keepStreamOpen;
    }

    private String resourceFileName;
    private String resourceFileUri;
    private boolean hasUri;
    private OutputStream resourceStream;
    private boolean keepStreamOpen;
}

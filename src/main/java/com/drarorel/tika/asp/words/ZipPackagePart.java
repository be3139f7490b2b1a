/*
 * Represents one entry of a zip package: a name such as "/META-INF/manifest.xml" and the buffer
 * that holds its bytes. Everything else is derived from the name: the entry name, the
 * relationships test, whether the entry is listed in an ODF manifest, and the content type by
 * extension. The buffer can be read or replaced at any time, and its contents are left to the
 * callers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;

final class ZipPackagePart {
    ZipPackagePart(String name) throws Exception {
        // Starts with a new empty buffer, which callers fill through getStream().
        this(name, new ByteBuffer2());
    }

    /**
     * The buffer is kept by reference, so anything the caller later writes to it shows up in this
     * part.
     */
    ZipPackagePart(String name, ByteBuffer2 stream) {
        NodeUtils.checkNotEmpty(name, "PackagePart.Name");
        this.name = name;
        this.stream = stream;
    }

    final String getName() {
        return name;
    }

    final String getEntryName() {
        return FieldUtils.getPathSegment(name);
    }

    final ByteBuffer2 getStream() {
        return stream;
    }

    final void setStream(ByteBuffer2 stream) {
        this.stream = stream;
    }

    final boolean isRelationships() {
        final ZipPackagePart y = this;
        return FieldUtils.isMainPartName(name);
    }

    /**
     * An ODF manifest lists every file of the package except the mimetype entry and the manifest
     * itself.
     */
    final boolean isListedInManifest() {
        // The comparison is exact and case-sensitive, so names must carry the leading slash;
        // "/Mimetype" would be listed.
        return !"/mimetype".equals(name) && !"/META-INF/manifest.xml".equals(name);
    }

    final String getContentType() throws Exception {
        // The case numbers follow the order of the suffixes in CONTENT_TYPE_SUFFIXES, so
        // reordering that table changes the mapping. Any other extension, or none, gives an empty
        // string rather than null.
        switch (CONTENT_TYPE_SUFFIXES.indexOf(PathUtil.getExtension(name))) {
            case 0:
                return "text/xml";
            case 1:
                return "application/rdf+xml";
            case 2:
                return "image/png";
            default:
                return "";
        }
    }

    private String name;
    private ByteBuffer2 stream;
    private static final KeywordTable CONTENT_TYPE_SUFFIXES = new KeywordTable(".xml", ".rdf", ".png");
}

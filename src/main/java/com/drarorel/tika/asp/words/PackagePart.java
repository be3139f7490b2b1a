/*
 * Base for one part of a package: the constructor fixes an Encodings part, a content type and a
 * URI, and subclasses supply the bytes through openContent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;

abstract class PackagePart {
    private String contentType;
    private Encodings part;
    private String uri;

    protected PackagePart(Encodings part, String contentType, String uri) {
        this.part = part;
        this.contentType = contentType;
        this.uri = uri;
    }

    abstract ByteBuffer2 openContent() throws Exception;

    /**
     * The constructor accepts a null part; hasPart lets callers check before using getPart.
     */
    final boolean hasPart() {
        return this.part != null;
    }

    final Encodings getPart() {
        return part;
    }

    final String getContentType() {
        return contentType;
    }

    final String getUri() {
        return uri;
    }
}

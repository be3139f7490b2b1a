/*
 * Describes one signature Reference, either built from a part name with an optional content type
 * or read from XML. The URI is the single stored form: on reading, name and content type are split
 * back out of it, and isExternal looks only at whether it starts with '#'. Transforms are kept in
 * document order, and TransformList chains them over the referenced data. The valid flag stays
 * false until setValid is called.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

import java.util.ArrayList;

/**
 * One Reference of a digital signature: the URI of the signed data, its transforms and, once read
 * from a signature, the digest method and value that verification compares against. A package part
 * is referenced as "/name?ContentType=type"; a URI starting with '#' names an element of the
 * signature itself by its Id.
 */
final class SignatureReference {
    /**
     * A reference to a part or entry without a content type, as ODF and legacy signatures use.
     */
    SignatureReference(String name) {
        this(name, null);
    }

    /**
     * A reference to the package part of the given name; the content type goes into the URI query.
     */
    SignatureReference(String name, String contentType) {
        this.name = name;
        this.contentType = contentType;
        // For example, "/a.xml" with type "text/xml" gives "/a.xml?ContentType=text/xml", and a
        // null type leaves the URI equal to the name.
        this.uri = (contentType == null) ? name : name + "?ContentType=" + contentType;
    }

    /**
     * Reads a Reference element the reader stands on: its URI, the Transform children, the digest
     * method and the digest value. The reader is left on the end of the element.
     */
    SignatureReference(InternalXmlReader reader) throws Exception {
        // A missing URI reads as "", which gives an empty name and counts as external.
        this.uri = reader.getAttribute("URI", "");
        // Split at the first "?ContentType=": "/a.xml?ContentType=text/xml" gives the name
        // "/a.xml" and the type "text/xml". Without the query, the content type stays null.
        int query = this.uri.indexOf("?ContentType=");
        if (query >= 0) {
            this.name = this.uri.substring(0, query);
            this.contentType = this.uri.substring(query + "?ContentType=".length());
        } else {
            this.name = this.uri;
        }
        // Children other than Transforms, DigestMethod and DigestValue are skipped. If one of
        // those appears twice, the later one overwrites the earlier.
        while (reader.moveToNextChild("Reference")) {
            switch (reader.getLocalName()) {
                case "Transforms":
                    while (reader.moveToNextChild("Transforms")) {
                        // Only Transform elements become transforms; other children of Transforms
                        // are passed over.
                        if ("Transform".equals(reader.getLocalName())) {
                            Transform transform = Transform.createTransform(reader.getAttribute("Algorithm", ""));
                            transform.readFrom(reader);
                            this.transforms.add(transform);
                        }
                    }
                    break;
                case "DigestMethod":
                    this.digestAlgorithm = reader.getAttribute("Algorithm", "");
                    break;
                case "DigestValue":
                    this.digestValue = reader.readElementText();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The part or entry name, without the content type query.
     */
    final String getName() {
        return this.name;
    }

    final String getContentType() {
        return this.contentType;
    }

    /**
     * The URI as written into the signature.
     */
    final String getUri() {
        return this.uri;
    }

    /**
     * True for data outside the signature XML (a part or entry), false for a "#Id" reference to an
     * element of the signature.
     */
    final boolean isExternal() {
        // An empty URI counts as external, because it does not start with '#'.
        return !this.uri.startsWith("#");
    }

    final TransformList getTransforms() {
        return this.transforms;
    }

    final String getDigestAlgorithm() {
        return this.digestAlgorithm;
    }

    /**
     * The Base64 digest value read from the signature.
     */
    final String getDigestValue() {
        return this.digestValue;
    }

    final boolean isValid() {
        return this.valid;
    }

    final void setValid(boolean value) {
        this.valid = value;
    }

    /**
     * The transforms of a reference, applied in their order to the referenced data.
     */
    static final class TransformList extends ArrayList<Transform> {
        private static final long serialVersionUID = 1L;

        /**
         * Each transform reads the output of the one before it from its start. With no transforms
         * the data is digested as it is.
         */
        final ByteBuffer2 applyTransforms(InputSource data) throws Exception {
            // For example, with transforms A then B, A reads the input data and B reads A's output
            // after it has been rewound to 0.
            InputSource current = data;
            for (Transform transform : this) {
                ByteBuffer2 output = transform.apply(current);
                // Rewound so the next transform, or the caller, reads this output from its start.
                output.setPosition(0L);
                current = output;
            }
            // When there are no transforms and the input is already a ByteBuffer2, the caller's
            // own buffer comes back with its position unchanged.
            if (current instanceof ByteBuffer2)
                return (ByteBuffer2) current;
            // Any other source is copied into a new buffer, which is returned rewound to 0.
            ByteBuffer2 copy = new ByteBuffer2();
            NodeUtils.copyStream(current, copy);
            copy.setPosition(0L);
            return copy;
        }
    }

    private final String uri;
    private String name;
    private String contentType;
    private final TransformList transforms = new TransformList();
    /**
     * Starts empty rather than null, so a reference built from a name has "" until one is read.
     */
    private String digestAlgorithm = "";
    private String digestValue = "";
    /**
     * False until setValid is called; nothing in this class sets it.
     */
    private boolean valid;
}

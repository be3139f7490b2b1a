/*
 * Defines the reference transforms of a digital signature. createTransform maps an algorithm URI
 * to a subclass, and the three abstract methods split the work. readFrom takes the transform's
 * parameters from its element, apply produces the bytes to be digested from an input source, and
 * writeTo emits the element back into the signature.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;

/**
 * A transform of a digital signature reference: it turns the referenced data into the bytes that
 * are digested, and is written into the signature as a Transform element with its algorithm.
 */
abstract class Transform {
    /**
     * The transform for the algorithm identifier: canonical XML or the package relationships
     * transform. Any other algorithm throws IllegalArgumentException.
     */
    static Transform createTransform(String algorithm) {
        // A string switch on a null algorithm throws NullPointerException before the default case
        // is reached.
        switch (algorithm) {
            case "http://www.w3.org/TR/2001/REC-xml-c14n-20010315":
                return new C14nXmlWriter();
            case "http://schemas.openxmlformats.org/package/2006/RelationshipTransform":
                return new RelationshipsPartTransformer();
            default:
                throw new IllegalArgumentException("Unsupported transform algorithm: " + algorithm);
        }
    }

    /** Reads the transform's parameters from its Transform element. */
    protected abstract void readFrom(InternalXmlReader reader) throws Exception;

    /**
     * Produces the transformed bytes of the referenced data read from source.
     */
    abstract ByteBuffer2 apply(InputSource source) throws Exception;

    /**
     * Emits this transform's element, including its algorithm, through the writer.
     */
    abstract void writeTo(XmlWriter writer) throws Exception;
}

/*
 * Declares what a CMS signer needs from its content: a content type, a way to stream the bytes to
 * be signed, and the object they came from.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content a CMS signature is made over: its content type, the bytes it writes to be signed, and
 * the object it was built from.
 */
public interface CertificateSource
{
    ContentType getAlgorithmId();

    void writeTo(OutputStream out) throws IOException, SignatureException;

    Object getSource();
}

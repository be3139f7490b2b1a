package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public final class EncodedCertificate implements CertificateSource {
    private final ContentType algorithmId;
    private final Certificate  certificate;
    public EncodedCertificate(ContentType algorithmId, Certificate certificate) {
        this.algorithmId   = algorithmId;
        this.certificate   = certificate;
    }
    @Override
    public final ContentType getAlgorithmId() {
        return algorithmId;
    }
    @Override
    public final void writeTo(OutputStream out)
            throws IOException, SignatureException
    {
        if (certificate instanceof CertificateCollection) {
            CertificateCollection collection;
            // Each certificate in a collection is written in full as DER, one after another.
            for (Iterator it = (collection = CertificateCollection.getInstance(certificate)).iterator(); it.hasNext(); ) {
                out.write(((Certificate)it.next()).toPrimitive().getEncoded("DER"));
            }
        } else {
            // skip the leading bytes up to and including the first one without the high bit set
            byte[] encoding = certificate.toPrimitive().getEncoded("DER");
            // For a short-form encoding such as 30 05 ..., start stays 1 and output begins at
            // index 2, after the tag and length bytes. Encodings shorter than two bytes throw
            // ArrayIndexOutOfBoundsException.
            int start = 1;
            while ((encoding[start] & 0xff) > 0x7f) {
                start++;
            }
            out.write(encoding, start + 1,
                encoding.length - (start + 1));
        }
    }
    /**
     * Returns the wrapped certificate.
     *
     * @return the certificate
     */
    @Override
    public final Object getSource() {
        return certificate;
    }
}

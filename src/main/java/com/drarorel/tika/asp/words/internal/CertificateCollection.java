/*
 * Wraps a list of Certificate objects as one Certificate whose encoded content is a SET of each
 * member's DER encoding, in list order. getInstance turns a single certificate, an Iterable or an
 * array into a collection, and iteration hands out a read-only view.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set of certificates (the certificates field of a CMS signed data). Its encoding is a DER
 * SET OF the certificates' encodings.
 */
public final class CertificateCollection extends Certificate implements Iterable<Certificate>
{
    public CertificateCollection(Collection<? extends Certificate> certificates)
    {
        // Copies the argument, so later changes to the caller's collection do not reach this one.
        this.certificates = new ArrayList<Certificate>(certificates);
    }

    /**
     * The collection itself, a collection of one certificate, or of the Certificates of a
     * collection or array.
     */
    public static CertificateCollection getInstance(Object obj)
    {
        // An existing collection is returned as is, not copied.
        if (obj instanceof CertificateCollection)
            return (CertificateCollection) obj;

        List<Certificate> list = new ArrayList<Certificate>();
        if (obj instanceof Certificate)
        {
            list.add((Certificate) obj);
        }
        else if (obj instanceof Iterable)
        {
            // Each element is cast, so an element that is not a Certificate fails with
            // ClassCastException and no collection is built.
            for (Object item : (Iterable<?>) obj)
                list.add((Certificate) item);
        }
        else if (obj instanceof Certificate[])
        {
            Collections.addAll(list, (Certificate[]) obj);
        }
        else
        {
            throw new IllegalArgumentException("Unknown object in getInstance: "
                    + (obj == null ? "null" : obj.getClass().getName()));
        }
        return new CertificateCollection(list);
    }

    public int size()
    {
        return certificates.size();
    }

    @Override
    public Iterator<Certificate> iterator()
    {
        // Callers can walk the list but cannot remove from it through the iterator.
        return Collections.unmodifiableList(certificates).iterator();
    }

    @Override
    byte[] encodeContent()
    {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (Certificate certificate : certificates)
        {
            byte[] encoded = certificate.toPrimitive().getEncoded("DER");
            content.write(encoded, 0, encoded.length);
        }
        // The concatenated member encodings become the content of an element with tag 0x31, the
        // DER tag of a constructed SET.
        return encodeElement(0x31, content.toByteArray());
    }

    private final ArrayList<Certificate> certificates;
}

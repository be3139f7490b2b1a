/*
 * Wraps a DER-encoded X.500 Name in an X500Principal, which parses it once at construction. The
 * string form, equality and hash all delegate to that principal.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;
import javax.security.auth.x500.X500Principal;

/**
 * The X.500 name of a certificate issuer, as a CMS issuer-and-serial-number signer identifier
 * carries it: the DER encoding of the Name. Its string form is the RFC 2253 form; two names are
 * equal when their canonical forms are.
 */
public final class IssuerName
{
    /**
     * encoded is the DER encoding of the Name (a SEQUENCE of relative distinguished names);
     * an encoding that is not a valid Name throws IllegalArgumentException.
     */
    public IssuerName(byte[] encoded)
    {
        // Copying the bytes keeps later edits to the caller's array from reaching this object. A
        // null array throws NullPointerException at encoded.length.
        this.principal = new X500Principal(Arrays.copyOf(encoded, encoded.length));
    }

    @Override
    public String toString()
    {
        return principal.getName(X500Principal.RFC2253);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof IssuerName))
            return false;
        return principal.equals(((IssuerName) o).principal);
    }

    @Override
    public int hashCode()
    {
        // Delegating in the same way as equals gives equal names equal hashes, so instances work
        // as map keys.
        return principal.hashCode();
    }

    private final X500Principal principal;
}

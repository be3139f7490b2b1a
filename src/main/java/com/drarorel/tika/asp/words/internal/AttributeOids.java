/*
 * A constant holder, never instantiated, giving the dotted OID strings that Attribute types are
 * written with. Lookups in an AttributeTable by type must use these exact strings.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Object identifiers (dotted decimal) of the CMS signed attributes (PKCS #9, RFC 6211).
 */
public final class AttributeOids
{
    private AttributeOids()
    {
    }

    /** id-contentType: the type of the signed content. */
    public static final String CONTENT_TYPE = "1.2.840.113549.1.9.3";

    /** id-messageDigest: the digest of the signed content. */
    public static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";

    /** id-signingTime: when the signature was made. */
    public static final String SIGNING_TIME = "1.2.840.113549.1.9.5";

    /** id-aa-CMSAlgorithmProtection: the digest and signature algorithms, signed along. */
    public static final String ALGORITHM_PROTECTION = "1.2.840.113549.1.9.52";
}

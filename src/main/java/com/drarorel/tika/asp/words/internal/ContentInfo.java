/*
 * Wraps one of two identifier objects together with a flag that records which constructor made it.
 * getId returns the identifier as Object, so callers test isTagged before casting.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The signer identifier of a CMS signer info (SignerIdentifier): either the issuer and serial
 * number of the signer's certificate (SignedDataInfo), or, tagged [0], the subject key identifier
 * of that certificate (SignedDataHolder with its octets).
 */
public final class ContentInfo
{
    /** Identifies the signer by the issuer and serial number of its certificate. */
    public ContentInfo(SignedDataInfo issuerAndSerialNumber)
    {
        this.id = issuerAndSerialNumber;
        this.tagged = false;
    }

    /** Identifies the signer by the subject key identifier of its certificate. */
    public ContentInfo(SignedDataHolder subjectKeyIdentifier)
    {
        this.id = subjectKeyIdentifier;
        this.tagged = true;
    }

    /** True for a subject key identifier, which CMS encodes tagged [0]. */
    public boolean isTagged()
    {
        return tagged;
    }

    /** The identifier: a SignedDataInfo, or a SignedDataHolder when tagged. */
    public Object getId()
    {
        return id;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ContentInfo))
            return false;
        ContentInfo other = (ContentInfo) obj;
        // The form flag and the identifier must both match; the identifier's own equals decides
        // the rest.
        return tagged == other.tagged && id.equals(other.id);
    }

    @Override
    public int hashCode()
    {
        // A tagged identifier flips the lowest bit; equal objects share the flag and so share the
        // hash.
        return id.hashCode() ^ (tagged ? 1 : 0);
    }

    /**
     * Typed as Object because it holds either identifier class.
     */
    private final Object id;
    private final boolean tagged;
}

/*
 * Holds, as constants of a class that cannot be instantiated, the distinguished-name attribute
 * types under which a signer's name and contact address are looked up.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Attribute types of a certificate subject's distinguished name that a signature takes from the
 * signer (see CertificateStore.getValue).
 */
public final class SignatureKeys
{
    private SignatureKeys()
    {
    }

    /** The common name: the name of the signer. */
    public static final String NAME_KEY = "CN";

    /** The e-mail address: how to reach the signer (the contact information of a signature). */
    public static final String INFO_KEY = "E";
}

package com.drarorel.tika.asp.words.internal;

/**
 * The source of the verifiers a CMS signer's signature is checked with (SignerInfoHolder keeps it
 * with the signer it was read with). A typed marker, as CipherEncoder and SignatureParameters are.
 */
public interface VerifierProvider
{
}

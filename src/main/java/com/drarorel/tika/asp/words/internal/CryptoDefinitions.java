/*
 * Only a namespace: the private constructor prevents instances, and Parameters declares no
 * methods, so it serves purely as a marker type.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Type definitions of the public key layer.
 */
final class CryptoDefinitions
{
    private CryptoDefinitions()
    {
    }

    /**
     * The parameters a public key is turned into (PublicKeyDecoder.fromPublicKey): the key
     * material of one asymmetric algorithm.
     */
    interface Parameters
    {
    }
}

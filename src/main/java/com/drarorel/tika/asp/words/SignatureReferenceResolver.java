/*
 * A single-method contract, so an implementation can be given as a lambda or a method reference.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds a ByteBuffer2 from a SignatureReference. Creation may throw.
 */
interface SignatureReferenceResolver {
    com.drarorel.tika.asp.words.internal.ByteBuffer2 export(SignatureReference reference) throws Exception;
}

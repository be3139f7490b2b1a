package com.drarorel.tika.asp.words;

/**
 * Builds a ByteBuffer2 from a SignedReference. Creation may throw.
 */
interface ObjectFactory2 {
    com.drarorel.tika.asp.words.internal.ByteBuffer2 create(SignedReference reference) throws Exception;
}

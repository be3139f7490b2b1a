package com.drarorel.tika.asp.words.internal;

/**
 * The purpose key material is derived for by a Generator: a key for a cipher or a key for a
 * message authentication code.
 */
public enum Parameter
{
    /** Key material (and initialisation vector) for a cipher. */
    CIPHER,

    /** Key material for a message authentication code. */
    MAC
}

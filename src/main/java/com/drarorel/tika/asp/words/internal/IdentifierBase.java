/*
 * A contract for testing candidate objects against an identifier and for duplicating it through a
 * public clone.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Picks objects out of a set, such as the certificate or signer a CMS signer identifier stands
 * for.
 */
public interface IdentifierBase extends Cloneable
{
    /**
     * True when the candidate is one of the objects this identifier stands for.
     */
    boolean matches(Object obj);

    Object clone();
}

package com.drarorel.tika.asp.words.internal;

/**
 * A collection of signers (signer infos) that can be walked in order, as a signer store gives
 * them.
 */
public interface SignerIterable<T> extends Iterable<T>
{
}

package com.drarorel.tika.asp.words.internal;

/**
 * The key a CipherFactory makes its encoder and decoder for: the key that wraps (encrypts) and
 * unwraps other key material.
 */
public interface KeyWrapContext extends KeyBase {}

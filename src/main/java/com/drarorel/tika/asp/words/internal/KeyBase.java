package com.drarorel.tika.asp.words.internal;

/**
 * The common type of key material handed to the crypto helpers: private keys (KeyHolder) and the
 * keys that wrap other keys (KeyWrapContext). It adds no members; each kind exposes its own key.
 */
public interface KeyBase {}

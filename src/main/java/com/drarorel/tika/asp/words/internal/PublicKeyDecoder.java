/*
 * Turns a named value and a public key into typed parameters, or throws InvalidKeyException.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.InvalidKeyException;
import java.security.PublicKey;

interface PublicKeyDecoder<T extends CryptoDefinitions.Parameters> {
    T fromPublicKey(NamedValue2 input1, PublicKey input2) throws InvalidKeyException;

}

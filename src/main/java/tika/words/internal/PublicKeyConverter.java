/*
 * Turns a public key and its algorithm info into a typed key spec, throwing InvalidKeyException
 * when it cannot.
 */
package tika.words.internal;

import java.security.InvalidKeyException;
import java.security.PublicKey;

interface PublicKeyConverter<T extends KeyTypes.KeySpec2> {
    T convert(AlgorithmInfo ai, PublicKey kp) throws InvalidKeyException;
}

/*
 * A SignatureVerifier subtype that declares no further methods.
 */
package tika.words.internal;

public interface Verifier<T extends KeyAccessor> extends SignatureVerifier<T> {
}

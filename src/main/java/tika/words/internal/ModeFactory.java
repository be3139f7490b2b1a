/*
 * Creates a signer or a signature verifier for a key from the given spec.
 */
package tika.words.internal;

public interface ModeFactory<T extends KeyAccessor> {
    Signer<T> createSigner(SignerSpec spec, T key);

    SignatureVerifier<T> createVerifier(KeySpecs.KeySpec2 spec, T key);
}

/*
 * Supplies the public and private halves of a key pair as raw bytes.
 */
package tika.words.internal;

public interface KeyPairBytes {
    byte[] getPublicKey();

    byte[] getPrivateKey();
}

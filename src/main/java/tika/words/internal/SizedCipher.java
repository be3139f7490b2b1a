/*
 * Reports the input and output sizes of a keyed cipher transform.
 */
package tika.words.internal;

public interface SizedCipher<T extends KeyAccessor> {
    int getInputSize();

    int getOutputSize();
}

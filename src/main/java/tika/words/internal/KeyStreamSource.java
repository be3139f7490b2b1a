/*
 * Derives key bytes of a requested length for cipher or MAC use, either as one array or as several
 * arrays by count.
 */
package tika.words.internal;

public interface KeyStreamSource<T> {
    byte[] derive(KeyStreamSource.KeyUsage usage, int length);

    byte[][] derive(KeyUsage usage, int length, int count);

    public static enum KeyUsage {
        CIPHER,
        MAC;

        private KeyUsage() {
        }
    }
}

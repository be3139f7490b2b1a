/*
 * Supplies the requested number of random bytes along with a writer context.
 */
package tika.words.internal;

public interface RandomSource2<T> {
    WriterContext getWriter();

    byte[] nextBytes(int length);
}

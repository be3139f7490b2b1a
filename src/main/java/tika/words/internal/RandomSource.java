package tika.words.internal;

/**
 * Both methods take a caller-supplied array and return nothing, so results land in that array.
 */
public interface RandomSource {
    void nextBytes(byte[] bytes);

    void fillBytes(byte[] bytes);
}

package tika.words.internal;

/**
 * Declares a byte-array transformation configured by setData, with a reported size.
 */
public interface ByteTransform {
    void setData(byte[] data);

    byte[] apply(byte[] input);

    // Get size
    int getSize();
}

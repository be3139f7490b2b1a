/*
 * Declares a byte store with sizing, named storing, loading and copying to an output sink.
 */
package tika.words.internal;

interface ByteStore {
    void setCapacity(int size);

    void storeBytes(String name, byte[] buffer);

    byte[] loadBytes() throws Exception;

    void copyTo(OutputSink memory) throws Exception;
}

/*
 * Holds a key derived for one object and encrypts by passing data through an EncryptingStream that
 * uses only the first keyLength bytes of that key. encrypt works in memory, and newOutputStream
 * wraps a sink the caller supplies.
 */
package tika.words.internal;

public final class StreamEncoder
{
    StreamEncoder(byte[] key, int len){
        this.key = key;
        this.keyLength = len;
    }

    final byte[] encrypt(byte[] data) throws Exception {
        ByteBuffer2 buf = new ByteBuffer2();
        try
        {
            EncryptingStream enc = newOutputStream(buf);
            enc.write(data, 0, data.length);
            return buf.toByteArray();
        }
        finally
        {
            buf.close();
        }
    }

    final EncryptingStream newOutputStream(OutputSink output){
        return new EncryptingStream(
                output,
                this.key,
                0,
                this.keyLength);
    }

    private byte[] key;
    private int keyLength;
}

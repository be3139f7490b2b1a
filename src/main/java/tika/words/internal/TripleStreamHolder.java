/*
 * Wraps three ByteBuffer2 instances in BinaryWriter objects at construction, which may throw; each
 * getter returns the same writer on every call, so callers share it.
 */
package tika.words.internal;

final class TripleStreamHolder
{
    TripleStreamHolder(final ByteBuffer2 first, final ByteBuffer2 second, final ByteBuffer2 third) throws Exception {
        this.first = new BinaryWriter(first);
        this.second = new BinaryWriter(second);
        this.third = new BinaryWriter(third);
    }
    
    final BinaryWriter getFirst() {
        return this.first;
    }
    
    final BinaryWriter getSecond() {
        return this.second;
    }
    
    final BinaryWriter getThird() {
        return this.third;
    }
    
    private BinaryWriter first;
    private BinaryWriter second;
    private BinaryWriter third;
}

/*
 * Wraps three ByteBuffer2 instances in ArrayUtil2 readers once, at construction; each getter
 * returns the same reader on every call, so all callers share its state.
 */
package tika.words.internal;

final class TripleReaderHolder
{
    TripleReaderHolder(final ByteBuffer2 first, final ByteBuffer2 second, final ByteBuffer2 third) {
        this.first = new ArrayUtil2(first);
        this.second = new ArrayUtil2(second);
        this.third = new ArrayUtil2(third);
    }
    
    final ArrayUtil2 getFirst() {
        return this.first;
    }
    
    final ArrayUtil2 getSecond() {
        return this.second;
    }
    
    final ArrayUtil2 getThird() {
        return this.third;
    }
    
    private ArrayUtil2 first;
    private ArrayUtil2 second;
    private ArrayUtil2 third;
}

/*
 * Reads two consecutive bytes from an ArrayUtil2 reader into a mutable pair: the first read goes
 * into first, the next into second.
 */
package tika.words.internal;

final class BytePair
{
    public static BytePair read(final ArrayUtil2 reader) throws Exception {
        final BytePair target = new BytePair();
        target.first = reader.readByte();
        target.second = reader.readByte();
        return target;
    }
    
    public byte first;
    public byte second;
}

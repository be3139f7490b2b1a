/*
 * Holds two shorts and a flag, filled by RecordReader.readInto from an ArrayUtil2 reader using the
 * given byte order.
 */
package tika.words.internal;

final class ShortBoolRecord
{
    public short high;
    public short low;
    public boolean flag;
    
    public static ShortBoolRecord read(final ArrayUtil2 reader, final byte byteOrder) throws Exception {
        final ShortBoolRecord target = new ShortBoolRecord();
        RecordReader.readInto(reader, byteOrder, target);
        return target;
    }
}

/*
 * Reads the fixed header at the start of a MOBI database from the stream's current position.
 * readHeader skips the name, two shorts, three dates and three ints, then keeps the 8-character
 * type name and reports whether it equals "BOOKMOBI". readRecordOffsets checks that stored name,
 * so it needs a successful readHeader first. It then reads an unsigned 16-bit count and fills
 * recordOffsets with the first int of each table entry.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;

final class MobiHeader
{
    int[] recordOffsets;
    private String typeName;

    private static DateTimeValue readDate(ArrayUtil2 data)
        throws Exception
    {
        // Dates are stored as a count of seconds added to 1970-01-01.
        return epochDate.addSeconds(data.readInt());
    }

    private static String readTrimmedName(ArrayUtil2 data, int length)
        throws Exception
    {
        char[] nameData = data.readChars(32);
        int lastNotZeroCharIndex;
        // Scans back from the end past trailing zero chars; a name made only of zeros gives an
        // empty string.
        for (lastNotZeroCharIndex = nameData.length - 1; (lastNotZeroCharIndex >= 0) && (nameData[lastNotZeroCharIndex] == 0); lastNotZeroCharIndex--) {}
        return new String(nameData, 0, lastNotZeroCharIndex + 1);
    }

    final boolean readHeader(ArrayUtil2 data)
        throws Exception
    {
        // If fewer than 68 bytes remain, nothing is read and the stream position is left
        // unchanged.
        if (data.getBaseStream().getLength() - data.getBaseStream().getPosition() < 68L)
        {
            return false;
        }

        readTrimmedName(data, 32);
        data.readShort();
        data.readShort();
        readDate(data);
        readDate(data);
        readDate(data);
        data.readInt();
        data.readInt();
        data.readInt();

        this.typeName = new String(data.readChars(8));

        return "BOOKMOBI".equals(typeName);
    }

    final void readRecordOffsets(ArrayUtil2 data)
        throws Exception
    {
        if (!"BOOKMOBI".equals(this.typeName))
        {
            // Throws if readHeader was never called or the type did not match, because typeName is
            // then null or some other value.
            throw new IllegalStateException(MessageFormatter.format("Unknown MOBI file format '{0}'.", typeName));
        }

        data.readInt();
        data.readInt();

        // Masking reads the count as unsigned, so it ranges from 0 to 65535 and is never negative.
        int count = data.readShort() & 0xFFFF;
        this.recordOffsets = new int[count];

        for (int i = 0; i < recordOffsets.length; i++)
        {
            this.recordOffsets[i] = data.readInt();
            // Only the first int of each entry is kept; the second is read just to advance to the
            // next entry.
            data.readInt();
        }

        // Skips two bytes after the table so the stream ends up past the header.
        data.getBaseStream().setPosition(data.getBaseStream().getPosition() + 2L);
    }

    private static DateTimeValue epochDate = new DateTimeValue(1970, 1, 1);
}

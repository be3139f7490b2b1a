/*
 * Keeps an ordered list of raw byte arrays, each normally one string in the
 * TextEncoding.getUnicode() encoding, and moves the list to and from a stream. readEntries appends
 * to whatever is already held. writeEntries emits the layout readEntries consumes: a header field,
 * the count, another field, then for each entry a character count, the bytes and a trailing field.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;

/**
 * 以字节数组形式保存的字符串集合, 可从文档流读取和写入.
 */
final class ByteArrayList
{
    final int getCount()
    {
        return entries.size();
    }

    final byte[] getBytes(int index)
    {
        return entries.get(index);
    }

    final String getString(int index)
    {
        return TextEncoding.getUnicode().getString(getBytes(index));
    }

    final void addString(String str)
    {
        addBytes(TextEncoding.getUnicode().getBytes(str));
    }

    final void addBytes(byte[] bytes)
    {
        CollectionUtil.add(entries, bytes);
    }

    final void readEntries(StreamReader h, int startPos, int size) throws Exception
    {
        h.getBaseStream().setPosition(startPos);
        h.readUInt16();

        short numStrings = h.readInt16();
        h.readUInt16();

        for (int i = 0; i < numStrings; i++)
        {
            // Lengths are stored in characters, and shifting left by one turns them into bytes, so
            // a stored 3 reads 6 bytes.
            byte[] bytes = h.readBytes(h.readInt16() << 1);
            h.readUInt16();

            CollectionUtil.add(entries, bytes);
        }
    }

    /**
     * Returns the number of bytes written, or 0 without writing anything when the list is empty.
     */
    final int writeEntries(StreamWriter h) throws Exception
    {
        int count;
        if ((count = entries.size()) == 0)
            return 0;

        long startPos = h.getBaseStream().getPosition();
        h.writeInt16((short)0xFFFF);

        h.writeUInt16((short)count);
        h.writeUInt16((short)2);

        for (int i = 0; i < count; i++)
        {
            byte[] bytes;
            // Byte length is halved back to characters, so a 6-byte entry is stored as 3, matching
            // the shift in readEntries.
            h.writeUInt16((short)((bytes = entries.get(i)).length / 2));
            h.writeBytes(bytes);
            h.writeUInt16((short)1);
        }

        return (int)(h.getBaseStream().getPosition() - startPos);
    }

    private ArrayList<byte[]> entries = new ArrayList<byte[]>();
}

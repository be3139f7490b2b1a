package tika.words;

import java.util.Comparator;
import java.util.Map;

final class OleStreamWriter
{
    OleStreamWriter(tika.words.internal.ContentSource src) throws Exception
    {
        writeEntries(src);

        data = new byte[sectorTable.getCount()];
        sectorTable.readBytes(data, 0);
    }

    private void writeEntries(tika.words.internal.ContentSource src) throws Exception
    {
        byte[] rootEntry = src.getStream().toByteArray();
        writeBytes(rootEntry, rootEntry.length);

        tika.words.internal.AttributeKeyMap streams = new tika.words.internal.AttributeKeyMap<>(new NameComparator());
        tika.words.internal.AttributeKeyMap storages = new tika.words.internal.AttributeKeyMap<>(new NameComparator());

        tika.words.internal.ByteBuffer2 bytes;
        tika.words.internal.ContentSource store;

        for(Object obj: src)
        {
            Map.Entry child = (Map.Entry)obj;
            String name = (String) ( child ).getKey();

            if ((bytes = tika.words.internal.CollectionUtil.cast((( child ).getValue()), tika.words.internal.ByteBuffer2.class)) != null)
            {
                if (!"_signatures".equals(name) && !"\tDRMContent".equals(name))
                {
                    streams.put(name, bytes);
                }
            }
            else if ((store = tika.words.internal.CollectionUtil.cast(( child ).getValue(), tika.words.internal.ContentSource.class)) != null)
            {
                if (!"\u0006DataSpaces".equals(name) && !"\u0005Bagaaqy23kudbhchAaq5u2chNd".equals(name))
                {
                    storages.put(name, store);
                }
            }
            else
            {
                throw new IllegalStateException("Unknown object in memory storage.");
            }
        }

        for (Object obj : streams)
        {
            Map.Entry pair = (Map.Entry) obj;
            writeName((String) (( pair ).getKey()));

            bytes = (tika.words.internal.ByteBuffer2) (pair ).getValue();
            writeBytes(bytes.getBytes(), (int) bytes.getLength());
        }

        for (Object obj : storages)
        {
            Map.Entry pair = (Map.Entry) obj;

            writeName((String) ( pair ).getKey());
            writeEntries((tika.words.internal.ContentSource)( pair).getValue());
        }
    }

    private void writeBytes(byte[] bytes, int len)
    {
        sectorTable.writeBytes(bytes, 0, len);
    }

    private void writeName(String entryName)
    {
        byte[] bytes = tika.words.internal.TextEncoding.getDefault().encode(entryName);
        writeBytes(bytes, bytes.length);
    }

    final static class NameComparator implements Comparator
    {
        private NameComparator() {}

        private static int compareNames(String name1, String name2)
        {
            return tika.words.internal.MessageFormatter.compare(normalizeName(name1), normalizeName(name2));
        }

        @Override
        public final int compare(Object arg0, Object arg1)
        {
            return compareNames((String) arg0, (String) arg1);
        }
    }

    // Keeps only letters, digits and underscores
    private static String normalizeName(String value)
    {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (Character.isLetterOrDigit(ch) || (ch == (char) 95))
            {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    final byte[] getData()
    {
        return data;
    }

    private tika.words.internal.Codec sectorTable = tika.words.internal.FipsMode.create(8);
    private byte[] data;
}

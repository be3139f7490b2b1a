/*
 * Reads and writes plain string tables whose entries are a bare string with no trailing bytes,
 * despite the class name. Each static helper wraps the caller's list in a short-lived instance, so
 * reads append straight into that list and writes emit its contents. writeStrings reads the
 * length-bounded span form through readSpan, while readStringRange reads the counted form through
 * readEntries.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class StringListWriter extends PropertyListBase
{
    private StringListWriter(ArrayList<String> strings)
    {
        this.strings = strings;
    }

    /**
     * 从文档流中指定的范围读取字符串到结果集合中.
     *
     * @param h 文档流.
     * @param stringsPointer 字符串数据的起点和长度.
     * @param results 用于保存读取结果的字符串列表.
     */
    static void writeStrings(StreamReader h, IntPair3 stringsPointer,
        ArrayList<String> results) throws Exception
    {
        StringListWriter s = new StringListWriter(results);
        s.readSpan(h, stringsPointer.first, stringsPointer.second);
    }


    /**
     * 从文档流中指定的范围读取带计数头的字符串表到结果集合中.
     */
    static void readStringsFromRecord(StreamReader h, IntPair3 ptr,
        ArrayList<String> results) throws Exception
    {
        readStringRange(h, ptr.first, ptr.second, results);
    }

    static void readStringRange(StreamReader h, int start, int size,
        ArrayList<String> results) throws Exception
    {
        StringListWriter s = new StringListWriter(results);
        s.readEntries(h, start, size);
    }

    static int writeStringList(StreamWriter h, ArrayList<String> strings)
        throws Exception
    {
        StringListWriter s = new StringListWriter(strings);
        // Uses the 16-bit count form, so an empty list writes nothing and returns 0; otherwise
        // returns the bytes written.
        return s.writeEntries((h), false);
    }

    @Override
    protected final void readEntry(String text, StreamReader h)
    {
        CollectionUtil.add(strings, text);
    }

    @Override
    protected final int entryCount()
    {
        return strings.size();
    }

    @Override
    protected final int entryType()
    {
        return 0;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h) throws Exception
    {
        for (String text : strings)
            writeString(text, h);
    }

    /**
     * The caller's list, held by reference rather than copied.
     */
    private ArrayList<String> strings;
}

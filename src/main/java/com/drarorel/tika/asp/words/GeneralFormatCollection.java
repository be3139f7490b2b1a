/*
 * Presents the "\*" switches that carry data in one field code as a list of integer format ids.
 * Reads go through FormatFieldIterator, which walks the shared FieldCodeInfo's switches and skips
 * all others. getCount, get, containsFormat and findFirstValue each rescan from the first switch,
 * so none of them keeps a position between calls. Writes go back to the same FieldCodeInfo through
 * setSwitchAt with the "\*" name, passing a format name to insert or null to drop.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.Iterator;

public class GeneralFormatCollection implements Iterable<Integer>
{
    GeneralFormatCollection(FieldCodeInfo fieldCode)
    {
        mFieldCode = fieldCode;
    }
    
    public void add(int value) throws Exception
    {
        // Passes the current count as the position, which is one past the last format switch;
        // NumberFormats.nameOf turns the id into the switch text.
        mFieldCode.setSwitchAt("\\*", NumberFormats.nameOf(value), getCount());
    }
    
    public void remove(int value) throws Exception
    {
        IntList2 indecies = new IntList2();
        for (int i = 0; i < getCount(); i++)
        {
            if (get(i) == value)
                indecies.add(i);
        }
        
        // Removes from the highest index down. With matches at 1 and 3, index 3 goes first, so if
        // a removal shifts later switches, no index still pending moves.
        for (int i = indecies.getCount() - 1; i >= 0; i--)
            removeAt(indecies.get(i));
    }
        
    public void removeAt(int index) throws Exception
    {
        mFieldCode.setSwitchAt("\\*", null, index);
    }
    
    public int getCount()
    {
        int count = 0;
        Iterator<Integer> iter = iterator();
        while (iter.hasNext())
        {
            iter.next();
            count++;
        }
        return count;
    }
    
    /**
     * Counts format switches only. A negative index, or one past the end, falls through the loop
     * and returns 0.
     */
    public int get(int index)
    {
        int i = 0;
        for (FieldEntry curFS : mFieldCode.getSwitches())
        {
            FieldEntry curField = curFS;
            if (isFormatField(curField))
            {
                if (i == index)
                {
                    ArgumentEntry firstParam = curField.getData();
                    return NumberFormats.idOf(firstParam.getProcessedText(true));
                }
                i++;
            }
        }
        return 0;
    }
    
    /**
     * Each pass calls getCount and get, and both rescan every switch, so the work grows with the
     * square of the switch count.
     */
    final boolean containsFormat(int value)
    {
        for (int i = 0; i < getCount(); i++)
        {
            if (get(i) == value)
                return true;
        }
        return false;
    }
    
    /**
     * Returns early when the presence of format 54 already equals value. Otherwise add appends one
     * copy, or remove drops every copy.
     */
    final void setMergeFormat(int fmt, boolean value) throws Exception
    {
        // 54 is GeneralFormat.MERGE_FORMAT
        if (containsFormat(54) == value)
            return;
        
        if (value)
            add(54);
        else
            remove(54);
    }
    
    @Override
    public Iterator<Integer> iterator()
    {
        return new GeneralFormatCollection.FormatFieldIterator(mFieldCode.getSwitches().iterator());
    }
    
    /**
     * A "\*" switch without data does not count, so it is never listed or returned.
     */
    private static boolean isFormatField(FieldEntry fs)
    {
        if (MessageFormatter.areEqual(fs.getName(), "\\*") && fs.hasData())
            return true;
        return false;
    }
    
    /**
     * Returns the first id that NumberFormats.isMapped accepts. Returns 0 when no id is accepted
     * or there are no format switches.
     */
    final int findFirstValue()
    {
        Iterator iter = iterator();
        while (iter.hasNext())
        {
            int value = (Integer)iter.next();
            if (NumberFormats.isMapped(value))
                return value;
        }
        return 0;
    }
    
    /**
     * Advances lazily: hasNext moves the underlying iterator to the next format switch and keeps
     * it in mCurrent, and next only reads mCurrent. Each next must therefore follow a hasNext that
     * returned true.
     */
    static final class FormatFieldIterator implements Iterator
    {
        public FormatFieldIterator(Iterator<FieldEntry> ex)
        {
            mCodeEnum = ex;
        }
        
        @Override
        public final boolean hasNext()
        {
            while (mCodeEnum.hasNext())
            {
                FieldEntry fs = mCodeEnum.next();
                if (GeneralFormatCollection.isFormatField(fs))
                {
                    mCurrent = fs;
                    return true;
                }
            }
            
            return false;
        }
        
        private Integer nextFormat()
        {
            try
            {
                FieldEntry fs = mCurrent;
                ArgumentEntry firstParam = fs.getData();
                // Checked exceptions from getProcessedText are rethrown wrapped in
                // RuntimeException, since Iterator.next cannot declare them.
                return NumberFormats.idOf(firstParam.getProcessedText(true));
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next()
        {
            return nextFormat();
        }

        private Iterator<FieldEntry> mCodeEnum;
        private FieldEntry mCurrent;
    }
    
    private FieldCodeInfo mFieldCode;
}

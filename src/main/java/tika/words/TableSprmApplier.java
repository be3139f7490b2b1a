/*
 * Turns table attributes into runs and sends each to SprmSink.emit. One path reads an attribute
 * row by row and groups neighbouring rows with equal values into half-open row ranges; the other
 * asks the sink for six sub-codes per attribute, ORs together the codes that share a value, and
 * emits one entry per code set. Runs can be sorted by a comparator before emitting, and the
 * default wrappers sort with KeyComparator.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CountMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Emits table attributes as runs of equal values over the rows
 */
final class TableSprmApplier
{
    static void emitAttributes(TableRows t, int cellAttr, int wwdType, SprmSink sink) throws Exception
    {
        // No sorting here; runs go out in row order, tagged with wwdType rather than cellAttr.
        emitRuns(collectRuns(t, cellAttr), wwdType, sink, null);
    }

    static void emitCollectionAttributes(WordAttrCollection c, int cellAttr, SprmSink sink) throws Exception
    {
        // The cellAttr argument is not used; the attribute is always 54836.
        emitCollectionAttributesSorted(c, 54836, sink, defaultRunOrder);
    }

    static void emitCollectionAttributesSorted(WordAttrCollection c, int cellAttr, SprmSink sink, Comparator<SortKey> comparator) throws Exception
    {
        CountMap<Object> flags = buildAttrFlags(c, cellAttr, sink);
        ArrayList<SortKey> result = new ArrayList<SortKey>();
        for (CountMap.Cursor cursor = flags.getCursor();
             cursor.moveNext();)
        {
            // Each value becomes one key with a zero range, the OR of its codes and the value
            // itself, in the argument order addRuns uses.
            CollectionUtil.add(result, new SortKey(0, 0, cursor.getValue(), cursor.getKey()));
        }
        emitRuns(result, cellAttr, sink, comparator);
    }

    static void emitAllAttributes(TableRows t, int attr, SprmSink sink) throws Exception
    {
        // Likewise attr is replaced by 54834.
        emitAllAttributesSorted(t, 54834, sink, defaultRunOrder);
    }

    static void emitAllAttributesSorted(TableRows t, int attr, SprmSink sink, Comparator<SortKey> comparator) throws Exception
    {
        //Collect row flags of table rows
        ArrayList<FillSource> properties = new ArrayList<FillSource>();
        // Collects the OR of all code sets over every row; with codes up to 32 it stays at most
        // 63, and the loop below tries each set from 0 up to it.
        int styleNum = 0;
        for (int i = 0; i < t.getCount(); i++)
        {
            CountMap<Object> flags = buildAttrFlags(t.getAttrs(i), attr, sink);
            FillSource rowFlags = new PropertyCollection2();
            for (CountMap.Cursor cursor = flags.getCursor();
                 cursor.moveNext();)
            {
                rowFlags.set(cursor.getValue(), cursor.getKey());
                styleNum |= cursor.getValue();
            }
            CollectionUtil.add(properties, rowFlags);
        }
        ArrayList<SortKey> result = new ArrayList<SortKey>();
        for (int style = 0; style <= styleNum; style++)
        {
            addRuns(result, properties, style);
        }

        emitRuns(result, attr, sink, comparator);
    }

    private static void emitRuns(ArrayList<SortKey> result, int cellAttr, SprmSink sink, Comparator<SortKey> comparator) throws Exception
    {
        if (comparator != null)
        {
            Collections.sort(result, comparator);
        }
        for (SortKey wg : result)
        {
            sink.emit(cellAttr, wg.getSection(), wg.getPage(), wg.getLine(), wg.getValue());
        }
    }

    private static ArrayList<SortKey> collectRuns(TableRows t, int attr)
    {
        ArrayList<SortKey> result = new ArrayList<SortKey>();
        addRuns(result, t, attr);
        return result;
    }

    private static <T extends FillSource> void addRuns(ArrayList<SortKey> result, Iterable<T> items, int attr)
    {
        ArrayList<T> props = CollectionUtil.toList(items);
        // At least one item is needed, since an empty list fails on get(0).
        Object k = props.get(0).get(attr);
        int start = 0;
        for (int j = 1; j < props.size(); j++)
        {
            Object k1 = props.get(j).get(attr);
            // Example: values A, A, B, null, B give runs 0–2 A, 2–3 B and 4–5 B; the null stretch
            // emits nothing.
            if (!CollectionUtil.areEqual(k, k1))
            {
                if (k != null)
                    result.add(new SortKey(start, j, attr, k));
                start = j;
                k = k1;
            }
        }
        if (k != null)
        {
            result.add(new SortKey(start, props.size(), attr, k));
        }
    }

    private static CountMap<Object> buildAttrFlags(WordAttrCollection c, int attr, SprmSink sink)
    {
        CountMap<Object> cellFlags = new CountMap<Object>();
        // Example: if codes 2 and 4 both map to the same value, that value's entry ends as 6.
        addAttrFlag(cellFlags, c, attr, 2, sink);
        addAttrFlag(cellFlags, c, attr, 8, sink);
        addAttrFlag(cellFlags, c, attr, 1, sink);
        addAttrFlag(cellFlags, c, attr, 4, sink);
        addAttrFlag(cellFlags, c, attr, 32, sink);
        addAttrFlag(cellFlags, c, attr, 16, sink);
        return cellFlags;
    }

    private static void addAttrFlag(CountMap<Object> cellFlags, WordAttrCollection rowTemplate, int attr, int code, SprmSink sink)
    {
        Object intern = rowTemplate.getAttr(sink.getAttrKey(attr, code));
        if (intern == null)
            return;
        int flags = cellFlags.get(intern);
        // A value's first sighting reads as missing and starts from 0.
        if (CountMap.isMissing(flags))
            flags = 0;
        cellFlags.put(intern, flags | code);
    }

    private static Comparator<SortKey> defaultRunOrder = new KeyComparator();
}

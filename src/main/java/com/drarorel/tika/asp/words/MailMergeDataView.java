/*
 * Wraps a DataSource that can only move forward so mail merge can reset it and read its rows
 * again. moveNext appends an empty Record the first time a source row is reached and sets reading;
 * while that flag holds and the cursor is on the newest record, field reads and child lookups go
 * straight to the source. keepCurrent, run by moveNext and reset before the cursor moves, copies
 * every field value the source gives into that record and clears reading, after which reads come
 * from the stored map. Child sources fetched on a first read are stored per record and reset on
 * each replay.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data a mail merge reads when regions of the same name are each merged with the whole table:
 * the merge goes back to the first record before each further region (reset), which a source that
 * only moves forward cannot do. The view keeps the records as they are read, so a reset replays
 * them.
 * <p>
 * A record keeps the values of the fields the merge had asked for by the time the cursor leaves
 * it, and the related sources it asked for; a field first asked during a replay has no value in
 * the records read before.
 */
final class MailMergeDataView implements DataSource
{
    private MailMergeDataView(DataSource source)
    {
        this.source = source;
    }

    /**
     * The reader itself when it can go back to its first record, or when no two regions take its
     * table (nothing is merged twice); otherwise a view that keeps its records.
     */
    static DataSource create(DataSource reader, MailMerge mailMerge, MailMergeRegionList regions) throws Exception
    {
        // A null reader comes back as null, and a reader that can reset itself needs no wrapper.
        if (reader == null || reader.canReset())
            return reader;

        // Counts regions whose name equals the table name ignoring case; two regions named
        // "Orders" over table "orders" give 2, so the view is built.
        int matching = 0;
        for (MailMergeRegion region : regions)
        {
            if (MessageFormatter.equalsIgnoreCase(region.getName(), reader.getTableName()))
                matching++;
        }

        return matching < 2 ? reader : new MailMergeDataView(reader);
    }

    @Override
    public String getTableName() throws Exception
    {
        return this.source.getTableName();
    }

    @Override
    public boolean isValid() throws Exception
    {
        return this.source.isValid();
    }

    @Override
    public boolean canReset()
    {
        return true;
    }

    /**
     * Back before the first record; the records read so far are replayed first.
     */
    @Override
    public void reset() throws Exception
    {
        // Saves the record being read before leaving it; keepCurrent also clears reading, so the
        // replay reads only stored values.
        keepCurrent();
        this.position = -1;
    }

    @Override
    public boolean moveNext() throws Exception
    {
        keepCurrent();
        // Replaying a kept record: after a reset with 3 records kept, position goes 0, 1, 2
        // without touching the source.
        if (this.position + 1 < this.records.size())
        {
            this.position++;
            return true;
        }

        // sourceEnded stops further calls to the source's moveNext once it has returned false;
        // position is left one past the last record, so currentRecord gives null.
        if (this.sourceEnded || !this.source.moveNext())
        {
            this.sourceEnded = true;
            this.position = this.records.size();
            return false;
        }

        // A new source row: an empty record is added and reading is set, so field reads go to the
        // source until the cursor leaves it.
        this.records.add(new Record());
        this.position = this.records.size() - 1;
        this.reading = true;
        return true;
    }

    @Override
    public int getFieldCount() throws Exception
    {
        return this.source.getFieldCount();
    }

    @Override
    public int getFieldIndex(String fieldName) throws Exception
    {
        return this.source.getFieldIndex(fieldName);
    }

    @Override
    public boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception
    {
        if (isReadingSource())
            return this.source.getFieldValue(fieldIndex, fieldValue);

        Record record = currentRecord();
        // Before the first record, past the last, or a field with no kept value: the result is
        // null and false.
        if (record == null || !record.values.containsKey(fieldIndex))
        {
            fieldValue.set(null);
            return false;
        }

        fieldValue.set(record.values.get(fieldIndex));
        return true;
    }

    @Override
    public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception
    {
        if (isReadingSource())
            return this.source.getValue(fieldName, fieldValue);

        // The source maps the name to an index even during a replay; a negative index means the
        // field is unknown.
        int index = this.source.getFieldIndex(fieldName);
        if (index < 0)
        {
            fieldValue.set(null);
            return false;
        }
        return getFieldValue(index, fieldValue);
    }

    @Override
    public DataSource getChild(String relationName, boolean throwError) throws Exception
    {
        Record record = currentRecord();
        // Before the first moveNext or after the end there is no record and so no child.
        if (record == null)
            return null;

        // The key is lower-cased, so "Items" and "items" share one entry; a null name is kept
        // under the empty string.
        String key = relationName == null ? "" : relationName.toLowerCase();
        if (isReadingSource())
        {
            DataSource child = this.source.getChild(relationName, throwError);
            // The related records are kept too, so the replay can read them again.
            DataSource kept = child == null || child.canReset() ? child : new MailMergeDataView(child);
            record.children.put(key, kept);
            return kept;
        }

        // During a replay only children fetched on the first read exist, so a relation not asked
        // for then gives null; the stored child is reset so each replay starts at its first row.
        DataSource child = record.children.get(key);
        if (child != null)
            child.reset();
        return child;
    }

    /**
     * True while the current record is the source's current record, read for the first time.
     */
    private boolean isReadingSource()
    {
        // Either a reset moving the position below the newest record or keepCurrent clearing
        // reading ends the live reads.
        return this.reading && this.position == this.records.size() - 1;
    }

    private Record currentRecord()
    {
        return this.position >= 0 && this.position < this.records.size() ? this.records.get(this.position) : null;
    }

    /**
     * Before the cursor leaves a record read from the source, the values of all fields the merge
     * has asked for so far are kept with it.
     */
    private void keepCurrent() throws Exception
    {
        if (!isReadingSource())
            return;

        // Reads fields 0 to getFieldCount() - 1; a field for which the source returns false is
        // left out of the map, so a later read of it reports false.
        Record record = this.records.get(this.position);
        int count = this.source.getFieldCount();
        Ref<Object> value = new Ref<Object>(null);
        for (int i = 0; i < count; i++)
        {
            if (this.source.getFieldValue(i, value))
                record.values.put(i, value.get());
        }
        // Clearing the flag makes sure a record is copied only once, however often the cursor
        // moves afterwards.
        this.reading = false;
    }

    /**
     * One kept row: field values by index and child sources by lower-cased relation name.
     */
    private static final class Record
    {
        final HashMap<Integer, Object> values = new HashMap<Integer, Object>();
        final HashMap<String, DataSource> children = new HashMap<String, DataSource>();
    }

    private final DataSource source;
    private final ArrayList<Record> records = new ArrayList<Record>();
    /**
     * -1 means before the first record; records.size() means past the last.
     */
    private int position = -1;
    /**
     * True while the newest record has not yet been copied by keepCurrent.
     */
    private boolean reading;
    /**
     * Set once the source's moveNext has returned false, and never cleared.
     */
    private boolean sourceEnded;
}

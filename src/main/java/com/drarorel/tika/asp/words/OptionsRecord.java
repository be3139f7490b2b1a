/*
 * A record holding a property table, with type 0xF122 when built as complex and 0xF00B otherwise.
 * The header instance field carries the property count.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class OptionsRecord extends OfficeArtRecord
{
    OptionsRecord()
    {
        this(false);
    }

    OptionsRecord(boolean isComplex)
    {
        super(isComplex ? 0xF122 : 0xF00B, 3);
    }

    final PropertyTable getOptions()
    {
        return options;
    }

    @Override
    final protected void readBody(BinaryReader reader) throws Exception
    {
        // Clearing first keeps a second read from adding to the properties already held.
        options.clear();
        options.readProperties(reader, getHeader().getInstance(), getWarningCallback());
    }

    @Override
    final protected void writeBody(OfficeArtOutput output) throws Exception
    {
        // The count goes into the header before the properties are written.
        getHeader().setInstance(options.getCount());
        options.writeProperties(output.getStream());
    }

    private PropertyTable options = new PropertyTable();
}

/*
 * Each constructor loads the whole text, then read runs parse to split it into rows of string
 * values and turns those rows into a DataTable. That table is kept and returned by every get call.
 * parse is a single-pass character state machine driven by a quoted flag and a line-start flag.
 * read then names the columns, pads short rows and infers the column types.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DBNull;
import com.drarorel.tika.asp.words.net.System.Data.DataRow;
import com.drarorel.tika.asp.words.net.System.Data.DataSet;
import com.drarorel.tika.asp.words.net.System.Data.DataTable;

import java.util.ArrayList;

/**
 * Reads comma-separated data into one table. A value may be enclosed in quote characters, within
 * which delimiters and line breaks are part of the value and a doubled quote stands for one quote.
 * Lines that start with the comment character and empty lines are skipped. The columns are named
 * by the first row when it is a header row, otherwise Column1, Column2, ...; a row longer than the
 * others adds columns, and the cells a shorter row lacks are DBNull. Column types are then
 * inferred from the values, as for the other data readers.
 */
public final class CsvDataReader implements Supplier
{
    public CsvDataReader(String fileName, EcPointOps options) throws Exception
    {
        NodeUtils.checkNotNull(fileName, "fileName");
        // The file is decoded with Encodings.getDefault(), and parsing happens here, so a bad file
        // fails at construction.
        this.table = read(NodeUtils.readAllText(fileName, Encodings.getDefault()), options);
    }

    public CsvDataReader(InputSource source, EcPointOps options) throws Exception
    {
        NodeUtils.checkNotNull(source, "source");
        this.table = read(new InputSourceReader(source).readToEnd(), options);
    }

    /**
     * The table that was read.
     */
    @Override
    public final Object get()
    {
        return table;
    }

    private static DataTable read(String text, EcPointOps options) throws Exception
    {
        ArrayList<ArrayList<String>> rows = parse(text, options);

        DataSet dataSet = new DataSet();
        DataTable table = new DataTable();
        // The table goes into a DataSet because the type inference step works on a whole DataSet.
        dataSet.getTables().add(table);

        int first = 0;
        // With headers but no rows, nothing is named and the table stays without columns.
        if (options.hasHeaders() && rows.size() > 0)
        {
            for (String name : rows.get(0))
                table.getColumns().add(uniqueName(table, name));
            first = 1;
        }

        for (int r = first; r < rows.size(); r++)
        {
            ArrayList<String> values = rows.get(r);
            while (table.getColumns().getCount() < values.size())
                table.getColumns().add(uniqueName(table, "Column" + (table.getColumns().getCount() + 1)));
            DataRow row = table.newRow();
            for (int c = 0; c < table.getColumns().getCount(); c++)
                row.set(c, c < values.size() ? values.get(c) : DBNull.Value);
            table.getRows().add(row);
        }

        DataSetTypeInferrer.inferColumnTypes(dataSet);
        return table;
    }

    /**
     * A column name not yet taken: an empty or repeated header gets a number.
     */
    private static String uniqueName(DataTable table, String name)
    {
        // Headers Name, Name and an empty one become Name, Name1 and Column3. A number is
        // appended, 1, 2 and on, until no column has the candidate name.
        String base = name == null || name.length() == 0 ? "Column" + (table.getColumns().getCount() + 1) : name;
        String candidate = base;
        for (int n = 1; table.getColumns().get(candidate) != null; n++)
            candidate = base + n;
        return candidate;
    }

    private static ArrayList<ArrayList<String>> parse(String text, EcPointOps options)
    {
        char delimiter = options.getDelimiter();
        char quote = options.getQuoteChar();
        char comment = options.getCommentChar();

        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        ArrayList<String> row = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        boolean lineStart = true;
        int i = 0;
        int n = text.length();
        // A byte order mark left in the text is no part of the first value.
        if (n > 0 && text.charAt(0) == '\uFEFF')
            i = 1;
        while (i < n)
        {
            char c = text.charAt(i);
            if (quoted)
            {
                // Inside quotes, a doubled quote adds one quote, and a single quote only leaves
                // quoted mode. Text after the closing quote is still appended, so "ab"c gives abc.
                if (c == quote)
                {
                    if (i + 1 < n && text.charAt(i + 1) == quote)
                    {
                        value.append(quote);
                        i += 2;
                        continue;
                    }
                    quoted = false;
                }
                else
                    value.append(c);
                i++;
                continue;
            }
            // Only the first character of an unquoted line is tested, so a comment character later
            // in a line is ordinary data.
            if (lineStart)
            {
                lineStart = false;
                if (c == comment || c == '\r' || c == '\n')
                {
                    // A comment or empty line: skip to the end of the line.
                    while (i < n && text.charAt(i) != '\n')
                        i++;
                    // Steps past the \n, so a skipped line ending in \r\n is consumed whole.
                    i++;
                    lineStart = true;
                    continue;
                }
            }
            // A quote opens quoted mode only at the start of a value; in a"b it is kept as a
            // literal character.
            if (c == quote && value.length() == 0)
                quoted = true;
            else if (c == delimiter)
            {
                row.add(value.toString());
                value.setLength(0);
            }
            else if (c == '\r' || c == '\n')
            {
                row.add(value.toString());
                value.setLength(0);
                rows.add(row);
                row = new ArrayList<String>();
                // \r\n counts as one line break.
                if (c == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
                    i++;
                lineStart = true;
            }
            else
                value.append(c);
            i++;
        }
        // Flushes a last line that has no line break: "a," yields [a, ""]. Text that ends in a
        // line break adds no empty row.
        if (!lineStart || value.length() > 0 || row.size() > 0)
        {
            row.add(value.toString());
            rows.add(row);
        }
        return rows;
    }

    private final DataTable table;
}

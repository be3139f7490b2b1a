/*
 * Writes PostScript page content through the PdfWriter output methods: matrix concatenation,
 * reusable image-data streams, path construction and clipping, and escaped string literals. Path
 * output goes to a PsPathWriter that is created on first use and bound to this writer. Its
 * operators therefore land in the same output, in call order.
 */
package tika.words.internal;

/**
 Represents a writer of the PostScript drawing content.
 */
final class PsContentWriter extends PdfWriter
{
    /**
     Sets the current transformation by concatenating it with the current transformation matrix.
     @param matrix The transformation matrix to concatenate.
     */
    final void writeMatrix(Matrix matrix) throws Exception
    {
        // Produces a bracketed element list followed by the concat operator.
        write("[");

        writeMatrixElements(matrix);

        writeWord("]");

        writeLine("concat");
    }

    /**
     Writes a definition of a stream object for use in reusable streams.
     @param data The stream content.
     @param filter The filter applied to the data, or null if only ASCII85 encoding is used.
     @param name The name of the defined stream.
     */
    final void writeStreamDefinition(byte[] data, Filter filter, String name) throws Exception
    {
        // The output is /name currentfile << /Filter [...] /DecodeParms [...] >>
        // /ReusableStreamDecode filter, then the ASCII85 data, then def. ASCII85Decode always
        // comes first because the data is written ASCII85-encoded on top of any other filter. For
        // a filter named /F with parameters P, the arrays are [/ASCII85Decode /F] and [null P],
        // where the null pairs with ASCII85Decode. When there are no parameters, DecodeParms is
        // left out.
        String[] filters;
        String[] params;

        if (filter == null)
        {
            filters = new String[] {"/ASCII85Decode" };

            params = null;
        }
        else
        {
            filters = new String[] {"/ASCII85Decode", filter.getFilterName() };

            String filterParams = filter.getDecodeParms();
            params =
                    StringUtils.isNotEmpty(filterParams)
                            ?
                            new String[] {"null", filterParams }
                            :
                            null;
        }

        this.writeFormattedLine("/{0}", name);

        this.writeLine("currentfile");

        this.beginDictionary();

        writeParam("/Filter", filters);

        if (params != null)
        {
            writeParam("/DecodeParms", params);
        }

        endDictionary();

        this.writeWord("/ReusableStreamDecode");

        this.writeLine("filter");

        this.writeLine(Ascii85.encode(data, false, true));

        this.writeLine("def");
    }

    private void writeParam(String name, String[] value) throws Exception
    {
        write(name);

        writeSpace();

        writeArray(value);
    }

    /**
     * Elements are separated by single spaces with none trailing, so {"a","b"} becomes [a b].
     */
    private void writeArray(String[] array) throws Exception
    {
        write("[");

        for (int i = 0; i < array.length; i++)
        {
            write(array[i]);

            if (i < array.length - 1)
            {
                writeSpace();
            }
        }

        write("]");
    }

    /**
     Appends the specified path to the current path in the graphics state.
     @param path The path to convert.
     */
    final void appendPath(Path path)
    {
        // Both path methods start a fresh path, because the path writer emits newpath before the
        // figure operators.
        getPathWriter().fill(path);
    }

    /**
     Sets the path as a clipping region.
     */
    final void clipPath(Path path) throws Exception
    {
        getPathWriter().fill(path);
        this.writeLine("clip");
    }

    /**
     Writes the value as a PostScript string literal.
     */
    final void writeLiteralString(String value) throws Exception
    {
        // Each code point becomes one or two chars, which are written one at a time.
        this.write("(");

        CodePointIterator chars = new CodePointIterator(value);

        for (Integer codePoint : chars)
        {
            String repr = Checks.codePointToString(codePoint);

            writeChar(repr.charAt(0));

            if (repr.length() > 1)
            {
                writeChar(repr.charAt(1));
            }
        }

        this.write(")");
    }

    /**
     * Parentheses and backslashes get a preceding backslash so the literal stays balanced. Chars
     * above 255 go through writeWideChar instead.
     */
    private void writeChar(int code) throws Exception
    {
        if (code <= 255)
        {
            if ((code == '(') || (code == ')') || (code == '\\'))
            {
                writeByte((byte)0x5c);
            }

            writeByte((byte)code);
        }
        else
        {
            writeWideChar(code);
        }
    }

    /**
     The PostScript path writer, created on first use.
     */
    private PsPathWriter pathWriter;

    private PsPathWriter getPathWriter()
    {
        if (pathWriter == null)
        {
            pathWriter = new PsPathWriter(this);
        }

        return pathWriter;
    }

    /**
     Initializes a new instance.
     @param output Specifies the output stream.
     */
    PsContentWriter(OutputSink output)
    {
        super(output);
    }
}

/*
 * Decodes one paragraph's property record into new paragraph properties, paragraph flags and, if
 * the record has any row entries, row properties. loadFromStreams resets these results and points
 * the paragraph decoder at the new objects. It then feeds the record's data and the extra byte
 * array through one SprmReader, which calls back into processSprm. processSprm routes each entry
 * by its text argument: group 5 goes to the row decoder, group 1 to the paragraph decoder, and any
 * other group is accepted unchanged. The getters return the results of the most recent load.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class DocumentPartReader implements RangeFilter
{
    DocumentPartReader(ParseContext context)
        throws Exception
    {
        textStreamReader = new SprmReader(this, context.stream, context.version);
        // Nested handling is switched on only for context versions 257 and above.
        textStreamReader.setNestedEnabled(context.version >= 257);
        fileInfoReader = new ParagraphPropsDecoder(context);
        tableReader = new RowPropsDecoder(context);
    }

    final void loadFromStreams(SprmRecord paraPros, byte[] scpdf)
        throws Exception
    {
        paragraphProperties = new ParagraphProperties2();
        characterProperties = new ParagraphFlags();
        // Starting at null means a row object is created only when a group-5 entry is seen, so
        // finishRow below runs only for records that carry row data.
        tableInfo = null;

        fileInfoReader.attach(paragraphProperties, characterProperties);
        // Seeds key 1000, the key setStyleIndex writes, with the record's operand before either
        // byte array is read.
        paragraphProperties.setAttr(1000, Integer.valueOf(paraPros.getOperand()));

        // Record data is read before scpdf, and both feed the same result objects, so entries in
        // scpdf are applied after those in the record.
        textStreamReader.read(paraPros.getData());
        textStreamReader.read(scpdf);
        if (tableInfo != null)
        {
            tableReader.finishRow();
        }
    }

    final ParagraphProperties2 getParagraphProperties()
    {
        return paragraphProperties;
    }

    final ParagraphFlags getCharacterProperties()
    {
        return characterProperties;
    }

    final RowProperties getTableInfo()
    {
        return tableInfo;
    }

    @Override
    public final boolean processSprm(int sprmCode, int text, int opcode, StreamReader resultStream)
        throws Exception
    {
        switch (text)
        {
            case 5:
                // The row object is created and handed to the row decoder on the first group-5
                // entry only; later entries in the same load add to it.
                if (tableInfo == null)
                {
                    tableInfo = new RowProperties();
                    tableReader.setRow(tableInfo);
                }
                return tableReader.processSprm(sprmCode, text, opcode, resultStream);
            case 1:
                return fileInfoReader.processSprm(sprmCode, text, opcode, resultStream);
        }

        // Entries of any other group leave all three results untouched and still return true.
        return true;
    }

    private ParagraphProperties2 paragraphProperties;
    private ParagraphFlags characterProperties;
    private RowProperties tableInfo;
    private SprmReader textStreamReader;
    private ParagraphPropsDecoder fileInfoReader;
    private RowPropsDecoder tableReader;
}

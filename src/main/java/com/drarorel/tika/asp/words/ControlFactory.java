/*
 * Maps a compound file that holds a control to an instance of the matching control type. The
 * file's class id, as a string, is looked up in a fixed table, and its position selects the type.
 * An id not in the table gets the generic OleControl. If a specialized constructor throws, the
 * generic OleControl is also returned, so a file that passes the storage check still yields a
 * control.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ControlFactory
{
    /**
     * Returns null only when OleControl.isControlStorage rejects the file; otherwise it always returns
     * a control.
     */
    static OleControl createControl(CompoundFile file) throws Exception
    {
        if (!OleControl.isControlStorage(file))
            return null;

        try
        {
            // The indexOf result is the entry's position in classIds, so case N handles the N-th
            // string in the table. Any result outside 0 to 18 reaches the default branch.
            switch (classIds.indexOf(file.getClassId().toString()))
            {
                case 0:
                    return new CheckBoxInput(file);

                case 1:
                // Four different class ids share the same handler type.
                case 2:
                case 3:
                case 4:
                    return new OleObjectEmbedding(file);

                case 5:
                    return new ZeroOffsetNode(file);

                case 6:
                    return new DocumentPropertyLoader(file);

                case 7:
                    return new TypedElement(file);

                case 8:
                    return new ChartTypeOne(file);

                case 9:
                    return new TypedFieldData(file);

                case 10:
                    return new ControlPropertyTable(file);

                case 11:
                    return new SimpleFormControl(file);

                case 12:
                    return new FixedTypeRecord(file);

                case 13:
                    return new FixedKindHandler(file);

                case 14:
                    return new OleFormControl(file);

                case 15:
                    return new Forms2ControlProperties(file);

                case 16:
                    return new ControlPropertyReader(file);

                case 17:
                    return new TabStripControl(file);

                case 18:
                    return new ListNumberField(file);

                default:
                    // A known storage whose class id is not in the table is still represented, as
                    // the generic control.
                    return new OleControl(file);
            }
        }
        catch (Exception e)
        {
            // This catches failures from the class-id lookup and from the chosen constructor. If
            // the OleControl constructor itself throws here, the exception leaves the method.
            return new OleControl(file);
        }
    }

    /**
     * The order of these strings is part of the contract with the switch above: inserting,
     * removing or reordering an entry shifts every later case onto a different type.
     */
    private final static KeywordTable classIds = new KeywordTable
    (
        "5512d118-5cc6-11cf-8d67-00aa00bdce1d",
        "5512d122-5cc6-11cf-8d67-00aa00bdce1d",
        "5512d110-5cc6-11cf-8d67-00aa00bdce1d",
        "5512d11c-5cc6-11cf-8d67-00aa00bdce1d",
        "5512d11a-5cc6-11cf-8d67-00aa00bdce1d",
        "8bd21d50-ec42-11ce-9e0d-00aa006002f3",
        "978c9e23-d4b0-11ce-bf2d-00aa003f40d0",
        "8bd21d10-ec42-11ce-9e0d-00aa006002f3",
        "8bd21d40-ec42-11ce-9e0d-00aa006002f3",
        "8bd21d60-ec42-11ce-9e0d-00aa006002f3",
        "79176fb0-b7f2-11ce-97ef-00aa006d2776",
        "8bd21d30-ec42-11ce-9e0d-00aa006002f3",
        "6e182020-f460-11ce-9bcd-00aa00608e01",
        "46e31370-3f7a-11ce-bed6-00aa00611080",
        "d7053240-ce69-11cd-a777-00dd01143c57",
        "4c599241-6926-101b-9992-00000b65c6f9",
        "dfd181e0-5e2f-11ce-a449-00aa004a803d",
        "eae50eb0-4a62-11ce-bed6-00aa00611080",
        "8bd21d20-ec42-11ce-9e0d-00aa006002f3"
    );
}

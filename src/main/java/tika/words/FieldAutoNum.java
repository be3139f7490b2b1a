package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Represents the AUTONUM field.
 */
public class FieldAutoNum extends Field implements SwitchedField
{
    //#region APIs
    /**
     * Gets the value of "\s" switch. This is the character string that follows the
     * automatic number in the field result.
     */
    public String getSeparatorCharacter() throws Exception {
        // The second argument to getSwitchValue is passed as false here and in every other switch
        // getter in these fields.
        return getFieldCodeInfo().getSwitchValue(SEPARATOR_CHARACTER, false);
    }

    /**
     * Sets the value of "\s" switch. This is the character string that follows the
     * automatic number in the field result.
     */
    public void setSeparatorCharacter(String value) throws Exception {
        getFieldCodeInfo().setSwitchValue(SEPARATOR_CHARACTER, value);
    }
//#endregion

    //#region abstract overrides
    @Override
    final FieldRange createResult() throws Exception {
        return AutoNumHelper.getFieldResult(this);
    }
//#endregion

    //#region SwitchedField Members
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        // Case labels are positions in switchKeys, and 0 is \s. Any other index falls through to
        // 0.
        switch (switchKeys.indexOf(switchName))
        {
            case 0:
                return 2;
        }
        return 0;
    }
    //#endregion

    //#region STATIC_API
    private static final String SEPARATOR_CHARACTER = "\\s";

    /**
     * This order fixes the indexes matched in getSwitchType. Reorder it only together with those
     * case labels.
     */
    private static final KeywordTable switchKeys
            = new KeywordTable(
            SEPARATOR_CHARACTER
    );
    //#endregion
}

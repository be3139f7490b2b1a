/*
 * Stores the printer instruction text as the first field argument and the PostScript group as the
 * value of the \p switch; this class declares no createResult of its own.
 */
package tika.words;

/************************************************
 * Allows you to send printer-specific instructions to your printer.
 ***************************************************/
public class FieldPrint extends Field implements SwitchedField {
    public FieldPrint() {
    }

    public String getPrinterInstructions() throws Exception {
        return getFieldCodeInfo().lookupName(0);
    }

    public void setPrinterInstructions(String value) throws Exception {
        getFieldCodeInfo().setArgument(0, value);
    }

    public String getPostScriptGroup() throws Exception {
        FieldCodeInfo info = getFieldCodeInfo();
        return info.getSwitchValue("\\p", false);
    }

    public void setPostScriptGroup(String value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\p", value);
    }

    private static final tika.words.internal.KeywordTable switchNames = new tika.words.internal.KeywordTable("\\p");

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Only \p maps to type 2 and every other name gives 0, whereas the switches that other
        // field classes here read with isKnown map to 1.
        switch (switchNames.indexOf(switchName)) {
            case 0:
                return 2;
            default:
                return 0;
        }
    }
}

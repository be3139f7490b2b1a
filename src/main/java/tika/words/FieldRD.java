/*
 * Stores a file name as the first field argument and a \f flag, which is read and written through
 * the two isPathRelative overloads; this class defines no result logic.
 */
package tika.words;

public class FieldRD extends Field implements SwitchedField {
    public FieldRD() {
    }

    public String getFileName() throws Exception {
        return getFieldCodeInfo().lookupName(0);
    }

    public void setFileName(String value) throws Exception {
        getFieldCodeInfo().setArgument(0, value);
    }

    public boolean isPathRelative() throws Exception {
        return getFieldCodeInfo().isKnown("\\f");
    }

    public void isPathRelative(boolean value) throws Exception {
        getFieldCodeInfo().setSwitch("\\f", value);
    }

    private static final tika.words.internal.KeywordTable switchNames = new tika.words.internal.KeywordTable("\\f");

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Only \f maps to type 1; any other name gives 0.
        switch (switchNames.indexOf(switchName)) {
            default:
                return 0;
            case 0:
                return 1;
        }
    }
}

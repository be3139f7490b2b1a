/*
 * Maps the int codes of form control types to names and back. The codes run from 0 to 14 with no
 * gaps, so a code is known exactly when it falls in that range. getName and fromName are inverses
 * on the upper-case names, so a code written out with getName reads back through fromName. The
 * mixed-case labels from toString are not accepted by fromName.
 */
package tika.words;

public final class Forms2OleControlType
{
    /// <summary>
    /// Contains constants that define the Type field value for a Forms 2.0 control.
    /// </summary>
    private Forms2OleControlType()
    {

    }

    /**
     * Each code is the next integer after the previous one, with no gaps. A new code must also be
     * added to length, to getName, toString and fromName, and to getValues, because none of them
     * is derived from these constants.
     */
    public final static int OPTION_BUTTON = 0x0000;
    public final static int LABEL = 0x0001;
    public final static int TEXTBOX = 0x0002;
    public final static int CHECK_BOX = 0x0003;
    public final static int TOGGLE_BUTTON = 0x0004;
    public final static int SPIN_BUTTON = 0x0005;
    public final static int COMBO_BOX = 0x0006;
    public final static int FRAME = 0x0007;
    public final static int MULTI_PAGE = 0x0008;
    public final static int TAB_STRIP = 0x0009;
    public final static int COMMAND_BUTTON = 0x000A;
    public final static int IMAGE = 0x000B;
    public final static int SCROLL_BAR = 0x000C;
    public final static int FORM = 0x000D;
    public final static int LIST_BOX = 0x000E;

    /**
     * Equals the number of codes and the size of the array from getValues. It is a literal and
     * does not follow changes to the constants.
     */
    public final static int length = 15;


    /**
     * Returns the constant's own name, e.g. getName(3) gives "CHECK_BOX". A code outside 0 to 14,
     * such as 15 or -1, does not throw but returns an error message string, which fromName would
     * then reject.
     */
    public static String getName(int mode)
    {
        switch (mode)
        {
            case OPTION_BUTTON:
                return "OPTION_BUTTON";
            case LABEL:
                return "LABEL";
            case TEXTBOX:
                return "TEXTBOX";
            case CHECK_BOX:
                return "CHECK_BOX";
            case TOGGLE_BUTTON:
                return "TOGGLE_BUTTON";
            case SPIN_BUTTON:
                return "SPIN_BUTTON";
            case COMBO_BOX:
                return "COMBO_BOX";
            case FRAME:
                return "FRAME";
            case MULTI_PAGE:
                return "MULTI_PAGE";
            case TAB_STRIP:
                return "TAB_STRIP";
            case COMMAND_BUTTON:
                return "COMMAND_BUTTON";
            case IMAGE:
                return "IMAGE";
            case SCROLL_BAR:
                return "SCROLL_BAR";
            case FORM:
                return "FORM";
            case LIST_BOX:
                return "LIST_BOX";
            default:
                return "Unknown Forms2OleControlType value.";
        }
    }


    /**
     * Same mapping as getName but with mixed-case labels, e.g. 10 gives "CommandButton". Unknown
     * codes get the same message string as in getName.
     */
    public static String toString(int mode)
    {

        switch (mode)
        {
            case OPTION_BUTTON:
                return "OptionButton";
            case LABEL:
                return "Label";
            case TEXTBOX:
                return "Textbox";
            case CHECK_BOX:
                return "CheckBox";
            case TOGGLE_BUTTON:
                return "ToggleButton";
            case SPIN_BUTTON:
                return "SpinButton";
            case COMBO_BOX:
                return "ComboBox";
            case FRAME:
                return "Frame";
            case MULTI_PAGE:
                return "MultiPage";
            case TAB_STRIP:
                return "TabStrip";
            case COMMAND_BUTTON:
                return "CommandButton";
            case IMAGE:
                return "Image";
            case SCROLL_BAR:
                return "ScrollBar";
            case FORM:
                return "Form";
            case LIST_BOX:
                return "ListBox";
            default:
                return "Unknown Forms2OleControlType value.";
        }
    }


    /**
     * Matching is exact and case-sensitive, so "label" or the toString label "Label" ends in the
     * exception. A null name matches nothing, because equals is called on the literal, and also
     * ends in the exception.
     */
    public static int fromName(String name){
        if ("OPTION_BUTTON".equals( name))
            return OPTION_BUTTON;
        if ("LABEL".equals( name))
            return LABEL;
        if ("TEXTBOX".equals( name))
            return TEXTBOX;
        if ("CHECK_BOX".equals( name))
            return CHECK_BOX;
        if ("TOGGLE_BUTTON".equals( name))
            return TOGGLE_BUTTON;
        if ("SPIN_BUTTON".equals( name))
            return SPIN_BUTTON;
        if ("COMBO_BOX".equals( name))
            return COMBO_BOX;
        if ("FRAME".equals( name))
            return FRAME;
        if ("MULTI_PAGE".equals( name))
            return MULTI_PAGE;
        if ("TAB_STRIP".equals( name))
            return TAB_STRIP;
        if ("COMMAND_BUTTON".equals( name))
            return COMMAND_BUTTON;
        if ("IMAGE".equals( name))
            return IMAGE;
        if ("SCROLL_BAR".equals( name))
            return SCROLL_BAR;
        if ("FORM".equals( name))
            return FORM;
        if ("LIST_BOX".equals( name))
            return LIST_BOX;

        throw new IllegalArgumentException("Unknown Forms2OleControlType name.");

    }
    /**
    * Gets the int values.
    *
    * @return all control type values
    */
    public static int[] getValues() {

        // A new array is built on every call, so a caller may change it without affecting later
        // calls. Index i holds code i, e.g. values[10] is COMMAND_BUTTON.
        int[] values = new int[15];

        values[0] = 0;
        values[1] = 1;
        values[2] = 2;
        values[3] = 3;
        values[4] = 4;
        values[5] = 5;
        values[6] = 6;
        values[7] = 7;
        values[8] = 8;
        values[9] = 9;
        values[10] = 10;
        values[11] = 11;
        values[12] = 12;
        values[13] = 13;
        values[14] = 14;

        return values;
    }

}

package tika.words;

/// <summary>
/// Possible types of structured document tags (content controls).
/// </summary>
public final class SdtType
{
    /**
     * Holds only int constants and static helpers, so it is never instantiated.
     */
    private SdtType() { }
    /// <summary>
    /// Gets the name of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The name of an enum value.</returns>
    public static String getName(int value)
    {
        // Each value 0..16 has exactly one name here. A new constant needs a matching case here,
        // in toString and in fromName, and an update to length and getValues.
        switch (value)
        {
            case 0:
                return "NONE";
            case 1:
                return "BIBLIOGRAPHY";
            case 2:
                return "CITATION";
            case 3:
                return "EQUATION";
            case 4:
                return "DROP_DOWN_LIST";
            case 5:
                return "COMBO_BOX";
            case 6:
                return "DATE";
            case 7:
                return "BUILDING_BLOCK_GALLERY";
            case 8:
                return "DOC_PART_OBJ";
            case 9:
                return "GROUP";
            case 10:
                return "PICTURE";
            case 11:
                return "RICH_TEXT";
            case 12:
                return "PLAIN_TEXT";
            case 13:
                return "CHECKBOX";
            case 14:
                return "REPEATING_SECTION";
            case 15:
                return "REPEATING_SECTION_ITEM";
            case 16:
                return "ENTITY_PICKER";
            // Unknown values return a message string rather than throwing.
            default:
                return "Unknown SdtType value.";
        }
    }

    /// <summary>
    /// Gets the user-friendly name (as opposed to enum name) of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The user-friendly name of an enum value.</returns>
    public static String toString(int value)
    {
        // Uses the same numbering as getName, e.g. 13 gives "Checkbox" for CHECKBOX.
        switch (value)
        {
            case 0:
                return "None";
            case 1:
                return "Bibliography";
            case 2:
                return "Citation";
            case 3:
                return "Equation";
            case 4:
                return "DropDownList";
            case 5:
                return "ComboBox";
            case 6:
                return "Date";
            case 7:
                return "BuildingBlockGallery";
            case 8:
                return "DocPartObj";
            case 9:
                return "Group";
            case 10:
                return "Picture";
            case 11:
                return "RichText";
            case 12:
                return "PlainText";
            case 13:
                return "Checkbox";
            case 14:
                return "RepeatingSection";
            case 15:
                return "RepeatingSectionItem";
            case 16:
                return "EntityPicker";
            default:
                return "Unknown SdtType value.";
        }
    }

    /// <summary>
    /// Gets numeric value of enum by its name as string.
    /// </summary>
    /// <param name="name">The case-sensitive name of an enum value.</param>
    /// <returns>The numeric value of the enum member with the given name.</returns>
    public static int fromName(String name)
    {
        // Matching is exact and case-sensitive. A null or unlisted name throws
        // IllegalArgumentException.
        if ("NONE".equals(name))
            return 0;
        if ("BIBLIOGRAPHY".equals(name))
            return 1;
        if ("CITATION".equals(name))
            return 2;
        if ("EQUATION".equals(name))
            return 3;
        if ("DROP_DOWN_LIST".equals(name))
            return 4;
        if ("COMBO_BOX".equals(name))
            return 5;
        if ("DATE".equals(name))
            return 6;
        if ("BUILDING_BLOCK_GALLERY".equals(name))
            return 7;
        if ("DOC_PART_OBJ".equals(name))
            return 8;
        if ("GROUP".equals(name))
            return 9;
        if ("PICTURE".equals(name))
            return 10;
        if ("RICH_TEXT".equals(name))
            return 11;
        if ("PLAIN_TEXT".equals(name))
            return 12;
        if ("CHECKBOX".equals(name))
            return 13;
        if ("REPEATING_SECTION".equals(name))
            return 14;
        if ("REPEATING_SECTION_ITEM".equals(name))
            return 15;
        if ("ENTITY_PICKER".equals(name))
            return 16;
        // No matching enum value found
        throw new IllegalArgumentException("Unknown SdtType name.");
    }

    /// <summary>
    /// Indicates that the type of the structured document tag is undefined.
    /// </summary>
    public static final int NONE = 0;

    /// <summary>
    /// Indicates that the structured document tag contains a bibliography.
    /// </summary>
    public static final int BIBLIOGRAPHY = 1;

    /// <summary>
    /// Indicates that the structured document tag contains a citation.
    /// </summary>
    public static final int CITATION = 2;

    /// <summary>
    /// Indicates that the structured document tag contains an equation.
    /// </summary>
    public static final int EQUATION = 3;

    /// <summary>
    /// Indicates that the structured document tag is a drop-down list content control.
    /// </summary>
    public static final int DROP_DOWN_LIST = 4;

    /// <summary>
    /// Indicates that the structured document tag is a combo box content control.
    /// </summary>
    public static final int COMBO_BOX = 5;

    /// <summary>
    /// Indicates that the structured document tag is a date picker content control.
    /// </summary>
    public static final int DATE = 6;

    /// <summary>
    /// Indicates that the structured document tag contains a gallery of building block entries.
    /// </summary>
    public static final int BUILDING_BLOCK_GALLERY = 7;

    /// <summary>
    /// Indicates that the structured document tag contains a building block entry.
    /// </summary>
    public static final int DOC_PART_OBJ = 8;

    /// <summary>
    /// Indicates that the structured document tag defines a group of content controls.
    /// </summary>
    public static final int GROUP = 9;

    /// <summary>
    /// Indicates that the structured document tag contains a picture.
    /// </summary>
    public static final int PICTURE = 10;

    /// <summary>
    /// Indicates that the structured document tag contains a rich text.
    /// </summary>
    public static final int RICH_TEXT = 11;

    /// <summary>
    /// Indicates that the structured document tag is a plain text box content control.
    /// </summary>
    public static final int PLAIN_TEXT = 12;

    /// <summary>
    /// Indicates that the structured document tag contains a representation of a checkbox.
    /// </summary>
    public static final int CHECKBOX = 13;

    /// <summary>
    /// Indicates that the structured document tag contains a repeating section.
    /// </summary>
    public static final int REPEATING_SECTION = 14;

    /// <summary>
    /// Indicates that the structured document tag contains a repeating section item.
    /// </summary>
    public static final int REPEATING_SECTION_ITEM = 15;

    /// <summary>
    /// Indicates that the structured document tag contains an entity picker.
    /// </summary>
    public static final int ENTITY_PICKER = 16;

    /// <summary>Gets a value indicating how many members this enum has.</summary>
    public static final int length = 17;


    /// <summary>
    /// Gets values of this enum.
    /// </summary>
    /// <returns>The values of this enum.</returns>
    public static int[] getValues()
    {
        // Returns a new array on each call. It has 17 distinct entries, in the same order as their
        // values, matching length.
        return new int[] {
                NONE,
                BIBLIOGRAPHY,
                CITATION,
                EQUATION,
                DROP_DOWN_LIST,
                COMBO_BOX,
                DATE,
                BUILDING_BLOCK_GALLERY,
                DOC_PART_OBJ,
                GROUP,
                PICTURE,
                RICH_TEXT,
                PLAIN_TEXT,
                CHECKBOX,
                REPEATING_SECTION,
                REPEATING_SECTION_ITEM,
                ENTITY_PICKER,
        };
    }
}

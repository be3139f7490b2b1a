package tika.words;

/**
 * Specifies VBA module type.
 */
public final class VbaModuleType
{
    /**
     * Specifies a document module.
     */
    public static final int DOCUMENT_MODULE = 0;
    /**
     * Specifies a procedural module.
     */
    public static final int PROCEDURAL_MODULE = 1;
    /**
     * Specifies a class module.
     */
    public static final int CLASS_MODULE = 2;
    /**
     * Specifies a designer module.
     */
    public static final int DESIGNER_MODULE = 3;

    /**
     * Holds only constants and static helpers; it is never instantiated.
     */
    private VbaModuleType()
    {
    }

    /**
     * Gets a name of a VbaModuleType constant.
     */
    public static String getName(int value)
    {
        // An unknown value yields this message instead of throwing. These names differ from the
        // labels VbaModule.getTypeName looks for in the project stream.
        switch (value)
        {
            case DOCUMENT_MODULE:
                return "DOCUMENT_MODULE";
            case PROCEDURAL_MODULE:
                return "PROCEDURAL_MODULE";
            case CLASS_MODULE:
                return "CLASS_MODULE";
            case DESIGNER_MODULE:
                return "DESIGNER_MODULE";
            default:
                return "Unknown VbaModuleType value.";
        }

    }

    /**
     * Gets a user-friendly string representing the constant.
     */
    public static String toString(int value)
    {
        // The display form, for example "ClassModule", is not accepted by fromName.
        switch (value)
        {
            case DOCUMENT_MODULE:
                return "DocumentModule";
            case PROCEDURAL_MODULE:
                return "ProceduralModule";
            case CLASS_MODULE:
                return "ClassModule";
            case DESIGNER_MODULE:
                return "DesignerModule";
            default:
                return "Unknown VbaModuleType value.";
        }

    }

    /**
     * Gets a value as specified by its name.
     */
    public static int fromName(String value)
    {
        // Exact, case-sensitive match on the names getName returns. Null or any other string
        // throws IllegalArgumentException.
        if ("DOCUMENT_MODULE" .equals(value))
            return DOCUMENT_MODULE;
        else if ("PROCEDURAL_MODULE" .equals(value))
            return PROCEDURAL_MODULE;
        else if ("CLASS_MODULE" .equals(value))
            return CLASS_MODULE;
        else if ("DESIGNER_MODULE" .equals(value))
            return DESIGNER_MODULE;
        else
            throw new IllegalArgumentException("Unknown VbaModuleType name.");
    }

    /**
     * Gets an array with all values of VbaModuleType.
     */
    public static int[] getValues()
    {
        // Values 0 to 3 in numeric order. A new array is built on each call, and its 4 entries
        // must match length.
        return new int[] {
            VbaModuleType.DOCUMENT_MODULE, VbaModuleType.PROCEDURAL_MODULE, VbaModuleType.CLASS_MODULE, VbaModuleType.DESIGNER_MODULE
        };
    }

    /**
     * Primitive object length.
     */
    public static final int length = 4;

}

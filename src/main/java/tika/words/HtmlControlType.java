/*
 * Defines the two form-field representations for HTML, 0 for FORM_FIELD and 1 for
 * STRUCTURED_DOCUMENT_TAG, and converts them to and from their upper-case constant names and
 * camel-case labels.
 */
package tika.words;

/**
 Specifies how form fields are converted to HTML controls.
 */
public final class HtmlControlType
{
    /** Default form field representation. */
    public static final int FORM_FIELD = 0;

    /** Form field is represented by {@link StructuredDocumentTag} standard SDT control. */
    public static final int STRUCTURED_DOCUMENT_TAG = 1;

    /**
     * Private, so the class is never instantiated and only its static members are used.
     */
    private HtmlControlType()
    {
    }

    public static String getName(int htmlControlType)
    {
        switch (htmlControlType)
        {
            case HtmlControlType.FORM_FIELD:
                return "FORM_FIELD";
            case HtmlControlType.STRUCTURED_DOCUMENT_TAG:
                return "STRUCTURED_DOCUMENT_TAG";
            default:
                // Any value other than 0 or 1 yields this message string instead of an exception.
                return "Unknown HtmlControlType value.";
        }
    }

    public static String toString(int htmlControlType)
    {
        switch (htmlControlType)
        {
            case HtmlControlType.FORM_FIELD:
                return "FormField";
            case HtmlControlType.STRUCTURED_DOCUMENT_TAG:
                return "StructuredDocumentTag";
            default:
                return "Unknown HtmlControlType value.";
        }
    }

    public static int fromName(String htmlControlTypeName)
    {
        // Only the exact upper-case names match; anything else, including null, reaches the
        // exception.
        if ("FORM_FIELD".equals(htmlControlTypeName)) return HtmlControlType.FORM_FIELD;
        if ("STRUCTURED_DOCUMENT_TAG".equals(htmlControlTypeName)) return HtmlControlType.STRUCTURED_DOCUMENT_TAG;
        throw new IllegalArgumentException("Unknown HtmlControlType name.");
    }

    public static int[] getValues()
    {
        return new int[] {
			FORM_FIELD,
			STRUCTURED_DOCUMENT_TAG,
			};
    }

    /**
     * Equals the two entries in getValues.
     */
    public static final int length = 2;
}

package tika.words;

/**
 * Values are plain int constants. getName gives the constant name and toString a camel-case form,
 * and both return a message string for unknown values instead of throwing.
 */
public final class FieldUpdateCultureSource {
    private FieldUpdateCultureSource() {
    }

    /**
     * A field uses culture of current thread.
     */
    public static final int CURRENT_THREAD = 0;

    /**
     * A field uses culture specified with locale id field option (\@) field code switch.
     */
    public static final int FIELD_CODE = 1;

    /**
     * Returns the FieldUpdateCultureSource name.
     */
    public static String getName(int fieldUpdateCultureSource) {
        switch (fieldUpdateCultureSource) {
            case 0:
                return "CURRENT_THREAD";
            case 1:
                return "FIELD_CODE";
            default:
                return "Unknown FieldUpdateCultureSource value.";
        }
    }

    /**
     * Returns the FieldUpdateCultureSource value as a string.
     */
    public static String toString(int fieldUpdateCultureSource) {
        switch (fieldUpdateCultureSource) {
            case 0:
                return "CurrentThread";
            case 1:
                return "FieldCode";
            default:
                return "Unknown FieldUpdateCultureSource value.";
        }
    }

    /**
     * Only exact getName-style names are accepted. A toString form such as "CurrentThread" throws
     * IllegalArgumentException.
     */
    public static int fromName(String fieldUpdateCultureSourceName) {
        if ("CURRENT_THREAD".equals(fieldUpdateCultureSourceName))
            return 0;
        if ("FIELD_CODE".equals(fieldUpdateCultureSourceName))
            return 1;
        throw new IllegalArgumentException("Unknown FieldUpdateCultureSource name.");
    }

    /**
     * A new array is returned on each call, in constant order. Its size must stay equal to length.
     */
    public static int[] getValues() {
        return new int[]{0, 1};
    }

    /**
     * Length of an enumerator.
     */
    public static final int length = 2;
}

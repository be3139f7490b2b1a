/*
 * Accepts a field character only when FieldTypeInfo reports a nonzero flag for its field type; one
 * shared instance is exposed.
 */
package tika.words;

final class FlaggedFieldCharFilter implements FieldCharFilter {
    private FlaggedFieldCharFilter() {}

    @Override
    public final boolean matches(FieldChar fieldChar) {
        if (FieldTypeInfo.getFieldFlag(fieldChar.getFieldType()) != 0)
            return true;
        return false;
    }

    static FieldCharFilter INSTANCE = new FlaggedFieldCharFilter();
}

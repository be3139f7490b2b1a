/*
 * A field-character filter whose single shared instance accepts every field character.
 */
package tika.words;

final class AcceptAllFilter implements FieldCharFilter {
    private AcceptAllFilter() {}

    @Override
    public final boolean matches(FieldChar fieldChar) {
        return true;
    }

    static FieldCharFilter INSTANCE = new AcceptAllFilter();
}

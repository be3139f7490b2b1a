/*
 * Pairs the start node of a field inserted by FieldScanner with the placeholder text it replaced.
 */
package tika.words;

final class FieldMarker {

    public FieldMarker(FieldStart fieldStart, String tag) {
        this.start = fieldStart;
        this.tag = tag;
    }

    final FieldStart getStart() {
        return this.start;
    }

    final String getTag() {
        return this.tag;
    }

    private FieldStart start;
    private String tag;

}

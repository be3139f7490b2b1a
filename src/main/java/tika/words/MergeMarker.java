/*
 * Holds a merge field name together with the text found before its start and after its end.
 */
package tika.words;

final class MergeMarker {
    private String name;
    private String textBefore;
    private String textAfter;

    MergeMarker(String fieldName, String textBeforeStart, String textAfterEnd) {
        this.name = fieldName;
        this.textBefore = textBeforeStart;
        this.textAfter = textAfterEnd;
    }

    final String getName() {
        return this.name;
    }

    final String getTextBefore() {
        return this.textBefore;
    }

    final String getTextAfter() {
        return this.textAfter;
    }
}

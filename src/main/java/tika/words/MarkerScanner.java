/*
 * Records whether any character passed to accept so far falls in either of two classes reported by
 * CharClasses; once set, each flag stays set for the life of the scanner.
 */
package tika.words;

final class MarkerScanner {
    private final static int MARKER_A_CODE = 1098015074;
    private final static int MARKER_B_CODE = 1214603890;

    private boolean hasMarkerA;
    private boolean hasMarkerB;

    final void accept(char ch) {
        hasMarkerA = hasMarkerA || CharClasses.getCharClass(ch) == MARKER_A_CODE;
        hasMarkerB = hasMarkerB || CharClasses.getCharClass(ch) == MARKER_B_CODE;
    }

    final boolean hasMarkerA() {
        return hasMarkerA;
    }

    final boolean hasMarkerB() {
        return hasMarkerB;
    }

    final boolean hasAnyMarker() {
        return hasMarkerA || hasMarkerB;
    }
}

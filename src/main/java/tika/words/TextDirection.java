/*
 * Pairs an integer direction with a Vector3 style; both are set in the constructor and read only
 * through the getters.
 */
package tika.words;

// Pairs a direction value with its associated style.

final class TextDirection {
    TextDirection(int direction, tika.words.internal.Vector3 style) {
        this.direction = direction;
        this.style = style;
    }

    final int getDirection() {
        return direction;
    }

    final tika.words.internal.Vector3 getStyle() {
        return style;
    }

    private int direction;
    private tika.words.internal.Vector3 style;
}

/*
 * Mutable holder for red, green and blue channel values.
 */
package tika.words;

final class RtfShadeExtra {
    RtfShadeExtra(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    int red;
    int green;
    int blue;
}

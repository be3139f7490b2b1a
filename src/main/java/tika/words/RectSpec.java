/*
 * Keeps four coordinate strings and turns them into a Rect on demand. Each is read as a plain
 * number first and otherwise through the Measurer passed in.
 */
package tika.words;

import tika.words.internal.Rect;

final class RectSpec implements Cloneable {
    RectSpec(String x, String y, String width, String height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    final RectSpec copy() {
        return (RectSpec) memberwiseClone();
    }

    /**
     * A NaN from parseDoubleValue means the text is not a plain number, so it is handed to
     * measurer.parseDouble instead.
     */
    private static float parseFloat(String text, Measurer measurer) {
        double value = ElementReader2.parseDoubleValue(text, null);

        if (!Double.isNaN(value)) {
            return (float) value;
        } else {
            return (float) measurer.parseDouble(text);
        }
    }

    final String getX() {
        return x;
    }

    final String getY() {
        return y;
    }

    final String getWidth() {
        return width;
    }

    final String getHeight() {
        return height;
    }

    /**
     * Any exception while parsing, including one thrown by the Measurer, yields Rect.EMPTY instead
     * of propagating. With heightFromBottom, the parsed height is replaced by the Measurer's value
     * for "h" minus y; for example, an h of 100 and a y of 30 give a height of 70.
     */
    final Rect toRect(Measurer measurer, boolean heightFromBottom) {
        try {
            Rect rect = Rect.of(parseFloat(x, measurer), parseFloat(y, measurer),
                    parseFloat(width, measurer), parseFloat(height, measurer));
            if (heightFromBottom) {
                float val = parseFloat("h", measurer);
                rect = new Rect(rect.getX(), rect.getY(), rect.getWidth(), val - rect.getY());
            }

            return rect;
        } catch (Exception exception) {
            return Rect.EMPTY;
        }
    }

    private String x;
    private String y;
    private String width;
    private String height;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }
}

/*
 * Declares printing plain or formatted text at integer coordinates.
 */
package tika.words.internal;

public interface TextPrinter {
    void printText(int x, int y, String text);

    void printFormatted(int x, int y, String format, Object value);
}

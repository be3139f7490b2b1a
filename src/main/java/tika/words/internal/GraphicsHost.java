/*
 * Declares one accessor returning a TextPrinter.
 */
package tika.words.internal;

public interface GraphicsHost {
    TextPrinter getPrinter();
}

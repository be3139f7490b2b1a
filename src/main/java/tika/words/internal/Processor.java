/*
 * Declares processing into a ContentWriter, style matching and a label.
 */
package tika.words.internal;

interface Processor {
    void process(ContentWriter context) throws Exception;

    boolean matchesStyle(FillStyle style, Matrix tmp);

    String getLabel();
}

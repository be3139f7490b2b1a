/*
 * Declares a content writer with image output, a link to its parent writer, and a level.
 */
package tika.words;

interface ContentWriter3 {
    void writeContent(tika.words.internal.ImageElement desc, PlotItemContext effect, tika.words.internal.ImageParams font);
    ContentWriter3 getParentWriter();
    int getWriterLevel();
    void setStyle(DocxPartWriter value);
}

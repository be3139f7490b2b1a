/*
 * Declares one method that writes image elements with a list of effects and may throw.
 */
package tika.words;

import java.util.ArrayList;

interface ElementWriter {
    void writeElements(tika.words.internal.ImageElement element, PlotItemContext primitive, ArrayList<Effect2> context) throws Exception;
}

/*
 * Declares placing a list of layout items within a measured container, returning placements.
 */
package tika.words.internal;

import java.util.ArrayList;

public interface Layouter {
    ArrayList<Placement> layout(ArrayList<LayoutItem> elements, Measure container) throws Exception;
}

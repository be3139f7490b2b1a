/*
 * Declares a holder of Element2 items, added one at a time and returned as a list.
 */
package tika.words.internal;

import java.util.ArrayList;

interface Container {
    void addElement(Element2 element);

    ArrayList<Element2> getElements();
}

/*
 * Declares a single refresh call with no arguments, no result and no checked exception.
 */
package tika.words;

interface Refreshable {
    void refresh();
}

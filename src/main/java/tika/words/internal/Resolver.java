/*
 * Declares resolving an id into a given FontInfo, and naming an index.
 */
package tika.words.internal;

public interface Resolver {
    void resolveInto(String id, FontInfo entry, boolean useMetric);

    String nameAt(int index);
}

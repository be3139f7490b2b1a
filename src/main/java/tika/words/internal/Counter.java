/*
 * Declares one accessor that reports a count as an int.
 */
package tika.words.internal;

public interface Counter {
    int getCount();
}

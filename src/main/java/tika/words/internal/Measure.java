/*
 * Declares one call that returns a measured value as a double.
 */
package tika.words.internal;

public interface Measure {
    double measure();
}

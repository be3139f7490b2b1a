/*
 * Declares a read-only pen Matrix and a path list returned as its color.
 */
package tika.words.internal;

public interface PenSource {
    Matrix getPen();
    PathList getColor();
}

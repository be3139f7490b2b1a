/*
 * Declares a single operation that applies a color to a path list.
 */
package tika.words.internal;

public interface ColorSetter {
    void applyColor(PathList paths);
}

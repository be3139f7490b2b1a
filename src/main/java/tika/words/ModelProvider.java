/*
 * Exposes a single getter that returns the model as a rectangle.
 */
package tika.words;

interface ModelProvider {
    tika.words.internal.Rect getModel();
}

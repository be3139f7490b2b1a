/*
 * Bundles a layouter, a page renderer and, under getMeasurer, a font factory.
 */
package tika.words.internal;

public interface LayoutConfig {
    Layouter getLayouter();

    PageRenderer getRenderer();

    FontFactory getMeasurer();
}

/*
 * Makes two table styles that are each based on the other, forming a cycle. It checks that
 * resolving inheritance over the whole style collection returns normally instead of throwing, for
 * example a StackOverflowError from recursing around the loop.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/** Style inheritance resolved over the whole style sheet. */
class StyleInheritanceResolverTest {
    @Test
    void stylesBasedOnEachOtherResolveWithoutEndlessRecursion() throws Exception {
        StyleCollection styles = new Document().getStyles();
        Style a = styles.add(StyleType.TABLE, "A");
        Style b = styles.add(StyleType.TABLE, "B");
        a.setBasedOnIndex(b.getIndex());
        b.setBasedOnIndex(a.getIndex());
        assertDoesNotThrow(() -> new StyleInheritanceResolver(styles).resolveAll());
    }
}

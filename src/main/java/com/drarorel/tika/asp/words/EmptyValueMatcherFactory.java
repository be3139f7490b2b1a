/*
 * Yields an accept-all value test for an empty list and null otherwise.
 */
package com.drarorel.tika.asp.words;

final class EmptyValueMatcherFactory extends ContentMatcher {
    @Override
    final AttributeValueTest match(MediaQueryList t) {
        if (t.getCount() == 0) {
            return new EmptyTextMatcher();
        }

        return null;
    }
}

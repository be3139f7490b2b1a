package com.drarorel.tika.asp.words;

/**
 * Base of the simple selectors (type, class, attribute and pseudo selectors).
 */
abstract class AbstractTermBase extends Selector {
    /**
     * The pseudo-element the selector targets, which orders matching rules; simple selectors
     * target none (0) unless they are a pseudo-element selector.
     */
    @Override
    int getWeight() {
        return 0;
    }
}

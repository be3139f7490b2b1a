/*
 * Abstract marker base whose subclasses compute a field value and report whether it is satisfied.
 */
package com.drarorel.tika.asp.words;

abstract class BaseFieldNode extends MarkerEntity {
    BaseFieldNode(int kind) {
        super(0);
    }

    abstract int computeValue() throws Exception;

    abstract boolean isSatisfied() throws Exception;
}

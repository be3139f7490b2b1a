package com.drarorel.tika.asp.words;

/**
 * Takes an ElementNode2 as its visitor. Accepting may throw.
 */
interface Visitable {
    void accept(ElementNode2 visitor) throws Exception;
}

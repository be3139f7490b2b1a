package com.drarorel.tika.asp.words;

/**
 * Takes an HtmlDomElement as its visitor. Accepting may throw.
 */
interface Visitable {
    void accept(HtmlDomElement visitor) throws Exception;
}

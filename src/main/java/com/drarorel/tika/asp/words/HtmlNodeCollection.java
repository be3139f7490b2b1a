/*
 * Declares an ordered, indexable child list of the output tree, with insertion by position,
 * removal by node, lookup of an element by name, and trimming.
 */
package com.drarorel.tika.asp.words;

/**
 * Iterable over HtmlOutputNode. createElement takes a variable name, an index and a count.
 */
interface HtmlNodeCollection extends Iterable<HtmlOutputNode> {
    void add(HtmlOutputNode node);

    void insert(int index, HtmlOutputNode node);

    void remove(HtmlOutputNode node);

    Element findElement(String name);

    Element createElement(String variableName, int index, int count);

    void trim();

    int indexOf(HtmlOutputNode node);

    int getCount();

    HtmlOutputNode get(int index);
}

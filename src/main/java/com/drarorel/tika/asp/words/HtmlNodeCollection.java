package com.drarorel.tika.asp.words;

/**
 * Iterable over Node2. createElement takes a variable name, an index and a count.
 */
interface HtmlNodeCollection extends Iterable<Node2> {
    void add(Node2 node);

    void insert(int index, Node2 node);

    void remove(Node2 node);

    Element findElement(String name);

    Element createElement(String variableName, int index, int count);

    void trim();

    int indexOf(Node2 node);

    int getCount();

    Node2 get(int index);
}

/*
 * Holds two strings passed to the constructor; with no setters, both stay as given.
 */
package com.drarorel.tika.asp.words;

final class StringPair {
    StringPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }

    final String getFirst() { return first; }
    final String getSecond() { return second; }

    private String first;
    private String second;
}

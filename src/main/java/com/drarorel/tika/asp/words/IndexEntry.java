package com.drarorel.tika.asp.words;

// A word with its position and index id.
final class IndexEntry
{
    // 1-based id of the word in the shared index map.
    int id;
    // Start offset of the word in the text.
    int offset;
    // The word text.
    String word;
}

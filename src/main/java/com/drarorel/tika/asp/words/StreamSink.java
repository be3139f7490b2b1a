/*
 * Takes a single Color2 value to write.
 */
package com.drarorel.tika.asp.words;

interface StreamSink
{
    void write(com.drarorel.tika.asp.words.internal.Color2 color);
}

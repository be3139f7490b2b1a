/*
 * A single finish step that may throw a checked exception.
 */
package com.drarorel.tika.asp.words;

interface Finalizable
{
    void finish() throws Exception;
}

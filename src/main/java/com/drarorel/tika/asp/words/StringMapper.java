/*
 * A function from one string to another.
 */
package com.drarorel.tika.asp.words;

interface StringMapper
{
    String map(String value);
}

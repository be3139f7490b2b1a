/*
 * A function from one string to another.
 */
package com.drarorel.tika.asp.words;

interface StringFilter
{
    String filter(String value);
}

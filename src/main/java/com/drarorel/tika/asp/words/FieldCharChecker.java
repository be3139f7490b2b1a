/*
 * A boolean test on a single FieldChar.
 */
package com.drarorel.tika.asp.words;

interface FieldCharChecker
{
    boolean accept(FieldChar fieldChar);
}

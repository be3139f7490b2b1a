/*
 * Declares a final package-private class with no fields and an empty constructor.
 */
package com.drarorel.tika.asp.words;

final class EmptyHolder extends Object
{
    EmptyHolder()
    {
    }
}

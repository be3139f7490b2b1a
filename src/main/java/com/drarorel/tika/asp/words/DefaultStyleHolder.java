/*
 * Marks default styles as element holders; it adds no members of its own.
 */
package com.drarorel.tika.asp.words;

class DefaultStyleHolder extends ElementHolder
{
}

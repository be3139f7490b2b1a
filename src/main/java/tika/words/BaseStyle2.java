/*
 * Declares an empty subclass of StyleHolder2 that adds no members of its own.
 */
package tika.words;

class BaseStyle2 extends StyleHolder2
{
}

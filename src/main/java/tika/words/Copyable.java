/*
 * Subclasses implement copy to return another Copyable instance.
 */
package tika.words;

abstract class Copyable
{
    abstract Copyable copy();
}

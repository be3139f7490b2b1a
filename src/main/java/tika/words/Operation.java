/*
 * Base type for content operations; each subclass writes its part through the given writer when
 * apply is called.
 */
package tika.words;

abstract class Operation {
    abstract void apply(ContentWriter2 writer);
}

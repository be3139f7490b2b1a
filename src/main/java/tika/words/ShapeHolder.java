/*
 * Contract for getting, adding and removing a held shape.
 */
package tika.words;

interface ShapeHolder
{
    Shape get();
    
    void add(final Shape shape) throws Exception;
    
    void remove();
}

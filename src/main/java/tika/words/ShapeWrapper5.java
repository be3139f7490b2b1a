/*
 * Package-private interface that reports three boolean flags of a shape and returns its ShapeBase.
 */
package tika.words;

interface ShapeWrapper5
{
    boolean isWordArt();
    
    boolean isTextBox();
    
    ShapeBase getShapeBase();
    
    boolean isFloating();
}

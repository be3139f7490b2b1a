/*
 * Describes a rectangular shape by its type, float edge positions, hidden and locked flags, border
 * style, and relayout and refresh operations; of the edges, only left and top have setters.
 */
package tika.words;

/**
 * Provides layout metrics and styling for rectangular shapes.
 */
interface BoxShape
{
    int getType();
    
    float getLeft();
    
    void setLeft(float p0);
    
    float getTop();
    
    void setTop(float p0);
    
    float getBottom();
    
    float getRight();
    
    boolean isHidden();
    
    void setHidden(boolean p0);
    
    void setLocked(boolean p0);
    
    Element2 getBorderStyle();
    
    void relayout();
    
    void refresh();
}

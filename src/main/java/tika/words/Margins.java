/*
 * Holds four float margins, left, top, right and bottom, which the constructor sets and which are
 * never changed afterwards, since the class has only getters.
 */
package tika.words;

final class Margins
{
    
    // PACKAGE METHODS
    
    Margins(float left, float top, float right, float bottom)
    {
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
    }
    
    final float getRight()
    {
	return this.right;
    }
    final float getBottom()
    {
	return this.bottom;
    }
    
    final float getTop()
    {
	return this.top;
    }
    
    final float getLeft()
    {
	return this.left;
    }

    // PRIVATE FIELDS
    
    private float right, bottom, top, left;
}

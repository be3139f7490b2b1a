/*
 * Stores a crop rectangle read as four edge integers and kept as left, top, width and height.
 * Reading turns the right and bottom edges into sizes and writing turns them back, so a round trip
 * keeps the stored edges.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class CropRecord extends OfficeArtRecord
{
    /**
     * Crop from the left.
     */
    final int getLeft()
    {
        return left;
    }
    
    final void setLeft(int value)
    {
        left = value;
    }
    
    private int left;
    
    /**
     * Crop from the top.
     */
    final int getTop()
    {
        return top;
    }
    
    final void setTop(int value)
    {
        top = value;
    }
    
    private int top;
    
    /**
     * Crop from the width.
     */
    final int getWidth()
    {
        return width;
    }
    
    final void setWidth(int value)
    {
        width = value;
    }
    
    private int width;
    
    /**
     * Crop from the height.
     */
    final int getHeight()
    {
        return height;
    }
    
    final void setHeight(int value)
    {
        height = value;
    }
    
    private int height;
    
    CropRecord()
    {
        super((int)61455, 0);
    }
    
    /**
     * Reads the specific record implementation data
     * from the escher record stream.
     */
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        // Field order on disk is left, top, right, bottom, and writeBody must keep it.
        this.left = reader.readInt();
        this.top = reader.readInt();
        // Example: a left of 10 and a right edge of 110 give a width of 100.
        this.width = reader.readInt() - this.left;
        this.height = reader.readInt() - this.top;
        return;
    }
    
    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(MessageFormatter writer) throws Exception
    {
        writer.write(this.left);
        writer.write(this.top);
        // Edges are rebuilt as sums, so a left of 10 and a width of 100 write a right edge of 110.
        writer.write(this.left + this.width);
        writer.write(this.top + this.height);
    }
}

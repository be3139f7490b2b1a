package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;

/// Drawing data
class DgAtom extends OfficeArtRecord
{
    /// Initializes a new instance of the DgAtom class.
    DgAtom()
    {
        // The body is two 32-bit values: the shape count, then the last shape id.
        super(61448, 0);
    }
    
    /// Returns a string representing this instance.
    @Override
    public String toString()
    {
        StringBuilder stringBuilder;
        CollectionUtil.appendFormat(stringBuilder = new StringBuilder(), "{0}\n", new Object[]{super.toString()});
        CollectionUtil.appendFormat(stringBuilder, "ShapeCount:{0}, SpidLast:{1:X}\n",
                     new Object[]{Integer.valueOf(shapeCount), Integer.valueOf(lastSpid)});
        return stringBuilder.toString();
    }
    
    /// Sets the drawing Id as the instance of the record header.
    final void setDrawingId(int value)
    {
        getHeader().setInstance(value);
    }
    
    /// Gets number of shapes in this drawing.
    final int getShapeCount()
    {
        return shapeCount;
    }
    
    /// Sets number of shapes in this drawing.
    final void setShapeCount(int value)
    {
        shapeCount = value;
    }
    
    /// Gets the last shape id used in this drawing.
    final int getLastSpid()
    {
        return lastSpid;
    }
    
    /// Sets the last shape id used in this drawing.
    final void setLastSpid(int value)
    {
        lastSpid = value;
    }
    
    /// Read body of Drawing Atom.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        shapeCount = reader.readInt32();
        lastSpid = reader.readInt32();
    }
    
    /// Writes body of Drawing Atom
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(shapeCount);
        writer.write(lastSpid);
    }
    
    private int shapeCount;
    private int lastSpid;
}

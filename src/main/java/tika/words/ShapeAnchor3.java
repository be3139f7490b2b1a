package tika.words;

import tika.words.internal.StreamReader;

/// Serves as the child anchor for a complex group child, it specifies a local
/// coordinate system that resides within the shape 
/// specified by the parent anchor.
final class ShapeAnchor3 extends OfficeArtRecord
{
    /// Creates a new instance of the ShapeAnchor3 class.
    ShapeAnchor3()
    {
        // Both constructors end with the same header settings; the second one fills the body.
        super(61458, 1);
    }
    
    /// Creates a new instance of the ShapeAnchor3 class.
    ShapeAnchor3(int shapeId, int flags, Geometry2 bounds)
    {
        this();
        this.shapeId = shapeId;
        this.flags = flags;
        // Without bounds, right and bottom are -1, before left and top at 0.
        if (bounds != null)
        {
            left = bounds.left;
            top = bounds.top;
            right = bounds.right;
            bottom = bounds.bottom;
            return;
        }
        left = 0;
        top = 0;
        right = -1;
        bottom = -1;
    }
    
    /// Read body of ShapeAnchor Atom.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        shapeId = reader.readInt32();
        left = reader.readInt32();
        top = reader.readInt32();
        // Flags sit between top and right in the stored body, so read and write must keep this
        // order.
        flags = reader.readInt32();
        right = reader.readInt32();
        bottom = reader.readInt32();
    }
    
    /// Writes body of ShapeAnchor Atom
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(shapeId);
        writer.write(left);
        writer.write(top);
        writer.write(flags);
        writer.write(right);
        writer.write(bottom);
    }
    
    private int shapeId;
    /// The rectangle of the local coordinate system.
    private int left;
    private int top;
    int flags;
    private int right;
    private int bottom;
    
    final Geometry2 getBounds()
    {
        return new Geometry2(left, top, right, bottom);
    }
}

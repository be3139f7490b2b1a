package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;

/// Drawing group data
class DggAtom extends OfficeArtRecord
{
    /// Initializes a new instance of the DggAtom class.
    DggAtom()
    {
        super(61446, 0);
    }
    
    /// Returns a string representing this instance.
    @Override
    public String toString()
    {
    	StringBuilder stringBuilder;
        CollectionUtil.appendFormat(stringBuilder = new StringBuilder(), "{0}\n", new Object[]{super.toString()});
        // FidclCount shows the in-memory cluster count, not the stored value, which is one more.
        CollectionUtil.appendFormat(stringBuilder,
                    "SpidMax:{0:X}, FidclCount:{1}, ShapeCount:{2}, DrawingCount:{3}\n",
                     Integer.valueOf(spidMax), Integer.valueOf(clusters.size()), Integer.valueOf(shapeCount), Integer.valueOf(drawingCount));
        for (int index = 0; index < clusters.size(); index++)
        {
            CollectionUtil.appendFormat(stringBuilder, "{0}\n", new Object[]{clusters.get(index).toString()});
        }
        return stringBuilder.toString();
    }
    
    /// Read body of DGG Atom.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        // The stored cluster count is one more than the number of clusters that follow. A stored 3
        // means two clusters.
        spidMax = reader.readInt32();
        int num = reader.readInt32() - 1;
        shapeCount = reader.readInt32();
        drawingCount = reader.readInt32();
        for (int index = 0; index < num; index++)
        {
            CollectionUtil.add(clusters, new IdClusterRecord(reader));
        }
    }
    
    /// Writes body of DGG Atom
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(spidMax);
        // Written as the cluster count plus one, matching readBody. Two clusters are written as 3.
        writer.write(clusters.size() + 1);
        writer.write(shapeCount);
        writer.write(drawingCount);
        for (int index = 0; index < clusters.size(); index++)
        {
            clusters.get(index).write(writer);
        }
    }
    
    /// Sets maximum shape number used.
    final void setSpidMax(int value)
    {
        spidMax = value;
    }
    
    /// Keeps total number of shapes (sum of all dg/@cspidCur) in all dgs 
    /// (or total number of spids over all dgs).
    final void setShapeCount(int value)
    {
        shapeCount = value;
    }
    
    /// Gets number of drawings.
    final int getDrawingCount()
    {
        return drawingCount;
    }
    
    /// Sets number of drawings.
    final void setDrawingCount(int value)
    {
        drawingCount = value;
    }
    
    /**
     * The returned list is the live one: DrawingManager clears and refills it while assigning ids.
     */
    final ArrayList<IdClusterRecord> getClusters()
    {
        return clusters;
    }
    
    private ArrayList<IdClusterRecord> clusters = new ArrayList<IdClusterRecord>();
    private int spidMax;
    private int shapeCount;
    private int drawingCount;
}

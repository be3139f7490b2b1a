package tika.words;

import tika.words.internal.StreamReader;

/// A Client Anchor record specifies an index into the document text for 
/// a PICT or OBJ.
final class ClientAnchor extends OfficeArtRecord
{
    /// Initializes a new instance of the ClientAnchor class.
    ClientAnchor()
    {
        super(61456, 0);
    }
    
    /// Read body of ClientAnchor Atom.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        value = reader.readInt32();
    }
    
    /// Writes body of ClientAnchor Atom
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(value);
    }
    
    final void resetValue(int i32)
    {
    	value=Integer.MIN_VALUE;
    }
    
    private int value;
}

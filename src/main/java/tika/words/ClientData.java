package tika.words;

import tika.words.internal.StreamReader;

/// This record directly follows the ShapeRecord 
/// within an associated AnchorClientData
final class ClientData extends OfficeArtRecord
{
    /// Initializes a new instance of the ClientData class.
    ClientData()
    {
        super(61457, 0);
    }
    
    /// Read body of shape Client Data
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        data4 = reader.readInt32();
    }
    
    /// Writes body of shape Client Data
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(data4);
    }
    
    final void setDefaultValue(int value)
    {
    	data4 = 1;
    }
    
    private int data4;
}

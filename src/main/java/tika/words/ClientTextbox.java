package tika.words;

import tika.words.internal.StreamReader;

/// A Client Textbox record specifies text that is associated with an object.
final class ClientTextbox extends OfficeArtRecord
{
    /// Initializes a new instance of the ClientTextbox class.
    ClientTextbox()
    {
        super(61453, 0);
    }
    
    /// Read body of ClientTextbox Atom.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        value = reader.readInt32();
    }
    
    /// Writes body of ClientTextbox Atom
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(value);
    }
    
    final void setValue(int i32)
    {
        value = i32;
    }
    
    private int value;
}

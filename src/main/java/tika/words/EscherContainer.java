package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;

/// Class for bodies of Parts 1-4 of Microsoft Office Drawing Data.
class EscherContainer extends OfficeArtRecord
{
    EscherContainer()
    {
    }
    
	/**
	 * Marks the header as a container, so the body is read as a list of child records.
	 */
	EscherContainer(int recordType)
    {
		super.getHeader().setContainer(true);
		super.getHeader().setType(recordType);
    }
    
    /// Returns a string representing this instance.
    @Override
    public String toString()
    {
        StringBuilder stringBuilder;
        CollectionUtil.appendFormat(stringBuilder = new StringBuilder(), "{0} Start\n", new Object[]{this.getClass().getName()});
        CollectionUtil.appendFormat(stringBuilder, "Self: {0}\n",
                     new Object[]{super.toString()});
        int num = 0;
        while (num < children.getCount())
        {
            CollectionUtil.appendFormat(stringBuilder, "{0}\n", new Object[]{children.get(num).toString()});
            num++;
        }
        CollectionUtil.appendFormat(stringBuilder, "{0} End\n",
                    new Object[]{this.getClass().getName()});
        return stringBuilder.toString();
    }
    
    /// Returns the child by type.
    /// Returns null if child is missing.
    @SuppressWarnings({ "rawtypes" })
	final OfficeArtRecord getChildOfType(Class c)
    {
        for (int i = 0; i < children.getCount(); i++)
        {
            OfficeArtRecord officeArtRecord;
            if ((officeArtRecord = children.get(i)).getClass() == c)
            {
                return officeArtRecord;
            }
        }
        return null;
    }
    
    /// Read body of Escher Container from stream.
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        // Children are read up to the length given in the header.
        children.readRecords(reader, getHeader().getLength(), getWarningCallback());
    }
    
    /// Writes body of Escher Container into stream.
    @Override
    protected void writeBody(RecordWriter2 writer) throws Exception
    {
        children.write(writer);
    }
    
    /// Child records.
    /// Always non-null.
    final RecordList getChildren()
    {
        return children;
    }
    
    final int getCount()
    {
    	return children.getCount();
    }
    
    final OfficeArtRecord getChild(int index)
    {
    	return children.get(index);
    }
    
    private RecordList children = new RecordList();
}

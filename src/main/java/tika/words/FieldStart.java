package tika.words;

/**
* Represents the start of a field code. {@link FieldStart} nodes implement the start of a field.
* <p>
 * This node mark a start of a complex field - a field which can group different types
 * of objects inside of it and nest fields.*/
public class FieldStart extends FieldChar
{
    /**
    * Constructor
    * @param document the main document
    * @param fieldType the type of the field
     * @param attributeSpec the run properties*/
    FieldStart(DocumentBase document, PropertyCollection2 attributeSpec, int fieldType)
    {
        super(document, '\u0013', attributeSpec, fieldType);
    }

     @Override 
     public int getNodeType()
     {
         return 22;
     }


    @Override public boolean accept(DocumentVisitor visitor) throws Exception
    { return visitorActionToBool(visitor.visitFieldStart(this)); } 

    final FormField resolveFormField()
    {
        FieldTypes.checkFieldType(getFieldType());

        return scanForFormField();
    }

    private FormField scanForFormField()
    {
        // The scan counts nested field starts so that only the separator, end or form field
        // belonging to this field is acted on at nesting depth zero.
        int level = 0;

        // The cursor begins at the end of this start node, so only nodes after it are visited.
        NodeCursor reader = NodeCursor.createAtEnd(this);

         while (reader.moveTo(null, true, true, true, false, false))
        {
            Node node = reader.getNode();

            // 22: field start, 23: field separator, 24: field end, 25: form field
            switch (node.getNodeType())
            {
                // A nested field opens, so its separator and end must not stop the search.
                case 22: level++; break;
                case 23: if (level == 0) return null; break;
                // At depth zero this end closes this field, so there is no form field. Otherwise
                // it closes a nested field.
                case 24: if (level == 0) return null; else level--; break;
                case 25: if (level == 0) return (FormField)node; break;
            }
        }

        return null;
    }


    final byte[] getPendingData()
    {
        return pendingData;
    }
    final void setPendingData(byte[] value)
    {
         pendingData = value;
    }

    private byte[] pendingData;
}

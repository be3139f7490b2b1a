package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

/**
 * Compares FieldStart nodes from two documents. When the fields differ, field A is marked deleted
 * as a whole and field B is marked inserted after it.
 */
final class FieldComparer extends NodeComparer
{

    /**
     * Initializes a new instance of the FieldComparer class.
     */
    FieldComparer(DocumentPairContext context)
    {
        this.context = context;
    }

    private DocumentPairContext context;
    /*
     * <p>
     * Compares two FieldStart nodes.
     * </p>
     * <p>
     * This method ensures that the field codes match,
     * then compares their form data (if applicable), and finally all content between
     * their separator and terminator marks.
     * </p>
     */
    @Override
    protected final void compareNodes(Node node1, Node node2) throws Exception
    {
        FieldStart startA = (FieldStart)node1;
        FieldStart startB = (FieldStart)node2;
        
        // The map is rebuilt over the whole document on every call, so each comparison costs a
        // full document walk.
        FieldMapCollector mapA = new FieldMapCollector();
        mapA.build(startA.getDocument());
        
        // Each start node is looked up only in the map built from its own document.
        Field fieldA = CollectionUtil.getValue(mapA.getFieldMap(), startA);
        String codeA = fieldA.getFieldCode();
        
        
        FieldMapCollector mapB = new FieldMapCollector();
        mapB.build(startB.getDocument());
        
        Field fieldB = CollectionUtil.getValue(mapB.getFieldMap(), startB);
        String codeB = fieldB.getFieldCode();
        
        TextEscaper.validate(MessageFormatter.format(
            "\n{{Field}} '{{{0}|{1}}}' -> '{{{2}|{3}}}'", 
            new Object[] {TextEscaper.escapeText(codeA), TextEscaper.escapeText(fieldA.getResult()), 
            TextEscaper.escapeText(codeB), TextEscaper.escapeText(fieldB.getResult())}));

        // Ensure that the field codes are the same.
        if (!MessageFormatter.areEqual(context.options.getIgnoreCaseChanges() ? codeA.toLowerCase() : codeA, context.options.getIgnoreCaseChanges() ? codeB.toLowerCase() : codeB))
        {
            // Case is ignored only when the IgnoreCaseChanges option is set. Otherwise codes that
            // differ only in case also replace the whole field.
            compareFieldPair(fieldA, fieldB);
            return;
        }
        
        // Fields of type 13 compare their nested field codes instead of form data or separator
        // contents. This check is reached only when the outer codes already match.
        if (fieldA.getType() == 13)
        {
            // Ensure that the nested field codes are the same.
            if (!sameFieldCode(fieldA, fieldB))
                compareFieldPair(fieldA, fieldB);
        }
        else // Ensure that form field data is the same.
            if (FieldTypes.isFormFieldType(fieldA.getType()) && !sameFormData(fieldA, fieldB))
                compareFieldPair(fieldA, fieldB);
            else
            {
                // Type 33 never has its separator-to-end contents compared, so differences there
                // are not reported.
                if (fieldA.getType() != 33)
                {
                    // Compare internal (separator-terminator) contents.
                    compareSeparators(fieldA, fieldB, context);
                }
            }
    }
    
    /*
     * <p>
     * Compares two fields and their content.
     * </p>
     */
    private void compareFieldPair(Field fieldA, Field fieldB) throws Exception
    {
        // A is deleted first, then B is inserted right after A's end node, so the new field
        // follows the removed one.
        NodeUtils.markDeleted(fieldA, context);
        NodeUtils.markInserted(fieldB, NodeUtils.insertionPointAfter(fieldA.getEnd()), context);
    }
    
    /*
     * <p>
     * Compares all contents between the two field spans.
     * </p>
     */
    private static void compareSeparators(Field fieldA, Field fieldB, DocumentPairContext context) throws Exception
    {
        // Check that both fields have separators since some fields may not.
        if (fieldA.getSeparator() == null || fieldB.getSeparator() == null)
            return;

        // The ranges start at the separator, so the field code is left out. It was already
        // compared above.
        FieldRange r1 = new FieldRange(fieldA.getSeparator(), fieldA.getEnd());
        FieldRange r2 = new FieldRange(fieldB.getSeparator(), fieldB.getEnd());
        
        // Now compare all nodes and inline contents between separator and terminator.

        TextEscaper.incrementDepth();
        DocumentMerger.mergeDocuments(r1, r2, context);
        TextEscaper.decrementDepth();
    }
    
    /**
     * Returns true if both fields share the same separator node. Returns false if only one has a
     * separator. Otherwise it compares the concatenated nested field codes exactly, with no case
     * folding.
     */
    private static boolean sameFieldCode(Field fieldA, Field fieldB) throws Exception
    {
        // If both fields use the same separator then they are definitely the same. 
        if (CollectionUtil.referenceEquals(fieldA.getSeparator(), fieldB.getSeparator()))
            return true;

        // If separator is present in only one of the fields then they differ. 
        if (!CollectionUtil.bothNotNull(fieldA.getSeparator(), fieldB.getSeparator()))
            return false;

        String codeA = fieldCodeText(fieldA);
        String codeB = fieldCodeText(fieldB);

        return MessageFormatter.areEqual(codeA, codeB);
    }
    
    private static String fieldCodeText(Field field) throws Exception
    {
        int[] filter = new int[] {37, 88};
        
        FieldListCollector fc = new FieldListCollector(true, filter);
        fc.collect(new FieldRange(field.getStart(), field.getEnd()));

        StringBuilder sb = new StringBuilder();
        // Codes are joined in collection order, so the same codes in a different order compare
        // unequal.
        for (int i = 0; i < fc.getFields().size(); i++)
            CollectionUtil.append(sb, ((Field)fc.getFields().get(i)).getFieldCode());

        return sb.toString();
    }
    
    /**
     * Returns true when either form field is missing, so the caller goes on to compare contents.
     */
    private static boolean sameFormData(Field fieldA, Field fieldB)
    {
        FormField formA = fieldA.getStart().resolveFormField();
        FormField formB = fieldB.getStart().resolveFormField();

        if (!CollectionUtil.bothNotNull(formA, formB))
            return true;
        else
            return formA.getFieldData().isSameAs(formB.getFieldData());
    }

}

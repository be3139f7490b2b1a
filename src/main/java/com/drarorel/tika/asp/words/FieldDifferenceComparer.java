/*
 * Compares a matched pair of field starts from two documents and records their differences.
 * processPair finds the Field for each start, logs both codes and results, and then decides.
 * Differing codes, lower-cased first if case changes are ignored, mark the first field deleted and
 * the second changed. Equal codes lead to type-specific checks: nested field codes for type 13,
 * form-field properties for form-field types, and otherwise a text diff of the two result ranges,
 * skipped for type 33. The CompareContext held in options supplies the case flag and is passed on
 * to every marking and diff call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class FieldDifferenceComparer extends NodePairQueue
{
    FieldDifferenceComparer(CompareContext ctx)
    {
        options = ctx;
    }


    @Override
    protected final void processPair(Node node1, Node node2) throws Exception
    {
        // Retrieve the Field objects for both nodes.

        FieldStart start1 = (FieldStart)node1;
        FieldStart start2 = (FieldStart)node2;

        FieldNodeMapCollector mc = new FieldNodeMapCollector();
        // A fresh collector maps every field of the start's own document, so the two starts may
        // come from different documents.
        mc.acceptNode(start1.getDocument());
        Field field1 = NodeUtils.getValue(mc.getNodeFieldMap(), start1);
        String currFieldStartFCode = field1.getFieldCode();

        mc = new FieldNodeMapCollector();
        mc.acceptNode(start2.getDocument());
        Field field2 = NodeUtils.getValue(mc.getNodeFieldMap(), start2);
        String prevFieldStartFCode = field2.getFieldCode();

        TextEscaper.checkName(MessageFormatter.format("\n{{Field}} '{{{0}|{1}}}' -> '{{{2}|{3}}}'",
        	new Object[] {TextEscaper.escapeText(currFieldStartFCode), TextEscaper.escapeText(field1.getResult()),
        		TextEscaper.escapeText(prevFieldStartFCode), TextEscaper.escapeText(field2.getResult())}));

        // With ignore-case on, "PAGE" and "page" count as equal, so the pair goes on to the
        // type-specific checks instead of being replaced.
        if (!MessageFormatter.areEqual(options.options.getIgnoreCaseChanges() ? currFieldStartFCode.toLowerCase() : currFieldStartFCode, options.options.getIgnoreCaseChanges() ? prevFieldStartFCode.toLowerCase() : prevFieldStartFCode))
        {
            updateFieldPair(field1, field2);
        }
        else
        {
            // For type 13, equal outer codes still count as changed when the codes of their nested
            // fields of types 37 and 88 differ.
            if (field1.getType() == 13)
            {
                if (!sameFieldCodes(field1, field2))
                    updateFieldPair(field1, field2);
            }
            else if (FieldTypes.isFormFieldType(field1.getType()) && !sameFormFields(field1, field2))
            {
                    updateFieldPair(field1, field2);
            }
            else
            {
                // Type 33 fields with equal codes are treated as unchanged, and their results are
                // not compared.
                if (field1.getType() != 33)
				{
					compareFieldResults(field1, field2, options); 
				}
            }
        }
    }


    private void updateFieldPair(Field field1, Field field2) throws Exception
    {
        NodeUtils.markTrackableDeleted(field1, options);

        // The changed second field is recorded at the position just after the first field's end
        // node.
        NodeUtils.markChangedAt(field2, NodeUtils.getPositionAfter(field1.getEnd()), options);
    }


	/**
	 * Compares the results of both fields.
	 */
    private static void compareFieldResults(Field field1, Field field2, CompareContext options) throws Exception
    {
        // Fields without a separator have no result to compare.
        if (field1.getSeparator() == null || field2.getSeparator() == null)
        {
            return;
        }

        // Each range runs from separator to end, so only the field result is diffed, not the code.
        CursorRange range1 = new CursorRange(field1.getSeparator(), field1.getEnd());
        CursorRange range2 = new CursorRange(field2.getSeparator(), field2.getEnd());

        TextEscaper.enter();
        NodeTextDiffer.compareDocuments(range1, range2, options);
        TextEscaper.exit();
    }


    /**
	 * Compares the codes of the nested fields of types 37 and 88.
	 */
    private static boolean sameFieldCodes(Field field1, Field field2) throws Exception
    {
        // Two fields without separators count as equal, while a field with a separator paired with
        // one without counts as different.
        if (NodeUtils.bothNull(field1.getSeparator(), field2.getSeparator()))
            return true;

        // If one of them does not have a separator then these fields are different.
        if (!NodeUtils.bothNotNull(field1.getSeparator(), field2.getSeparator()))
            return false;

        return MessageFormatter.areEqual(getKeyText(field1), getKeyText(field2));
    }


    private static String getKeyText(Field field) throws Exception
    {
        // Codes of all collected fields of types 37 and 88 between start and end are joined in
        // collection order, so both the codes and their order decide equality.
        int[] embeddedFieldTypes = new int[]{37, 88};

        FieldListCollector visitor = new FieldListCollector(true, embeddedFieldTypes);

        visitor.walkRange(new CursorRange(field.getStart(), field.getEnd()));

        StringBuilder code = new StringBuilder();

        for (int f = 0; f < visitor.getFields().size(); f++)
        {
            NodeUtils.appendText(code, visitor.getFields().get(f).getFieldCode());
        }

        return code.toString();
    }


    /**
     * Returns true if the form field is the same in both fields.
     */
    private static boolean sameFormFields(Field field1, Field field2)
    {
        FormField ff1 = field1.getStart().getFormField();
        FormField ff2 = field2.getStart().getFormField();

        // If either field lacks a form field the pair counts as the same, so only two present form
        // fields can differ by their properties.
        if (!NodeUtils.bothNotNull(ff1, ff2))
            return true;

        return ff1.getProperties().isEqualTo(ff2.getProperties());
    }


    private CompareContext options;
}

/*
 * Turns fldChar elements into field start, separator and end nodes, keeping open ones on the node
 * writer's node stack. An end pops the separator and start into a FieldParts, computes the field
 * type, inserts a separator when the type's result kind needs one, and dispatches by type to
 * form-field, equation or included-picture handling. Raw fldData text is parked in reader.text for
 * the form-field step; children it does not know go to the subclass through handleAttribute.
 */
package tika.words;

import tika.words.internal.ConvertUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.ObjectStack;

abstract class FieldCharReader
{
    final void readField(Element2 element, PropertyCollection2 fldRunPr) throws Exception
    {
        XmlReader reader = element.getNodeWriter();

        // Ending is deferred until every attribute is read, because dirty and fldLock flag the
        // stack top; ending first would pop the start and the flags would land on another field
        // char or none.
        boolean shouldEndField = false;

        while (reader.moveToNextAttribute())
        {
            switch (FIELD_CHAR_KEYWORDS.getIndex(reader.getLocalName()))
            {
                case 0:
                    // Values are looked up in the same table, so only "begin", "separate" and
                    // "end" act; any other value is ignored.
                    switch (FIELD_CHAR_KEYWORDS.getIndex(reader.getValue()))
                    {
                        case 3: beginField(element, fldRunPr); break;
                        case 4: separateField(element, fldRunPr); break;
                        case 5: shouldEndField = true; break;
                    }
                    break;

                case 1:
                    ObjectStack nodeStack = element.getNodeWriter().getNodeStack();
                    if (nodeStack.size() > 0)
                    {
                    	FieldChar fc = (FieldChar) reader.getNodeStack().peek();
                    	fc.isDirty(reader.getValueAsBool());
                    }

                    break;

                case 2:
                    nodeStack = element.getNodeWriter().getNodeStack();
                    if (nodeStack.size() > 0)
                    {
                    	FieldChar fc = (FieldChar) reader.getNodeStack().peek();
                    	fc.isLocked(reader.getValueAsBool());
                    }
                    break;
            }
        }

        if (shouldEndField)
            endField(element, fldRunPr);

        while (reader.moveToNextChild("fldChar"))
        {
	    switch (FIELD_CHAR_KEYWORDS.getIndex(reader.getLocalName()))
            {
                case 6:
                    String fieldCode = reader.readText();

                    // Inside a comment the decoded data goes onto the stack top if it has node
                    // type 22; elsewhere the raw text is kept in reader.text for writeFormField to
                    // decode.
                    if (element.isInComment())
                    {
	        		FieldChar fc = (FieldChar)reader.getNodeStack().peek();
			        if (fc.getNodeType() == 22)
                                ((FieldStart)fc).setPendingData(ConvertUtil.decodeData(fieldCode));
                    }
                    else
			reader.text = fieldCode;
                    break;

                // Unknown children are offered to the subclass and skipped only when it returns
                // false.
                default:
                    if (!handleAttribute(reader.getLocalName(), element))
                        reader.skipElement();
                    break;
            }
        }
    }

    protected abstract boolean handleAttribute(String localName, Element2 element);

    /**
     * Sets the pending field data of the first field start in the current node.
     */
    static void setFieldCode(Element2 element)
    {
	element.getCurrentNode();
        // Takes the first child of node type 22; when there is none, the text is left unread.
        FieldStart bookmarkStart = (FieldStart) element.getCurrentNode().getChild(22, 0, false);

        if (bookmarkStart != null)
            bookmarkStart.setPendingData(ConvertUtil.decodeData(element.getNodeWriter().readText()));
    }

    private static void beginField(Element2 element, PropertyCollection2 fldRunPr) throws Exception
    {
        FieldStart fieldChar = new FieldStart(element.getDocument(), fldRunPr, 0);
        element.appendNode(fieldChar);

        element.getNodeWriter().getNodeStack().push(fieldChar);
    }

    private static void separateField(Element2 element, PropertyCollection2 fldRunPr) throws Exception
    {
        ObjectStack nodeStack = element.getNodeWriter().getNodeStack();

        // Skip when a separator is already pending.
        if (nodeStack.size() > 0 && element.getNodeWriter().getNodeStack().peek() instanceof FieldSeparator)
        {
            return;
        }

        FieldSeparator fieldChar = new FieldSeparator(element.getDocument(), fldRunPr, 0);
        element.appendNode(fieldChar);

        element.getNodeWriter().getNodeStack().push(fieldChar);
    }

    private static void endField(
            Element2 element, PropertyCollection2 fldRunPr) throws Exception
    {
        XmlReader reader = element.getNodeWriter();
        // The end is appended before any check, so it stays in the document even when no start
        // matches.
        FieldEnd fieldEnd = new FieldEnd(element.getDocument(), fldRunPr, 0, false);
        element.appendNode(fieldEnd);

        ObjectStack nodeStack = reader.getNodeStack();
        if (nodeStack.size() == 0)
            return;  // Invalid field

        FieldParts fieldParts = new FieldParts();
        fieldParts.setEnd(fieldEnd);

        if (reader.getNodeStack().peek() instanceof FieldSeparator)
            fieldParts.setSeparator((FieldSeparator) reader.getNodeStack().pop());

        nodeStack = reader.getNodeStack();
        // Without a start the field cannot be assembled, and removeNodes is called on parts that
        // hold only the end and any separator.
        if (nodeStack.size() == 0)
        {
            fieldParts.removeNodes();
            return;
        }

        fieldParts.setStart((FieldStart) reader.getNodeStack().pop());

        int fldType = fieldParts.computeFieldType();
        fieldParts.setCharFormat(fldType);

        // Example: a field closed with no separator whose type has result kind 2 gets a new
        // separator placed right before its end, so the end is then flagged as having one.
        if (fieldParts.getSeparator() == null && FieldTypes.getResultKind(fldType) == 2)
        {
            fieldParts.setSeparator(new FieldSeparator(element.getDocument(), fldRunPr, fldType));
            element.insertNodeBefore(element.getCurrentNode(), fieldParts.getSeparator(), fieldParts.getEnd());
        }

        fieldParts.getEnd().setSeparator(fieldParts.getSeparator() != null);
        fieldParts.refreshFlags();

        dispatchField(element, fieldParts);
    }

    private static void dispatchField(Element2 element, FieldParts parts) throws Exception
    {
        // Types 70, 71 and 83 become form fields, 49 goes to the equation converter, and 55 and 67
        // to picture handling unless the load options preserve the field; other types are left
        // unchanged.
        switch (parts.getStart().getFieldType())
        {
            case 70:
            case 71:
            case 83:
                writeFormField(element, parts);
                break;

            case 49:
                MathFieldConverter.convertEquationField(parts);
                break;

            case 55:
            case 67:
                if (!element.getLoadOptions().getPreserveIncludePictureField())
                    insertIncludedPicture(element, parts);
                break;
        }
    }

    private static void writeFormField(Element2 element, FieldParts parts) throws Exception
    {
        boolean commentField = element.isInComment();

        XmlReader reader = element.getNodeWriter();
        FormFieldProperties props = reader.peekState();

        // Nothing happens inside a comment without a pending form-field state, or outside a
        // comment without fldData text.
        if (props == null && commentField || reader.text == null && !commentField)
            return;

        PropertyCollection2 fieldRunPr = parts.getStart().getRunPr();
        fieldRunPr = (PropertyCollection2) fieldRunPr.deepClone();

        FormFieldProperties properties =
            commentField ? props : NodeUtils.readFormFieldData(ConvertUtil.decodeData(reader.text));

        // For type 71 with an MswVersion above 5, calcOnExit stays true only when the fldData text
        // ends with "\r\n"; the & keeps it false if it already was.
        if (!commentField && parts.getFieldType() == 71 && element.getLoadOptions().getMswVersion() > 5)
            properties.setCalcOnExit(properties.isCalcOnExit() & reader.text.endsWith("\r\n"));

        FormField formField = new FormField(element.getDocument(), properties, fieldRunPr);
        Node resultEnd = parts.getResultEnd();
        element.insertNodeBefore(resultEnd.getParentNode(), formField, resultEnd);

        // The state is popped whenever one was peeked, even outside a comment where it went
        // unused.
        if (props != null)
            reader.popState();
    }

    private static void insertIncludedPicture(Element2 element, FieldParts parts) throws Exception
    {

        if (parts.getStart().getFieldType() != 67)
            parts.getStart().getFieldType();

        // The node after the separator decides where the shape comes from; a missing node takes
        // the same path as a node of type 24.
        Node fieldResult = parts.getSeparator().getNextSibling();
        int nodeType =
            fieldResult != null ? fieldResult.getNodeType() : 24;

        Shape shape = null;

        switch (nodeType)
        {
            // The new shape is 1 by 1 with wrap type 0 and sits directly after the separator.
            case 24:
                // Insert a new shape when the field result is missing.
                shape = new Shape(element.getDocument(), 75);
                shape.setWidth(1.0d);
                shape.setHeight(1.0d);
                shape.setWrapType(0);

                Node parent = parts.getSeparator().getParentNode();
                element.insertNodeAfter(parent, shape, parts.getSeparator());
                break;

            case 17:
                // Use the shape that follows.
                shape = (Shape) fieldResult.getNextSibling();
                break;

            case 18:
                shape = (Shape) fieldResult;
                break;

            // The bookmark start is moved before the field start so removeFieldContent, which
            // deletes from the start onward, keeps it; the shape is the bookmark's next sibling of
            // type 18.
            case 9:
                shape = (Shape) fieldResult.getNextSiblingOfType(18);
                // Move the bookmark before the field start.
                element.insertNodeBefore(parts.getStart().getParentNode(), (BookmarkStart)fieldResult, parts.getStart());
                break;

            default:
                // The field has no usable picture result.
                return;
        }

        if (!shape.getBehindText())
            shape.setWrapType(0);

        if (!shape.getImageData().isLink())
        {
            IncludeField includeField = IncludeField.create(parts);
            shape.getImageData().setSourceFullName(includeField.getSourceFullName());
        }

        removeFieldContent(parts);
    }

    private static void removeFieldContent(FieldParts parts)
    {
        Node node = parts.getStart();

        // Stopping at the node after the end means the end itself is removed; each next sibling is
        // read before the removal so the walk can continue.
        Node stopNode = parts.getEnd().getNextSibling();
        while (node != stopNode)
        {
            Node nextSibling = node.getNextSibling();
            switch (node.getNodeType())
            {
                // Keep shapes.
                case 17:
                case 18:
                    break;
                default:
                    node.remove();
                    break;
            }

            node = nextSibling;
        }
    }

    /**
     * Indices follow this order: 0 to 2 are attribute names, 3 to 5 fldCharType values and 6 the
     * fldData child.
     */
    private static final KeywordTable FIELD_CHAR_KEYWORDS = new KeywordTable(
            "fldCharType",
            "dirty",
            "fldLock",
            "begin",
            "separate",
            "end",
            "fldData");
}

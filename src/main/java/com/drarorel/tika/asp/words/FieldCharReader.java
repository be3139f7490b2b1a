/*
 * Builds field nodes while reading OOXML fldChar elements. Begin and separate markers are inserted
 * after the current node and pushed on the node builder's stack, and an end marker pops them back
 * into a FieldParts group. Once a start is matched, the field type is computed, a separator is
 * added when the result type calls for one, and the field goes to picture, equation or form-field
 * handling by its type. fldData text goes to the open FieldStart, or outside a field into the
 * reader's elementText for later form-field parsing. Subclasses handle any other child elements
 * through readFieldElement.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Represents an object that can read OOXML field character.
 */
abstract class FieldCharReader
{
    /**
     * Reads the attributes and child elements of a field character.
     */
    final void readFieldContent(XmlDocumentReaderBase context, RunAttrCollection runPr) throws Exception
    {
        XmlReader attrs = context.getNodeBuilder();
        // The end marker is only noted here and handled after the loop, so dirty and fldLock
        // attributes still reach the start or separator on top of the stack before endField pops
        // it.
        boolean isSteChild = false;
        while (attrs.moveToNextAttribute())
        {
            int fieldCharType = keywordTable.indexOf(attrs.getLocalName());
            switch (fieldCharType)
            {
                case 0: // fldCharType
                {
                    // Values are looked up in the same keyword table, so 3, 4 and 5 are "begin",
                    // "separate" and "end".
                    int value = keywordTable.indexOf(attrs.getValue());
                    switch (value)
                    {
                        case 3:
                            beginField(context, runPr);
                            break;
                        case 4:
                            beginSeparator(context, runPr);
                            break;
                        case 5:
                            isSteChild = true;
                            break;
                    }
                    break;
                }
                case 1: // dirty
                {
                    ObjectStack stack = context.getNodeBuilder().getNodeStack();
                    // Without an open start or separator on the stack, the flag has nothing to go
                    // to and is dropped.
                    if (stack.size() > 0)
                    {
                        FieldChar fieldChar = (FieldChar) attrs.getNodeStack().peek();
                        fieldChar.isDirty(attrs.getValueAsBoolean());
                    }
                    break;
                }
                case 2: // fldLock
                {
                    ObjectStack stack = context.getNodeBuilder().getNodeStack();
                    if (stack.size() > 0)
                    {
                        FieldChar fieldChar = (FieldChar) attrs.getNodeStack().peek();
                        fieldChar.isLocked(attrs.getValueAsBoolean());
                    }
                    break;
                }
            }
        }
        if (isSteChild)
            endField(context, runPr);

        // Child elements such as fldData.
        while (attrs.moveToNextChild("fldChar"))
        {
            int fieldCharType = keywordTable.indexOf(attrs.getLocalName());
            switch (fieldCharType)
            {
                case 6: // fldData elementText
                {
                    String asmText = attrs.readElementText();
                    // Inside a field the data belongs to the top stack entry, and it is kept only
                    // if that entry is a FieldStart; outside a field it is stored on the reader
                    // for createFormField to parse.
                    if (context.isInsideField())
                    {
                        FieldChar fieldChar = (FieldChar) attrs.getNodeStack().peek();
                        if (fieldChar.getNodeType() == NodeType.FIELD_START)
                            ((FieldStart) fieldChar).setFieldData(NodeUtils.toBytes(asmText));
                    }
                    else
                    {
                        attrs.elementText = asmText;
                    }
                    break;
                }
                default:
                {
                    // A false result means the subclass does not know the element, which is
                    // reported as a non-fatal warning.
                    if (!readFieldElement(attrs.getLocalName(), context))
                        attrs.warnUnexpectedElement(false);
                }
            }
        }
    }

    /**
     * Reads the field element.
     */
    protected abstract boolean readFieldElement(String localName, XmlDocumentReaderBase context);

    /**
     * Sets the field data of the first field start in the current composite.
     */
    static void applyFieldCode(XmlDocumentReaderBase target)
    {
        Node currentNode = target.getCurrentComposite();
        CompositeNode composite = target.getCurrentComposite();
        // Only the first FieldStart child of the current composite gets the element text; with
        // none, nothing is set.
        if ((currentNode = composite.getChild(NodeType.FIELD_START, 0, false)) != null)
        {
            FieldStart fieldStart = (FieldStart) currentNode;
            fieldStart.setFieldData(NodeUtils.toBytes(target.getNodeBuilder().readElementText()));
        }
    }

    private static void beginField(XmlDocumentReaderBase context, RunAttrCollection properties) throws Exception
    {
        FieldStart fieldStart = new FieldStart(context.getDocument(), properties, 0);
        // The start is pushed so that a later separator or end can pair with it.
        context.insertAfterCurrent(fieldStart);
        context.getNodeBuilder().getNodeStack().push(fieldStart);
    }

    private static void beginSeparator(XmlDocumentReaderBase context, RunAttrCollection properties) throws Exception
    {
        ObjectStack stack = context.getNodeBuilder().getNodeStack();
        // A second separate marker in a row is ignored, so only one separator per field is
        // inserted and pushed.
        if (stack.size() > 0 && (context.getNodeBuilder().getNodeStack().peek() instanceof FieldSeparator))
            return;

        FieldSeparator fieldSeparator = new FieldSeparator(context.getDocument(), properties, 0);
        context.insertAfterCurrent(fieldSeparator);
        context.getNodeBuilder().getNodeStack().push(fieldSeparator);
    }

    private static void endField(XmlDocumentReaderBase context, RunAttrCollection properties) throws Exception
    {
        XmlReader attrs = context.getNodeBuilder();
        FieldEnd fieldEnd = new FieldEnd(context.getDocument(), properties, 0, false);
        // The end node is inserted before any pairing, so it stays in the tree even when no start
        // or separator is open.
        context.insertAfterCurrent(fieldEnd);

        ObjectStack stack = attrs.getNodeStack();
        if (stack.size() == 0)
            return;

        FieldParts fieldParts = new FieldParts();
        fieldParts.setEnd(fieldEnd);

        if (attrs.getNodeStack().peek() instanceof FieldSeparator)
            fieldParts.setSeparator((FieldSeparator) attrs.getNodeStack().pop());

        stack = attrs.getNodeStack();
        if (stack.size() == 0)
        {
            // An end with no matching start leaves the collected parts unpaired, and removeParts
            // discards them.
            fieldParts.removeParts();

            return;
        }

        fieldParts.setStart((FieldStart) attrs.getNodeStack().pop());

        int fieldType = fieldParts.computeFieldType();
        fieldParts.setFieldType(fieldType);

        // A field without a separator whose result type is 2 gets a new separator placed just
        // before its end node, and setSeparator below then records it on the end.
        if (fieldParts.getSeparator() == null && FieldTypes.getResultType(fieldType) == 2)
        {
            fieldParts.setSeparator(new FieldSeparator(context.getDocument(), properties, fieldType));
            context.insertBefore(context.getCurrentComposite(), fieldParts.getSeparator(), fieldParts.getEnd());
        }

        fieldParts.getEnd().setSeparator(fieldParts.getSeparator() != null);

        fieldParts.refreshFlags();

        dispatchField(context, fieldParts);
    }

    /**
     * Depending on the field type, dispatch fields.
     */
    private static void dispatchField(XmlDocumentReaderBase context, FieldParts parts) throws Exception
    {
        switch (parts.getStart().getFieldType())
        {
            case 55:
            case 67:
                // With the preserve option set, these fields stay as fields; otherwise they become
                // a picture shape and are not dispatched further.
                if (!context.getLoadOptions().getPreserveIncludePictureField())
                {
                    convertIncludePicture(context, parts);
                    return;
                }
                break;
            case 49:
                EquationFieldConverter.parseEquationField(parts);
                break;
            case 70:
            case 71:
            case 83:
                createFormField(context, parts);
                return;
        }
    }

    /**
     * Creates a form field from the field parts.
     */
    private static void createFormField(XmlDocumentReaderBase context, FieldParts parts) throws Exception
    {
        boolean isInFiled = context.isInsideField();
        XmlReader attrs;
        FormFieldProperties formFieldProps = (attrs = context.getNodeBuilder()).peekState();
        // A form field needs a data source: inside a field the reader's peeked state, outside one
        // the fldData text stored earlier. If the one it needs is missing, nothing is created.
        if ((formFieldProps == null && isInFiled) || attrs.elementText == null && !isInFiled)
            return;

        // The start's run properties are deep-cloned so that the form field does not share them
        // with the field start.
        RunAttrCollection runPr = (RunAttrCollection) parts.getStart().getRunProperties().deepClone();
        FormFieldProperties fieldProps = isInFiled ? formFieldProps : NodeUtils.parseFormFieldData(NodeUtils.toBytes(attrs.elementText));
        if (!isInFiled && parts.getFieldType() == 71 && context.getLoadOptions().getMswVersion() > 5)
        {
            // Data ending with CR LF keeps the filled flag.
            boolean filled = attrs.elementText.endsWith("\r\n");
            fieldProps.setFilled(fieldProps.getFilled() & filled);
        }
        FormField formField = new FormField(context.getDocument(), fieldProps, runPr);

        Node endNodeInStart = parts.getSeparatorOrEnd();
        // The form field goes into the separator's parent just before it, or before the end node
        // when there is no separator.
        context.insertBefore(endNodeInStart.getParentNode(), formField, endNodeInStart);

        // The state is popped only when one was peeked, which keeps the reader's state stack
        // balanced.
        if (formFieldProps != null)
            attrs.popState();
    }

    private static void convertIncludePicture(XmlDocumentReaderBase context, FieldParts parts) throws Exception
    {
        Shape shape = null;

        Node contentNode = parts.getSeparator().getNextSibling();
        // The node right after the separator decides where the picture comes from. A missing node
        // is handled as case 24 and gets a new 1x1 shape of type 75 inserted after the separator;
        // case 9 moves the bookmark start in front of the field start and uses the next shape
        // sibling.
        switch (contentNode != null ? contentNode.getNodeType() : 24)
        {
            case 18:
                shape = (Shape) contentNode;
                break;
            case 17:
                shape = (Shape) contentNode.getNextSibling();
                break;
            case 24:
                shape = new Shape(context.getDocument(), 75);
                shape.setWidth(1);
                shape.setHeight(1);
                shape.setWrapType(0);
                context.insertAfter(parts.getSeparator().getParentNode(), shape, parts.getSeparator());
                break;
            case 9:
                shape = (Shape) contentNode.getNextSiblingOfType(NodeType.SHAPE);
                BookmarkStart bookmarkStart = (BookmarkStart) contentNode;
                context.insertBefore(parts.getStart().getParentNode(), bookmarkStart, parts.getStart());
                break;
            default:
                return;
        }
        // Shapes not behind text get wrap type 0, the same value a new placeholder shape is given.
        if (!shape.getBehindText())
            shape.setWrapType(0);

        // For an image that is not linked, the source name is taken from the field code through
        // IncludeTextSpec.
        if (!shape.getImageData().isLink())
        {
            IncludeTextSpec spec = IncludeTextSpec.fromField(parts);
            shape.getImageData().setSourceFullName(spec.getSourceFullName());
        }
        removeFieldResult(parts);
    }

    private static void removeFieldResult(FieldParts parts)
    {
        Node next;
        // The stop node is the one after the end, so the end itself is also removed; next is read
        // before remove so the walk continues after a node is detached.
        Node stop = parts.getEnd().getNextSibling();
        for (Node cur = parts.getStart(); cur != stop; cur = next)
        {
            next = cur.getNextSibling();
            switch (cur.getNodeType())
            {
                case NodeType.GROUP_SHAPE:
                case NodeType.SHAPE:
                    break;
                default:
                    // Everything except node types 17 and 18 is removed.
                    cur.remove();
                    break;
            }
        }
    }

    /**
     * Entry order gives the indexes used as case labels above, for example 0 for fldCharType and 6
     * for fldData.
     */
    private final static KeywordTable keywordTable = new KeywordTable(
            "fldCharType", "dirty", "fldLock", "begin", "separate", "end", "fldData");
}

package tika.words;

import tika.words.internal.CollectionUtil;

/**
 <span class="se">
 Represents a field by its field characters: the field code start,
 field code separator and field code end.
 </span>
 */
final class FieldParts
{
    /**
     Field code start.
     */
    private FieldStart start;

    /**
     Field code separator, or <code>null</code> if the field has no separator.
     */
    private FieldSeparator separator;

    /**
     Field code end.
     */
    private FieldEnd end;

    /**
     Creates empty FieldParts. Used by <code>parseChars</code>.
     */
    public FieldParts()
    {
    }

    /**
     Creates FieldParts from the specified parts.
     */
    FieldParts(FieldStart start, FieldSeparator separator, FieldEnd end)
    {
        this.start = start;
        this.separator = separator;
        this.end = end;
    }

    final int getFieldType()
    {
        // Requires a start; a FieldParts created empty has none until parseChars sets it.
        return start.getFieldType();
    }

    final FieldStart getStart()
    {
        return start;
    }

    final void setStart(FieldStart value)
    {
        start = value;
    }

    final FieldSeparator getSeparator()
    {
        return separator;
    }

    final void setSeparator(FieldSeparator value)
    {
        separator = value;
    }

    final boolean hasSeparator()
    {
        return separator != null;
    }

    final FieldEnd getEnd()
    {
        return end;
    }

    final void setEnd(FieldEnd value)
    {
        end = value;
    }

    /**
     Returns the field result end marker.
     For fields that contain separator, the separator is reported.
     */
    final FieldChar getResultEnd()
    {
        // The result ends at the separator if there is one, otherwise at the field end.
        if (separator != null)
            return separator;
        else
            return end;
    }

    /**
     The field code as plain text.
     */
    final String getFieldCode(boolean includeChildFieldCodes)
    {
        TextFlags flags = new TextFlags();
        // Hidden text is included only when the field start's font is hidden.
        flags.setIncludeHidden(start.getFont().getHidden());
        flags.setIncludeFields(!includeChildFieldCodes);
        return RangeTextExtractor.extractFromNodesWith(start, false, getResultEnd(), false, flags);
    }

    /**
     Collects the text of the runs between the field start and the result end marker.
     */
    private String collectResultText(boolean hidden)
    {
        StringBuilder sb = new StringBuilder();
        Node node = start.getNextSibling();
        FieldChar resultEnd = getResultEnd();
        // Counts nested group fields; text is collected only at depth 0, the level of this field.
        int fieldDepth = 0;

        while (node != null && node != resultEnd)
        {
            switch (node.getNodeType())
            {
                case 21: // run
                    // Only text at the level of this field is collected.
                    if ((fieldDepth == 0) &&
                            (hidden || !((Run)node).isHidden()))
                        CollectionUtil.append(sb, node.getText());

                    break;
                case 22: // field start
                    // Group fields are tracked by depth; any other nested field at the top level
                    // ends the text, unless this field is of type 67.
                    if (FieldTypes.isGroupType(((FieldStart)node).getFieldType()))
                        fieldDepth++;
                    else
                    {
                        // Setting node to null stops the walk after the switch, so text after a
                        // nested non-group field is not collected.
                        if ((start.getFieldType() != 67) && (fieldDepth == 0))
                            node = null;
                    }

                    break;
                case 24: // field end
                    if (FieldTypes.isGroupType(((FieldEnd)node).getFieldType()))
                        fieldDepth--;

                    break;
            }

            // Checked before getNextSibling so that a stop requested inside the switch ends the
            // loop.
            if (node == null)
                break;
            else
                node = node.getNextSibling();
        }

        return sb.toString();
    }

    /**
     Sets the given field type on the field start, separator and end.
     */
    final void setCharFormat(int fieldType)
    {
        start.setFieldType(fieldType);
        end.setFieldType(fieldType);
        // The separator is optional, so it is updated only when present.
        if (separator != null)
            separator.setFieldType(fieldType);
    }

    /**
     Determines the field type from the field code.
     */
    final int computeFieldType()
    {
        // The result text is walked as siblings of the start, which would never meet a result end
        // under another parent.
        String fieldCode = (start.getParentNode() != getResultEnd().getParentNode())
                // When the result end has another parent than the start, the extracted field code is used.
                ? getFieldCode(true)
                : collectResultText(start.isHidden());

        return FieldTypes.typeOf(fieldCode);
    }

    final void normalizeFieldTypes()
    {
        // The type is computed from the current field code and then written to every field
        // character, so all of them agree.
        setCharFormat(computeFieldType());
    }

    /**
     <span class="se">
     Detaches all field characters from the document tree. This method does not delete
     other field content from the document.
     </span>
     */
    final void removeNodes()
    {
        // Each part is checked for null, so a partly filled FieldParts can be detached.
        if (start != null)
            start.remove();
        if (separator != null)
            separator.remove();
        if (end != null)
            end.remove();
    }

    final void setLocked(boolean value)
    {
        start.isLocked(value);
        end.isLocked(value);
        if (separator != null)
            separator.isLocked(value);
    }

    final void setDirty(boolean value)
    {
        start.isDirty(value);
        end.isDirty(value);
        if (separator != null)
            separator.isDirty(value);
    }

    final void refreshFlags()
    {
        // The field counts as dirty if any part is; setDirty then makes all parts equal.
        boolean dirty = start.isDirty() || end.isDirty() || ((separator != null) ? separator.isDirty() : false);
        setDirty(dirty);

        // Locked is combined the same way: one locked part locks every part.
        boolean locked = start.isLocked() || end.isLocked() || ((separator != null) ? separator.isLocked() : false);
        setLocked(locked);
    }

    /**
     Creates FieldParts from a field character and checks that the end and the separator agree.
     */
    static FieldParts fromChars(FieldChar start)
    {
        FieldParts field = parseChars(start);

        // The end records whether its field has a separator, and this must match what parsing
        // found.
        if (field.end.hasSeparator() != (field.separator != null))
            throw invalidModelError();

        return field;
    }

    /**
     <span class="se">
     Parses the field from the given field character.
     </span>
     */
    static FieldParts parseChars(FieldChar fieldChar)
    {
        FieldParts field = new FieldParts();

        switch (fieldChar.getNodeType())
        {
            case 22: // field start
                // From a start, scan forward to the matching end.
                return parseChar(field, fieldChar, true);
            case 23: // field separator
                // A separator lies inside its field, so the end is found forward from it and the
                // start backward, both into the same FieldParts.
                return parseChar(parseChar(field, fieldChar, true), fieldChar, false);
            case 24: // field end
                // From an end, scan backward to the matching start.
                return parseChar(field, fieldChar, false);
            default:
                throw invalidModelError();
        }
    }

    static FieldParts parseChar(FieldParts field, FieldChar fieldChar, boolean forward)
    {
        boolean initialSeparator = (fieldChar.getNodeType() == 23);
        DepthCounter fieldDepth = new DepthCounter(forward, initialSeparator);

        // Cleared so that the second pass in parseChars can meet the separator again without it
        // counting as a duplicate.
        if (initialSeparator)
            field.separator = null;

        NodeCursor nodes = forward ? NodeCursor.createAtEnd(fieldChar) : NodeCursor.create(fieldChar);
        Node node;
        while (true)
        {
            node = nodes.getNode();
            switch (node.getNodeType())
            {
                case 22: // field start
                {
                    if (fieldDepth.stepForward())
                    {
                        field.start = (FieldStart)node;
                        checkSameType(field.start, fieldChar);
                        // A backward scan is finished at its start; a forward scan goes on to the
                        // end.
                        if (!forward)
                            return field;
                    }

                    break;
                }
                case 23: // field separator
                {
                    if (fieldDepth.isAtStart())
                    {
                        // A second separator at this field's own level means an invalid model.
                        if (field.separator != null)
                            throw invalidModelError();

                        field.separator = (FieldSeparator)node;
                        checkSameType(field.separator, fieldChar);
                    }

                    break;
                }
                case 24: // field end
                {
                    if (fieldDepth.stepBack())
                    {
                        field.end = (FieldEnd)node;
                        checkSameType(field.end, fieldChar);
                        // A forward scan is finished at its end.
                        if (forward)
                            return field;
                    }

                    break;
                }
            }

            // Error here means document model was not normalized or invalid.
            do
            {
                // The cursor is moved until it leaves the current node, so each node is inspected
                // once and the scan always advances.
                if (!nodes.moveTo(null, forward, true, true, false, false))
                    throw invalidModelError();
            }
            while (nodes.getNode() == node);
        }
    }

    /**
     Checks that both field characters are of the same field type.
     */
    private static void checkSameType(FieldChar x, FieldChar y)
    {
        // All characters of one field must share the field type of the character parsing began
        // from.
        if (x.getFieldType() != y.getFieldType())
            throw invalidModelError();
    }

    /**
     Returns new <code>IllegalStateException</code> exception object.
     */
    private static IllegalStateException invalidModelError()
    {
        return new IllegalStateException("Invalid document model. Operation can not be completed.");
    }
}

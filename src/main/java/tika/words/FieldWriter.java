/*
 * Writes field markup into a WordprocessingML stream as the FieldStateTracker base walks the
 * fields. Each field character becomes a run, opened and closed through the InlineRunWriter,
 * around a w:fldChar element. That element may carry w:ffData built from the resolved form field
 * and then w:fldData holding pending binary data. All XML goes through the DocxWriter context's
 * current writer, and onHyperlink opens a w:hyperlink that stays open until onHyperlinkEnd.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class FieldWriter extends FieldStateTracker {
    // Constructor.
    FieldWriter(DocxWriter context, InlineRunWriter fieldHandler) {
        this.context = context;
        this.fieldHandler = fieldHandler;
    }

    /**
     * Opens w:hyperlink and leaves it open for the hyperlink content, so onHyperlinkEnd must
     * follow. An r:id attribute is added only for a non-empty relId, mapped through the context;
     * history is fixed at 1.
     */
    @Override
    final void onHyperlink(String relId, String location, String target, String screenTip) {
        context.getCurrentWriter().startElement("w:hyperlink");
        if (StringUtil.isNotEmpty(relId))
            context.getCurrentWriter().writeAttribute("r:id", context.resolveFontRelationship(relId));

        context.getCurrentWriter().writeAttribute("w:anchor", location);
        context.getCurrentWriter().writeAttribute("w:tgtFrame", target);
        context.getCurrentWriter().writeAttribute("w:tooltip", screenTip);
        context.getCurrentWriter().writeAttribute("w:history", "1");
    }

    @Override
    final void onHyperlinkEnd() {
        context.getWriter2().endElement("w:hyperlink");
    }

    /**
     * Works on a deep clone, so the caller's shape is unchanged and the returned copy carries the
     * hyperlink. The current field's code is parsed as a hyperlink field. Attribute 898 gets the
     * address joined with the sub-address, and attributes 4120 and 909 are set only for a
     * non-empty target or screen tip.
     */
    final Shape addHyperlinkToShape(Shape shape) throws Exception {
        shape = (Shape) shape.deepClone(true);

        HyperlinkField field = HyperlinkField.parse(currentField().getField().getFieldCode());
        shape.setShapeAttr(898, FileNameUtils.combineAddress(field.getAddress(), field.getSubAddress()));

        if (StringUtil.isNotEmpty(field.getTarget()))
            shape.setShapeAttr(4120, field.getTarget());

        if (StringUtil.isNotEmpty(field.getScreenTip()))
            shape.setShapeAttr(909, field.getScreenTip());

        return shape;
    }

    @Override
    protected final void onFieldChar(FieldChar fieldChar, String fldCharType) throws Exception {
        // lateWrite is true for field types that FieldTypes does not mark as written inline, and
        // it is handed to writeRun.
        boolean lateWrite = !FieldTypes.isWrittenInline(fieldChar.getFieldType());

        fieldHandler.writeRun(fieldChar.getRunPr(), fieldChar, lateWrite);
        context.getCurrentWriter().startElementWithAttributes("w:fldChar", new Object[]{"w:fldCharType", fldCharType});
        // Only node type 22 gets the lock flag. The same test gates the form-field and field-data
        // writers below, which cast to FieldStart.
        if (fieldChar.getNodeType() == 22)
            context.getCurrentWriter().writeBoolAttribute("w:fldLock", fieldChar.isLocked());

        // Both children are written before w:fldChar is closed, form data first.
        writeFormField(fieldChar);
        writeFieldData(fieldChar);

        context.getCurrentWriter().endElement("w:fldChar");
        fieldHandler.closeRun(fieldChar.getRunPr());
    }

    /**
     * Narrows the base test when the field belongs to a Document and the base calls it simple. The
     * answer becomes false only if the field start is the first content child of a paragraph that
     * is itself the first content child of the first section's body; otherwise it is true.
     * Non-Document owners keep the base result.
     */
    @Override
    protected final boolean isSimpleHyperlink(FieldChar fieldStart) throws Exception {
        boolean simple = super.isSimpleHyperlink(fieldStart);

        Document doc;

        if ((doc = CollectionUtil.tryCast(fieldStart.getDocument(), Document.class)) != null && simple) {
            Field field;

            Paragraph startPara = (field = fieldStart.getField()).getStart().getParentParagraph();
            Node bodyOfSect = doc.getFirstSection().getBody().getFirstContentChild();
            // A field that opens the first paragraph of the document is not treated as a simple hyperlink
            if (startPara.getFirstContentChild() == field.getStart() && startPara == bodyOfSect)
                simple = false;
            else
                simple = true;
        }

        return simple;
    }

    /**
     * Writes w:ffData only after four guards pass: node type 22, a form-field type, a resolved
     * form field, and a form field that has a field. The children follow a fixed order and end
     * with the block for types 70, 71 or 83.
     */
    private void writeFormField(FieldChar fieldChar) throws Exception {
        if (fieldChar.getNodeType() != 22)
            return;

        if (!FieldTypes.isFormFieldType(fieldChar.getFieldType()))
            return;

        FormField formField;
        if ((formField = ((FieldStart) fieldChar).resolveFormField()) == null)
            return;

        if (formField.getField() == null)
            return;

        context.getCurrentWriter().startElement("w:ffData");
        context.getCurrentWriter().writeValElementAlways("w:name", formField.getName());
        context.getCurrentWriter().writeOnOffElement("w:enabled", formField.getEnabled());
        context.getCurrentWriter().writeOnOffElement("w:calcOnExit", formField.getCalculateOnExit());
        context.getCurrentWriter().writeValElement("w:entryMacro", formField.getEntryMacro());
        context.getCurrentWriter().writeValElement("w:exitMacro", formField.getExitMacro());

        // The flags are negated, so own-help false gives type autoText and true gives type text.
        // This mirrors FormFieldParser, which sets the flag from the type being text.
        writeTextElement("w:helpText", !formField.getOwnHelp(), formField.getHelpText());
        writeTextElement("w:statusText", !formField.getOwnStatus(), formField.getStatusText());

        switch (fieldChar.getFieldType()) {
            case 70:
                writeTextInput(formField.getProperties());
                break;

            case 71:
                writeCheckBox(formField.getProperties());
                break;

            case 83:
                writeDropDown(formField.getProperties());
                break;

            // This branch is reached with w:ffData already started.
            default:
                throw new IllegalStateException("Unknown form field type.");
        }

        context.getCurrentWriter().endElement("w:ffData");
    }

    private void writeTextInput(FormFieldProperties textInput) {
        context.getCurrentWriter().startElement("w:textInput");
        context.getCurrentWriter().writeValElement("w:type", DateParser.formatTextInputType(textInput.getTextInputType()));
        context.getCurrentWriter().writeValElement("w:default", textInput.getTextInputDefault());

        // Values above Short.MAX_VALUE are capped, so 40000 becomes 32767; smaller values pass
        // through unchanged.
        int maxLength = textInput.getMaxLength();
        if (maxLength > Short.MAX_VALUE)
            maxLength = Short.MAX_VALUE;

        context.getCurrentWriter().writeIntElement("w:maxLength", maxLength);

        context.getCurrentWriter().writeValElement("w:format", textInput.getTextInputFormat());
        context.getCurrentWriter().endElement("w:textInput");
    }

    private void writeCheckBox(FormFieldProperties checkBox) {
        context.getCurrentWriter().startElement("w:checkBox");

        // The visibility flag picks between an empty w:sizeAuto and an explicit w:size formatted
        // from the width.
        if (checkBox.isVisible())
            context.getCurrentWriter().writeEmptyElement("w:sizeAuto");
        else
            context.getCurrentWriter().writeValElement("w:size", NumberParser.formatSize(checkBox.getWidth()));

        context.getCurrentWriter().writeBoolValElement("w:default", checkBox.isCalcOnExit());
        // w:checked is written only when property 21010 is present.
        if (checkBox.hasProperty(21010))
            context.getCurrentWriter().writeBoolValElement("w:checked", checkBox.isCheckBoxChecked());

        context.getCurrentWriter().endElement("w:checkBox");
    }

    private void writeDropDown(FormFieldProperties dropDown) {
        context.getCurrentWriter().startElement("w:ddList");

        // A default index of 0 is not written, and w:result is written only when property 21070 is
        // present.
        if (dropDown.getDropDownDefault() != 0)
            context.getCurrentWriter().writeIntValElement("w:default", dropDown.getDropDownDefault());

        if (dropDown.hasProperty(21070))
            context.getCurrentWriter().writeIntValElement("w:result", dropDown.getDropDownIndex());

        for (String item : dropDown.getDropDownItems()) {
            String value;
            // An entry that fails isNotEmpty raises warning 65536 through the context.
            if (!StringUtil.isNotEmpty(value = item))
                context.warn(65536, "Empty value is not allowed inside DropDown ListEntry, and will be ignored");

            context.getCurrentWriter().writeValElement("w:listEntry", value);
        }

        context.getCurrentWriter().endElement("w:ddList");
    }

    /**
     * Writes nothing for empty text. Otherwise it writes one element whose raw type attribute is
     * autoText when value is true and text otherwise, with the text as w:val.
     */
    private void writeTextElement(String tagName, boolean value, String text) {
        if (StringUtil.isNotEmpty(text)) {
            context.getCurrentWriter().startElement(tagName);
            context.getCurrentWriter().writeRawAttribute("w:type", (value ? "autoText" : "text"));
            context.getCurrentWriter().writeRawAttribute("w:val", text);

            context.getCurrentWriter().endElement(tagName);
        }
    }

    /**
     * Emits the start's pending bytes as base64 in a w:fldData element with xml:space preserve. It
     * returns early for node types other than 22 and when no data is pending; under compliance
     * level 2 it logs a warning naming the discarded element instead.
     */
    private void writeFieldData(FieldChar fieldChar) {
        if (fieldChar.getNodeType() != 22)
            return;

        byte[] data;
        if ((data = ((FieldStart) fieldChar).getPendingData()) == null)
            return;

        if (context.getCompliance() == 2) {
            context.warn(1, MessageFormatter.format("The element '{0}' is not supported by Strict Open XML Document format, discarded.", "fldData"));
            return;
        }

        context.getCurrentWriter().startElement("w:fldData");
        context.getCurrentWriter().writeRawAttribute("xml:space", "preserve");

        context.getCurrentWriter().writeBase64(data, 0, data.length);
        context.getCurrentWriter().endElementInline();
    }

    /**
     * Only when the current field is of type 88 does this report whether the given node is
     * immediately followed by that field's end node; every other type gives false.
     */
    final boolean isFieldEndAfter(Node loop) throws Exception {
        FieldChar field = currentField();
        if (field.getFieldType() == 88) {
            FieldEnd fieldEnd = field.getField().getEnd();
            if (loop.getNextSibling() == fieldEnd)
                return true;
        }

        return false;
    }

    /**
     * Opens and closes the run around each field character.
     */
    private InlineRunWriter fieldHandler;
    /**
     * Supplies the current XML writer, the relationship mapping, the compliance level and the
     * warning sink.
     */
    private DocxWriter context;
}

/*
 * Writes hyperlink and field-character markup for the WordprocessingML exporter through the
 * document's XML writer. onHyperlink opens a w:hlink element that stays open until
 * onEndWithoutLink closes it by name, so each call must be paired with a later close.
 * onFieldDelimiter wraps each field character in a revision and a run, and emits w:fldChar with
 * its type. Field starts also get their dirty and lock flags, plus encoded form-field data when
 * there is any.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

final class HyperlinkFieldWriter extends FieldTracker {

    HyperlinkFieldWriter(WordMlExporter document, InlineWriter fieldTracker) {
        this.document = document;
        this.fieldTracker = fieldTracker;
        this.writer = document.getWriter();
    }

    private WordMlExporter document;
    private InlineWriter fieldTracker;
    private WordXmlWriter writer;

    @Override
    final void onHyperlink(String dest, String bookmark, String target, String screenTip) {
        // The element is left open here, so the hyperlink's content is written inside it before
        // onEndWithoutLink closes it.
        writer.writeStartElement("w:hlink");
        writer.writeAttributeIfNotEmpty("w:dest", dest);
        writer.writeAttributeIfNotEmpty("w:bookmark", bookmark);
        writer.writeAttributeIfNotEmpty("w:target", target);
        writer.writeAttributeIfNotEmpty("w:screenTip", screenTip);
    }

    @Override
    final void onEndWithoutLink() {
        document.getWriter().closeElementNamed("w:hlink");
    }

    @Override
    protected final void onFieldDelimiter(FieldChar ch, String fieldCharType) throws Exception {
        document.writeRevisionStart(ch.getRunProperties());
        fieldTracker.writeRunProps(ch.getRunProperties(), ch, false);
        writer.writeElementWithAttrs("w:fldChar", "w:fldCharType", fieldCharType);

        // 22 is the field start node type.
        if (ch.getNodeType() == NodeType.FIELD_START) {
            writer.writeBooleanAttribute("w:dirty", ch.isDirty());
            writer.writeBooleanAttribute("w:fldLock", ch.isLocked());
        }

        // This runs before endElement, so any w:fldData lands inside w:fldChar after its
        // attributes.
        writeFieldData(ch);

        writer.endElement();
        fieldTracker.endRun(ch.getRunProperties());
        document.writeRevisionEnd(ch.getRunProperties());
    }

    private void writeFieldData(FieldChar ch) throws Exception {
        if (ch.getNodeType() != NodeType.FIELD_START)
            return;
        if (!FieldTypes.isFormFieldType(ch.getFieldType()))
            return;

        FormField formField;
        // The cast holds because the node type was already checked as FIELD_START above.
        if ((formField = ((FieldStart) ch).getFormField()) == null)
            return;
        if (formField.getField() == null)
            return;

        writer.writeStartElement("w:fldData");

        ByteBuffer2 bytes = FormFieldDataEncoder.encodeField(formField);
        writer.writeStreamBytes(bytes);

        writer.endElement();
    }
}

/*
 * Writes the office:body and office:text wrapper of an ODT content stream, putting a forms block
 * for checkbox form fields and the tracked changes of the current section first, then closes the
 * wrapper later. writeBody must run before finish, because finish ends two open elements and then
 * ends the document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;

final class MetaWriter
{
    private OdtWriter ctx;


    MetaWriter(OdtWriter context)
    {
        this.ctx = context;
    }


    final void writeBody() throws Exception {
        OdfXmlWriter w = this.ctx.getXmlWriter();
        w.writeStartElement("office:body");
        w.writeStartElement("office:text");
        this.ctx.setCurrentParagraph(null);
        writeForms();
        OdtRevisionWriter rw = new OdtRevisionWriter(this.ctx);
        rw.writeTrackedChanges(this.ctx.getCurrentSection().getBody());
        this.ctx.setMode(1);
    }


    /**
     * In mode 6 nothing is closed and the document is not ended; the return value is 0 either way.
     */
    final int finish() {
        if (this.ctx.getMode() == 6)
            return 0;
        OdfXmlWriter w = this.ctx.getXmlWriter();
        w.endElement();
        w.endElement();
        w.endDocument();
        return 0;
    }


    /**
     * Writes nothing when there is no checkbox, so no empty forms element appears. Each checkbox
     * takes its control id from the context's row index, which is reset to 0 afterwards. If the
     * index starts at 0, three checkboxes become control0, control1 and control2.
     */
    private void writeForms() throws Exception {
        ArrayList<FormField> formFields = collectCheckboxes();
        if (formFields.size() == 0)
            return;
        OdfXmlWriter w = this.ctx.getXmlWriter();
        w.writeStartElement("office:forms");
        w.writeStartElement("form:form");
        w.writeAttributeIfNotEmpty("form:control-implementation", "ooo:com.sun.star.form.component.Form");
        Iterator<FormField> formFieldEnumerator = formFields.iterator();
        while (formFieldEnumerator.hasNext()) {
            FormField formField = formFieldEnumerator.next();
            if (formField.getOverrideType() == 1)
                writeCheckbox(formField);
        }
        w.closeElementNamed("form:form");
        w.closeElementNamed("office:forms");
        this.ctx.setRowIndex(0);
    }

    private void writeCheckbox(FormField checkbox) {
        OdfXmlWriter w = this.ctx.getXmlWriter();
        w.writeStartElement("form:checkbox");
        w.writeAttributeIfNotEmpty("form:control-implementation", "ooo:com.sun.star.form.component.CheckBox");
        w.writeAttributeIfNotEmpty("form:id", MessageFormatter.format("control{0}", this.ctx.getRowIndex()));
        // The checked state is left out when the strict 1.1 schema option is set.
        if (checkbox.getChecked() && !this.ctx.getSaveOptions().isStrictSchema11())
            w.writeAttributeIfNotEmpty("form:current-state", "checked");
        w.closeElementNamed("form:checkbox");
        this.ctx.setRowIndex(this.ctx.getRowIndex() + 1);
    }

    /**
     * Keeps only the form fields whose override type is 1, in the order the document range yields
     * them.
     */
    private ArrayList<FormField> collectCheckboxes() throws Exception {
        ArrayList<FormField> formFields = new ArrayList<FormField>();
        Iterator<FormField> formFieldEnumerator = this.ctx.getDocument().getRange().getFormFields().iterator();
        while (formFieldEnumerator.hasNext()) {
            FormField formField = formFieldEnumerator.next();
            if (formField.getOverrideType() == 1)
                NodeUtils.addItem(formFields, formField);
        }
        return formFields;
    }
}

/*
 * Writes fields and form fields as RTF groups through the context's token writer. A field is
 * written in stages that the group nesting depends on: writeFieldStart or writeField leaves the
 * instruction group open, beginFieldResult closes it and opens the result group, and endField
 * closes what remains. Each started field therefore needs one endField call for its groups to
 * balance. writeFormField writes a complete form-field group, closed before it returns, holding
 * the properties of the given FormField.
 */
package com.drarorel.tika.asp.words;

final class FormFieldWriter
{
    /**
     * 	Initializes a new instance of the FormFieldWriter class with the specified RtfWriterContext.
     */
    FormFieldWriter(RtfWriterContext context)
    {
        this.context = context;
    }

    private RtfWriterContext context;

    /**
     * Writes a fldstart.
     */
    final void writeFieldStart(boolean locked, boolean dirty) throws Exception
    {
        // The lock and dirty flags are written between the \field word and the instruction group,
        // and the instruction group stays open for the caller.
        context.getWriter().writeGroupedControlWord("\\field");
        context.getWriter().writeFlag("\\fldlock", locked);
        context.getWriter().writeFlag("\\flddirty", dirty);
        context.getWriter().writeGroupedControlWord("\\*\\fldinst");
    }

    /**
     * Writes an inline field.
     */
    final void writeField(String instruction, RunAttrCollection flags, boolean locked) throws Exception
    {
        //Output field start and instructions
        writeFieldStart(locked, false);
        // The instruction text gets its own inner group, so the run properties written from flags
        // apply only to it; the \fldinst group is still open afterwards.
        context.getWriter().openGroup();
        context.getBookmarkContext().writeProperties(flags, true);
        context.getWriter().writeText(instruction);
        context.getWriter().closeGroup();
    }

    /**
     * Begins writing the result of a field.
     */
    final void beginFieldResult() throws Exception
    {
        // Closes the instruction group before the result group is started.
        context.getWriter().closeGroupFromEnd();
        context.getWriter().writeGroupedControlWord("\\fldrslt");
    }

    /**
     * Closes all groups necessary to end a field.
     */
    final void endField(boolean containsResult) throws Exception
    {
        // With containsResult true this closes the result group opened by beginFieldResult; with
        // false it closes the still-open instruction group, and an empty result group is written
        // next.
        context.getWriter().closeGroupFromEnd();

        //End the field result if no child nodes were written
        if (!containsResult) {
            context.getWriter().writeGroupedControlWord("\\fldrslt");
            context.getWriter().closeGroupFromEnd();
        }

        //End the field group
        context.getWriter().closeGroupFromEnd();
    }

    /**
     * Writes a form field to output.
     */
    final void writeFormField(FormField field) throws Exception
    {
        RtfTokenWriter writer = context.getWriter();

        //Open form field group
        writer.writeGroupedControlWord("\\*\\formfield");

        //Write properties
        FormFieldProperties props = field.getProperties();
        writer.writeControlWordValue("\\fftype", field.getOverrideType());
        writer.writeFlag("\\ffownhelp", props.getLocked());
        writer.writeFlag("\\ffownstat", props.getCalculated());
        // Two flags are inverted: \ffprot is written when the field is not enabled, and \ffsize1
        // below when it is not bordered.
        writer.writeFlag("\\ffprot", !props.getEnabled());
        writer.writeFlag("\\ffrecalc", props.getVisible());
        writer.writeTextGroup("\\*\\ffname", props.getName());
        writer.writeTextGroup("\\*\\ffhelptext", props.getHelpText());
        writer.writeTextGroup("\\*\\ffstattext", props.getStatusText());
        writer.writeTextGroup("\\*\\ffentrymcr", props.getEntryMacro());
        writer.writeTextGroup("\\*\\ffexitmcr", props.getExitMacro());
        // The \ffres value comes from NodeUtils using the override type, not the field's own type
        // that the switch below uses.
        writer.writeControlWordValue("\\ffres", NodeUtils.getFormFieldResult(props, field.getOverrideType()));

        //Write properties that are specific to the field type
        switch (field.getType()) {
            case 70://TextInput:
                writer.writeControlWordValue("\\fftypetxt", props.getTextInputType());
                writer.writeControlWordValue("\\ffmaxlen", props.getMaxLength());
                writer.writeTextGroup("\\*\\ffdeftext", props.getTextInputDefault());
                writer.writeTextGroup("\\*\\ffformat", props.getTextInputFormat());
                break;
            case 71://Checkbox:
                writer.writeFlag("\\ffsize1", !props.getBordered());
                writer.writeControlWordValue("\\ffhps", props.getWidth());
                writer.writeControlWordValue("\\ffdefres", props.getFilled() ? 1 : 0);
                break;
            case 83://DropDown:
                // A drop-down with no items writes no list-box word, no default result and no
                // items.
                if (props.getDropDownItems().getCount() > 0) {
                    writer.writeControlWord("\\ffhaslistbox");
                    writer.writeControlWordValue("\\ffdefres", props.getResultIndex());
                    for (int i = 0; i < props.getDropDownItems().getCount(); i++) {
                        writer.writeTextGroup("\\*\\ffl", props.getDropDownItems().get(i));
                    }
                }
                break;
            default:
                // Any type other than 70, 71 and 83 throws IllegalStateException after the common
                // properties have been written.
                throw new IllegalStateException("Unknown form field type.");
        }

        //End the group
        writer.closeGroupFromEnd();
    }
}

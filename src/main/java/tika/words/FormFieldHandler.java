/*
 * Builds a FormFieldProperties for each group of destination type 43 and registers it with the
 * builder at the start of the group. Control words and the text of nested groups 44 to 51 then
 * fill in that object. At the end of the type-43 group, the buffered \fftype, \ffres and \ffdefres
 * values are applied. Those three fields are not reset in beginGroup, so a field that lacks one of
 * them keeps the previous field's value.
 */
package tika.words;

final class FormFieldHandler extends AttributeHandler {
    @Override
    final void beginGroup(RtfToken token) throws Exception {
        if (getDestination().getType() != 43) 
            return;
        formField = new FormFieldProperties();
        getBuilder().setFormField(formField);
    }

    @Override
    final void endGroup() {
        if (getDestination().getType() != 43) 
            return;
        // Only types 1 and 2 are finished here; any other \fftype value adds nothing at the end of
        // the group.
        switch (formType) {
            case 1: // Check box form field
                // For a check box, a nonzero \ffdefres sets calc-on-exit to true.
                formField.setCalcOnExit(formValue != 0);
                // An \ffres of 25 leaves the checked state untouched. Otherwise 0 unchecks the box
                // and any other value checks it; for example \ffres1 gives checked.
                if (formParam != 25) {
                    formField.setCheckBoxChecked(formParam != 0);
                }
                break;

            case 2: // Drop down form field
                // For a drop-down, \ffdefres becomes the default, and \ffres becomes the selected
                // index unless it is 25.
                formField.setDropDownDefault(formValue);
                if (formParam != 25) {
                    formField.setDropDownIndex(formParam);
                }
                break;
        }
    }

    @Override
    final void handleControlWord(RtfToken token) throws Exception {
        // The case numbers are positions in KEYWORDS, so the cases must keep the same order as
        // that table. A name that matches no case goes to handleUnknownControlWord.
        switch (KEYWORDS.indexOf(token.getName())) {
            case 0: // \fftype
                formType = token.getIntValue();
                break;
            case 1: // \fftypetxt
                // Apart from \fftype, \ffres and \ffdefres, which are buffered, each control word
                // writes straight into formField. These therefore need an earlier type-43
                // beginGroup to have created it.
                formField.setTextInputType(token.getIntValue());
                break;
            case 2: // \ffmaxlen
                formField.setMaxLength(token.getIntValue());
                break;
            case 3: // \ffownhelp
                formField.setHelpTextEnabled(true);
                break;
            case 4: // \ffownstat
                formField.setStatusTextEnabled(true);
                break;
            case 5: // \ffprot
                formField.setEnabled(false);
                break;
            case 6: // \ffrecalc
                formField.setLocked(true);
                break;
            case 7: // \ffres
                formParam = token.getIntValue();
                break;
            case 8: // \ffsize
                // \ffsize 0 makes the field visible, and any other value hides it.
                formField.setVisible(token.getIntValue() == 0);
                break;
            case 9: // \ffhps
                formField.setWidth(token.getIntValue());
                break;
            case 10: // \ffdefres
                formValue = token.getIntValue();
                break;
            default:
                handleUnknownControlWord(token);
        }
    }

    @Override
    final void handleText(RtfToken token) {
        // Text is routed by the destination type of the enclosing group. Each type-51 text appends
        // one drop-down item, so items keep their document order and duplicates are kept.
        switch (getDestination().getType()) {
            case 44: // Field name
                formField.setName(token.getText());
                break;
            case 45: // Help text
                formField.setHelpText(token.getText());
                break;
            case 46: // Status text
                formField.setStatusText(token.getText());
                break;
            case 47: // Entry macro name
                formField.setEntryMacro(token.getText());
                break;
            case 48: // Exit macro name
                formField.setExitMacro(token.getText());
                break;
            case 49: // Text input field default text
                formField.setTextInputDefault(token.getText());
                break;
            case 50: // Text input field format string
                formField.setTextInputFormat(token.getText());
                break;
            case 51: // Drop down field list item
                formField.getDropDownItems().add(token.getText());
                break;
       }
    }

    FormFieldHandler(RtfReaderContext context) {
        super(context);
    }

    @Override
    final AttributeHandler acceptEvent(RtfDestination event) {
        // Claims only the nested groups 44 to 51; type 43 itself is not accepted here.
        switch (event.getType()) {
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return this;
        }
        return null;
    }

    private FormFieldProperties formField;
    private int formType;
    private int formParam;
    private int formValue;

    private static final tika.words.internal.KeywordTable KEYWORDS = new tika.words.internal.KeywordTable(
        "\\fftype", "\\fftypetxt", "\\ffmaxlen", "\\ffownhelp",
        "\\ffownstat", "\\ffprot", "\\ffrecalc", "\\ffres",
        "\\ffsize", "\\ffhps", "\\ffdefres");
}

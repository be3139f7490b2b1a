/*
 * Flow-field visitor for XAML export: field separators produce no output, and form fields are
 * reported as unsupported through the shared XamlWarnings.
 */
package com.drarorel.tika.asp.words;

final class XamlFlowVisitor extends FlowFieldVisitor {
    private XamlWarnings warnings;

    XamlFlowVisitor(Document document, TextRunWriter inlineWriter,
                    HyperlinkWriterBase stateChanger, XamlWarnings warnings) {
        super(document, false, true, false, inlineWriter, stateChanger);
        this.warnings = warnings;
    }

    @Override
    final void processFieldSeparator(FieldSeparator nodeFieldSeparator) {
    }

    @Override
    final int processFormField(FormField formField) {
        // The field itself produces no markup; one warning is reported for each form field
        // visited.
        warnings.reportWarning(1, "FormField nodes are not supported in XAML yet.");
        return 0;
    }
}

/*
 * Warning reporter for XAML saving that tags every warning with source code 18.
 */
package com.drarorel.tika.asp.words;

final class XamlWarnings extends AbstractWarningReporter {
    public XamlWarnings(Document document) {
        super(document);
    }

    @Override
    protected final int getWarningSource() {
        return 18;
    }
}

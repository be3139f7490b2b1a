/*
 * Binds the shared warning reporter to a document and marks every warning it issues as coming from
 * HTML.
 */
package com.drarorel.tika.asp.words;

/**
 * Warnings from HTML saving, tagged with source code 16 (WarningSource.HTML).
 */
final class HtmlWarnings extends AbstractWarningReporter {
    HtmlWarnings(Document document) {
        super(document);
    }

    @Override
    protected final int getWarningSource() {
        return WarningSource.HTML;
    }
}

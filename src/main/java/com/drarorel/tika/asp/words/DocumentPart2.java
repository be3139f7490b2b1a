package com.drarorel.tika.asp.words;

/**
 * Warnings from HTML saving, tagged with source code 16 (WarningSource.HTML).
 */
final class DocumentPart2 extends AbstractWarningReporter {
    DocumentPart2(Document document) {
        super(document);
    }

    @Override
    protected final int getWarningSource() {
        return WarningSource.HTML;
    }
}

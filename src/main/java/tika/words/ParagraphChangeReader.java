/*
 * Property reader for paragraph change markup. The complex name at index 0 is delegated to the
 * RevisionReader's paragraph-properties-change reader. The simple names at indices 1 and 2 go to
 * RevisionReader's static paragraph-mark readers. Any other name returns false, so the caller
 * handles it.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class ParagraphChangeReader extends AbstractPropertyReader {
    ParagraphChangeReader(RunPropertyParser runState, SectionPropsReader sectionReader) {
        super(runState, sectionReader);
    }

    @Override
    protected final boolean readComplexElement(String name, BaseDocumentBuilder builder, ParagraphProperties2 ps, RunProperties2 rs)
            throws Exception {
        switch (names.indexOf(name)) {
        case 0:
            // bodyReader must be set through setBodyReader before this runs; ReaderFactory sets it
            // right after construction.
            this.bodyReader.readParagraphPropertiesChange(builder, ps, rs);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean readSimpleElement(String name, ElementReader2 reader, ParagraphProperties2 ps) {
        switch (names.indexOf(name)) {
        case 1:
            RevisionReader.readDeletedParaMark(reader, ps);
            return true;
        case 2:
            RevisionReader.readInsertedParaMark(reader, ps);
            return true;
        }
        return false;
    }

    final void setBodyReader(RevisionReader bodyReader) {
        this.bodyReader = bodyReader;
    }

    private RevisionReader bodyReader;

    private static final KeywordTable names = new KeywordTable("pPrChange", "ins", "numberingChange");
}

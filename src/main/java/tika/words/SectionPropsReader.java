/*
 * Handles the section-property children that the base parser passes to parseOtherChild, looking
 * each name up in tagNames. Header and footer references are read only in plain, non-bidi section
 * properties. Footnote and endnote properties go to the note reader, and sectPrChange goes to the
 * revision reader set through setParagraphReader, which must happen before such a child is met.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class SectionPropsReader extends SectionPropertiesParser {
    @Override
    protected final void parseOtherChild(String name,
                                         BaseDocumentBuilder loader, SectionProperties props, boolean unrevisedStyleProps,
                                         boolean bidi) throws Exception {
        switch (tagNames.indexOf(name)) {
            case 0:
            case 1:
                // With unrevisedStyleProps or bidi set, a header or footer reference falls to the
                // break and is not read.
                if (!unrevisedStyleProps && !bidi) {
                    HeaderReferenceParser.readHeaderReference(loader);
                    return;
                }
                break;
            case 2:
            case 3:
                NotePropertiesReader.readNoteProperties((DocumentReaderBase) loader, name, props);
                return;
            case 4:
                paragraphReader.readSectionPropsChange(loader, props);
                break;
            default:
                break;
        }
    }

    final void setParagraphReader(RevisionReader value) {
        paragraphReader = value;
    }

    private RevisionReader paragraphReader;
    private static final KeywordTable tagNames = new KeywordTable("headerReference", //0
            "footerReference",  // 1
            "footnotePr",       // 2
            "endnotePr",        // 3
            "sectPrChange"      // 4
    );
}

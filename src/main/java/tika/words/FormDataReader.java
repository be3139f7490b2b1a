/*
 * Claims the ffData element while a field character is read: it passes the element to
 * FormFieldParser.readFormData and returns true, and returns false for any other name.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class FormDataReader extends FieldCharReader {
    @Override
    protected final boolean handleAttribute(String localName, BaseDocumentBuilder builder) {
        switch (keywords.indexOf(localName)) {
            case 0: // ffData
                FormFieldParser.readFormData(builder.getReader(), builder.getCompatibilitySettings());
                return true;
        }

        return false;
    }

    private static final KeywordTable keywords = new KeywordTable(
            "ffData"
    );
}

/*
 * An OleControlGroup whose only addition is reporting type 7; construction is passed straight to
 * the parent with the same content source.
 */
package tika.words;

import tika.words.internal.ContentSource;

final class ZoneTypeSevenRecord extends OleControlGroup {
    ZoneTypeSevenRecord(ContentSource contentSource) throws Exception {
        super(contentSource);
    }

    @Override
    final int getType() {
        return 7;
    }
}

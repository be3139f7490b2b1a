/*
 * Legacy form control whose kind code is 3; both constructors pass their input straight to the
 * base class.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class OleControlMetafile extends LegacyFormControl {
    OleControlMetafile(ContentSource source) throws Exception {
        super(source);
    }

    OleControlMetafile(StreamReader reader) throws Exception {
        super(reader);
    }

    @Override
    final int getKind() {
        return 3;
    }
}

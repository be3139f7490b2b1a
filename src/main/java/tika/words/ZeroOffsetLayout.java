package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

/**
 * A legacy form control built from either a content source or a stream reader, whose base offset
 * is always zero.
 */
final class ZeroOffsetLayout extends LegacyFormControl {
    ZeroOffsetLayout(ContentSource content) throws Exception {
        super(content);
    }

    ZeroOffsetLayout(StreamReader reader) throws Exception {
        super(reader);
    }

    @Override
    final int getBaseOffset() {
        return 0;
    }
}

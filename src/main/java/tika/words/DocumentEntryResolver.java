/*
 * Treats a signature reference's name as a slash-separated path in the OLE file system and returns
 * the bytes of the stream it names. The walk starts at the root and descends one directory per
 * path segment.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ContentSource;
import tika.words.internal.OleNativeWriter;

final class DocumentEntryResolver implements ExpressionEvaluator {
    DocumentEntryResolver(OleNativeWriter fs) {
        fileSystem = fs;
    }

    @Override
    public final ByteBuffer2 resolve(SignatureReference expr) throws Exception {
        // The first character of the name is dropped before the path is split.
        String path = expr.getName().substring(1);
        ContentSource directory = fileSystem.getRootDirectory();
        int i = path.indexOf(47);
        // Each pass strips one leading segment, where 47 is '/'. A slash at position 0 ends the
        // walk and stays part of the stream name.
        while (i > 0) {
            directory = directory.getDirectory(path.substring(0, i + 0));
            path = path.substring(i + 1);
            i = path.indexOf(47);
        }

        ByteBuffer2 data;
        data = directory.getStream(path);
        return data;
    }

    private OleNativeWriter fileSystem;
}

/*
 * Turns a signature reference name into a stream of the package's compound file. Each segment of
 * the path before the last '/' opens a nested storage, and the rest names the stream. Example:
 * "/a/b/c" opens storage a, then storage b, and returns stream c.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;

final class PathEntryResolver implements SignatureReferenceResolver {

    private PackageKeyStream root;

    PathEntryResolver(PackageKeyStream root) {
        this.root = root;
    }

    @Override
    public final ByteBuffer2 export(SignatureReference reference) throws Exception {
        // Reference names are '/'-separated paths with a leading '/'.
        String path = reference.getName();

        // Drop the leading '/' char.
        path = path.substring(1);

        CompoundFile current = root.getRoot();
        int i;
        String name;
        // The test is > 0, so an empty segment (index 0) ends the descent.
        while ((i = path.indexOf('/')) > 0) {
            name = path.substring(0, i + 0);
            path = path.substring(i + 1);

            current = current.getStorage(name);
        }

        return current.getStream(path);
    }
}

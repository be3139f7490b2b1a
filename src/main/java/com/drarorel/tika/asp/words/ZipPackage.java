/*
 * Holds a zip package in memory as named parts, either read from a source or added through
 * createPart. readParts stores each entry under an absolute name with its stream rewound, so later
 * lookups and reads start cleanly. save writes a "mimetype" entry first unless the package already
 * has one, then every part in collection order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.ZipPackageReader;
import com.drarorel.tika.asp.words.internal.ZipWriter;
import java.util.ArrayList;

final class ZipPackage {
    ZipPackage() {
    }

    ZipPackage(InputSource source) throws Exception {
        readParts(source);
    }

    private void readParts(InputSource source) throws Exception {
        ZipPackageReader reader = new ZipPackageReader(source);
        try {
            while (reader.hasNextEntry()) {
                // Absolute names let callers look parts up as "/META-INF/manifest.xml".
                String name = FieldUtils.toAbsolutePath(reader.getEntryName());
                ZipPackagePart part = new ZipPackagePart(name);
                parts.add(part);
                reader.copyEntryTo(part.getStream());
                // Rewound after the copy so the first reader of the part starts at byte zero.
                part.getStream().setPosition(0L);
            }
        } finally {
            // The reader is disposed even when copying an entry throws.
            reader.dispose();
        }
    }

    final PackagePartCollection getParts() {
        return parts;
    }

    final ZipPackagePart getPart(String name) {
        return parts.getPart(name);
    }

    final void save(InputSource output, String mimeType, ArrayList<ManifestEntry> manifest) throws Exception {
        ZipWriter writer = new ZipWriter(output);

        if (getPart("/mimetype") == null) {
            writer.addBytes("mimetype", Encodings.getDefault().getBytes(mimeType));
        }

        for (ZipPackagePart part : parts) {
            // Earlier reads or writes may have moved the position, so each part is rewound before
            // it is written.
            part.getStream().setPosition(0L);

            // Parts the manifest marks as encrypted are added as a whole byte array; the others
            // are streamed.
            if (FieldUtils.isEncryptedEntry(part, manifest)) {
                writer.addBytes(part.getEntryName(), part.getStream().toByteArray());
            } else {
                writer.addStream(part.getEntryName(), part.getStream());
            }
        }

        writer.finish();
    }

    public final ZipPackagePart createPart(ZipPackagePart parentPart, String partName) throws Exception {
        ZipPackagePart part = new ZipPackagePart(partName);
        // The part is registered before it is returned, so whatever the caller writes into it is
        // included by save.
        parts.add(part);

        return part;
    }

    private PackagePartCollection parts = new PackagePartCollection();
}

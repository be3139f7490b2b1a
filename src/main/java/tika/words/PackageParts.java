/*
 * Keeps a package's parts in memory as one entry list. It can load that list from a zip stream and
 * save it back as a zip. Loading rewinds each part's buffer after extraction. Saving writes a
 * stored mimetype entry first when no /mimetype part exists, then every part in list order.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;
import tika.words.internal.ZipReader;
import tika.words.internal.ZipWriter;

import java.util.ArrayList;

final class PackageParts {
	PackageParts() {
	}

	PackageParts(OutputSink outputStream) throws Exception {
		loadParts(outputStream);
	}

	private void loadParts(OutputSink outputStream) throws Exception {
		ZipReader r = new ZipReader(outputStream);
		try {
			while (r.moveNext()) {
				PackagePart p = new PackagePart(FieldUtils.toPartName(r.getEntryName()));
				parts.addEntry(p);
				r.extractTo(p.getStream());
				// Extraction leaves the position at the end, so it is rewound for the next reader.
				p.getStream().setPosition(0L);
			}
		} finally {
			// Runs even if extraction throws, so the reader is always disposed.
			r.dispose();
		}

	}

	final PackageEntries getParts() {
		return parts;
	}

	final PackagePart getPart(String name) {
		return parts.findEntry(name);
	}

	final void save(OutputSink outputStream, String appType, ArrayList<tika.words.ManifestEntry> encryptedEntries)
			throws Exception {
		ZipWriter z = new ZipWriter(outputStream);
		// ODF expects the mimetype entry to be stored uncompressed, holding the application type.
		if (getPart("/mimetype") == null)
			z.writeStored("mimetype", TextEncoding.getDefault().getBytes(appType));
		for (PackagePart p : parts) {
			PackagePart part = p;
			// Rewinding here matters because filling a part leaves its buffer position at the end.
			part.getStream().setPosition(0L);
			// Parts in the encrypted list are written stored, as their full byte array, rather
			// than through the normal entry writer.
			if (FieldUtils.isEncryptedEntry(part, encryptedEntries))
				z.writeStored(part.getZipName(), part.getStream().toArray());
			else
				z.writeEntry(part.getZipName(), part.getStream());
		}

		z.finish();
	}

	/**
	 * Adds a new empty part named partDestination to the list and returns it for the caller to
	 * fill.
	 */
	public final PackagePart addPart(PackagePart partSource, String partDestination) throws Exception {
		PackagePart p = new PackagePart(partDestination);
		parts.addEntry(p);

		return p;
	}

	private PackageEntries parts = new PackageEntries();
}

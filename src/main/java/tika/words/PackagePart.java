/*
 * Holds one named package entry and its byte buffer. The zip entry name is the part name with
 * slashes trimmed, and the content type comes from the file extension.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.PathUtils;

final class PackagePart {
	PackagePart(String partName) throws Exception {
		// Starts with a new, empty buffer for the caller to fill.
		this(partName, new ByteBuffer2());
	}

	PackagePart(String partName, ByteBuffer2 stream) {
		CollectionUtil.checkNotNull(partName, "PackagePart.Name");
		name = partName;
		this.stream = stream;
	}

	final String getName() {
		return name;
	}

	final String getZipName() {
		return FieldUtils.trimSlashes(name);
	}

	final ByteBuffer2 getStream() {
		return stream;
	}

	final void setStream(ByteBuffer2 value) {
		stream = value;
	}

	final boolean isRelationship() {
		return FieldUtils.isMainPartName(name);
	}

	final String getContentType() throws Exception {
		// The extension's index in the table picks the type, e.g. ".png" is index 2 and gives
		// "image/png"; an extension not in the table gives an empty string.
		switch (extensions.indexOf(PathUtils.getExtension(name))) {
		case 0:
			return "text/xml";
		case 1:
			return "application/rdf+xml";
		case 2:
			return "image/png";
		default:
			return "";
		}
	}

	private String name;
	private ByteBuffer2 stream;
	private final static KeywordTable extensions = new KeywordTable(".xml", ".rdf", ".png");
}

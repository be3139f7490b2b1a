/*
 * Writes one OLE shape as ODF drawing markup. It raises the context's cell depth and uses the new
 * value to number both the object part and its replacement image. writeOle handles the object in
 * one of four ways. An embedded object whose storage holds an EmbeddedOdf stream is copied out as
 * an ODF subdocument. Other stored objects are saved whole as a part, raw data is rebuilt into a
 * part, and linked objects point at their resolved source path. writeImage then emits the picture
 * frame. The fields mediaType, objectHref and objectPart are per-shape scratch state: writeOle
 * resets them, and resolveClassId reads mediaType afterwards.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ContentSource;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;

final class OleShapeWriter {
	OleShapeWriter(ExportContext context) {
		this.context = context;
	}

	final void writeShape(Shape shape) throws Exception {
		// Incrementing first gives each shape a fresh number, e.g. depth 2 becomes 3, giving
		// "Object 3" here and "ObjectReplacements/Object 3" in writeImage.
		context.setCellDepth(context.getCellDepth() + 1);
		writeOle(shape);
		writeImage("draw:image", shape);
	}

	private void writeOle(Shape shape) throws Exception {
		OleFormat format = shape.getOleFormat();
		String ns = "draw:object-ole";
		// Clearing these stops values left by the previous shape from reaching this shape's href,
		// manifest entry or class id fallback.
		mediaType = null;
		objectHref = null;
		objectPart = null;
		if (!format.isLink()) {
			String name = MessageFormatter.format("Object {0}", Integer.valueOf(context.getCellDepth()));
			if (format.getOleObject() != null) {
				OleNativeWriter oleNativeWriter = new OleNativeWriter(format.getOleObject().getStorage());
				tika.words.internal.ByteBuffer2 storage;
				// A stream with this name means the storage wraps a whole ODF package, so it is
				// unpacked into parts and written as draw:object instead of draw:object-ole.
				if ((storage = oleNativeWriter.getRoot().findStream("EmbeddedOdf")) != null) {
					ns = "draw:object";
					writeEmbeddedOdf(storage, name);
				} else {
					objectPart = new PackagePart(name);
					oleNativeWriter.save(objectPart.getStream());
				}
			} else {
				// With neither a stored object nor raw data there is nothing to write, so no
				// object frame is emitted, though writeShape still writes the image.
				if (format.getRawData() == null)
					return;
				writeOleObject(shape, name);
			}
			if (objectPart != null) {
				// Only a stored object without raw data gets the OLE object media type; a part
				// built from raw data is labelled as generic bytes.
				String type = (format.getRawData() == null) ? "application/vnd.sun.star.oleobject"
						: "application/octet-stream";
				context.getFontEntries().add(new ManifestEntry(type, name));
				context.getOdfPackage().getParts().addEntry(objectPart);
				objectHref = name;
			}
		} else {
			objectHref = FieldUtils.resolveLinkPath(format.getSourceFullName(), context.getDocument().getBaseUri(),
					true);
		}
		// In the EmbeddedOdf case objectHref is set only if writeEmbeddedOdf finds the manifest's
		// root entry; otherwise the frame carries a null href.
		writeDrawFrame(ns, objectHref, getClassIdString(shape));
	}

	private void writeOleObject(Shape shape, String oleName) throws Exception {
		OleFormat format = shape.getOleFormat();
		ContentSource source = OleEmbedder.createEmbeddedOdf(format.getProgId(), format.getRawData(), true);
		OleNativeWriter oleNativeWriter = new OleNativeWriter(source);
		objectPart = new PackagePart(oleName);
		oleNativeWriter.save(objectPart.getStream());
	}

	// Copies the parts listed in the embedded document's manifest into the output package.
	private void writeEmbeddedOdf(tika.words.internal.OutputSink stream, String oleName) throws Exception {
		PackageParts oleStorage = new PackageParts(stream);
		PackagePart p = oleStorage.getParts().findEntry("/META-INF/manifest.xml");
		ElementReader reader = new ElementReader(p.getStream());
		// Each pass reads one child of the manifest element and collects its media-type and
		// full-path attributes.
		while (reader.moveToNextChild("manifest")) {
			if (!"file-entry".equals(reader.getLocalName()))
				reader.skip();
			String objType = null;
			String objPath = null;
			while (reader.moveToNextAttribute()) {
				if ("media-type".equals(reader.getLocalName())) {
					objType = reader.getValue();
					continue;
				}
				if ("full-path".equals(reader.getLocalName()))
					objPath = reader.getValue();
			}
			// Each XML part is copied under the object's folder, e.g. full-path "content.xml" in
			// "Object 3" becomes "/content.xml" and is added as "Object 3/content.xml".
			if ("text/xml".equals(objType) && objPath != null && !objPath.endsWith("manifest.xml")) {
				String path = MessageFormatter.format("/{0}", objPath);
				String name = MessageFormatter.format("{0}{1}", oleName, path);
				PackagePart part = oleStorage.getParts().findEntry(path);
				context.getOdfPackage().getParts().addEntry(new PackagePart(name, part.getStream()));
				context.getFontEntries().add(new ManifestEntry(objType, name));
				continue;
			}
			if (objType != null && objType.startsWith("application/vnd.oasis.opendocument.")) {
				// The "/" entry describes the subdocument itself, so its type is kept in mediaType
				// for the class id fallback and it gets a folder entry such as "Object 3/".
				if ("/".equals(objPath)) {
					objectHref = MessageFormatter.format("./{0}", oleName);
					context.getFontEntries().add(new ManifestEntry(objType, MessageFormatter.format("{0}/", oleName)));
					mediaType = objType;
				}
			}
		}
	}

	/**
	 * Returns null when the shape has no OLE format, otherwise the resolved class id in upper
	 * case.
	 */
	private String getClassIdString(Shape shape) throws Exception {
		if (shape.getOleFormat() == null)
			return null;
		BinaryAttrValue classId = resolveClassId(shape.getOleFormat());
		return classId.toString().toUpperCase();
	}

	/**
	 * Takes the class id from the ProgId when there is no stored object, otherwise from the
	 * storage header. If that reads as all zeros, it tries the ProgId and then the ProgId derived
	 * from mediaType, which only writeEmbeddedOdf sets.
	 */
	private BinaryAttrValue resolveClassId(OleFormat oleFormat) throws Exception {
		BinaryAttrValue r;
		if (oleFormat.getOleObject() == null)
			return new BinaryAttrValue(OfficeFormat.getClsidByProgId(oleFormat.getProgId()));
		CompObjEntry oleInfo = FieldUtils.readHeader(oleFormat.getOleObject().getStorage());
		if (oleInfo == null) {
			r = BinaryAttrValue.EMPTY;
		} else {
			r = oleInfo.getClsid();
		}
		if ("00000000-0000-0000-0000-000000000000".equals(r.toString())) {
			r = new BinaryAttrValue(OfficeFormat.getClsidByProgId(oleFormat.getProgId()));
			if ("00000000-0000-0000-0000-000000000000".equals(r.toString()))
				r = new BinaryAttrValue(OfficeFormat.getClsidByProgId(ValueParser.toProgId(mediaType)));
		}
		return r;
	}

	private void writeImage(String drawFrame, Shape shape) throws Exception {
		ImageData image = shape.getImageData();
		// Image bytes are copied into a numbered replacement part; a plain link is instead written
		// as a resolved path, and an image that is neither writes nothing.
		if (image.isLinkedSource()) {
			byte[] buffer = image.getImageBytes();
			String name = MessageFormatter.format("ObjectReplacements/Object {0}",
					Integer.valueOf(context.getCellDepth()));
			PackagePart part = new PackagePart(name);
			// The part is registered before it is filled, and the bytes written afterwards land in
			// that same registered buffer.
			context.getOdfPackage().getParts().addEntry(part);
			part.getStream().write(buffer, 0, buffer.length);
			writeDrawFrame(drawFrame, name, null);
			context.markInBookmark(true);
		} else if (image.isLink()) {
			writeDrawFrame("draw:image",
					FieldUtils.resolveLinkPath(image.getSourceFullName(), context.getDocument().getBaseUri(), true),
					null);
		}
	}

	private void writeDrawFrame(String ns, String href, String classId) {
		XmlWriter2 xml = context.getXmlWriter();
		xml.startElement2(ns);
		xml.writeAttribute4("xlink:href", href);
		xml.writeAttribute4("xlink:type", "simple");
		xml.writeAttribute4("xlink:show", "embed");
		xml.writeAttribute4("xlink:actuate", "onLoad");
		xml.writeAttribute4("draw:class-id", classId);
		// The element is closed directly as empty, so no child content can follow the attributes.
		xml.writeRaw("/>");
	}

	private ExportContext context;
	private String mediaType;
	private String objectHref;
	private PackagePart objectPart;
}

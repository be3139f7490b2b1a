/*
 * Writes one OLE shape into an ODF package as up to two self-closing frames: an object frame, then
 * a replacement-image frame. writeShape bumps the context's counter first, so the embedded storage
 * "Object N" and the replacement image "ObjectReplacements/Object N" share one number.
 * writeOleObject resets the per-shape fields mediaType, href and embeddedPart, and copyOdfEntries
 * and resolveClassId then read and set them. The fields therefore hold meaning only within a
 * single writeShape call. Embedded content comes from ODF inside the object's storage, from the
 * whole storage, or from raw OLE data turned into a compound file.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;

final class OleShapeHandler {

    OleShapeHandler(OdtWriter context) {
        this.context = context;
    }

    final void writeShape(Shape shape) throws Exception {
        // Incrementing before both writes gives the object and its image the same number: the
        // first shape reads 1 and gets "Object 1".
        context.setFootnoteCount(context.getFootnoteCount() + 1);
        writeOleObject(shape);
        writeImage("draw:image", shape);
    }

    private void writeOleObject(Shape shape) throws Exception {
        OleFormat format = shape.getOleFormat();
        String frameName = "draw:object-ole";
        // Cleared per shape so a previous shape's values cannot reach this shape's href, class id
        // fallback or embedded part.
        mediaType = null;
        href = null;
        embeddedPart = null;

        // For an unlinked object the sources are tried in order: embedded object storage, then raw
        // OLE data, and with neither the object frame is skipped.
        if (!format.isLink()) {
            String storage = MessageFormatter.format("Object {0}", context.getFootnoteCount());

            if (format.getEmbeddedObject() != null) {
                PackageKeyStream stream = new PackageKeyStream(format.getEmbeddedObject().getStorage());
                ByteBuffer2 odfStorage = stream.getRoot().getStream("EmbeddedOdf");

                // A storage with an "EmbeddedOdf" stream holds an ODF package, which
                // copyOdfEntries unpacks under the storage prefix. Otherwise the whole storage is
                // saved as one part.
                if (odfStorage != null) {
                    frameName = "draw:object";
                    copyOdfEntries(odfStorage, storage);
                } else {
                    embeddedPart = new ZipPackagePart(storage);
                    stream.save(embeddedPart.getStream());
                }
            } else if (format.getRawOleData() != null) {
                writeOleData(shape, storage);
            } else {
                // Skips only the object frame; writeShape still calls writeImage afterwards.
                return;
            }

            // On the EmbeddedOdf path embeddedPart stays null, so href is whatever copyOdfEntries
            // set from the manifest's root entry.
            if (embeddedPart != null) {
                // Parts saved from an embedded object's storage get the OLE object type; parts
                // built from raw OLE data get the generic binary type.
                String mime = format.getRawOleData() == null ? "application/vnd.sun.star.oleobject" : "application/octet-stream";
                context.getEmbeddedFilesList().add(new ManifestEntry(mime, storage));
                context.getOutputPackage().getParts().add(embeddedPart);
                href = storage;
            }
        } else {
            href = FieldUtils.resolveImagePath(format.getSourceFullName(), context.getDocument().getBaseUri(), true);
        }

        // The class id is resolved after copyOdfEntries so that resolveClassId can fall back on
        // the media type it recorded.
        writeFrame(frameName, href, getClassId(shape));
    }

    private void writeOleData(Shape shape, String storage) throws Exception {
        OleFormat format = shape.getOleFormat();
        // The raw bytes are wrapped into a compound file chosen by prog id, then serialized into a
        // new part named after the storage.
        CompoundFile stream = OleEmbedding.createEmbeddedOdf(format.getProgId(), new ByteBuffer2(format.getRawOleData()), true);
        PackageKeyStream writer = new PackageKeyStream(stream);
        embeddedPart = new ZipPackagePart(storage);
        writer.save(embeddedPart.getStream());
    }

    // Copies the XML parts listed in an embedded ODF package's manifest into the output package.
    private void copyOdfEntries(InputSource storage, String destPrefix) throws Exception {
        ZipPackage odfPackage = new ZipPackage(storage);
        ZipPackagePart manifestPart = odfPackage.getParts().getPart("/META-INF/manifest.xml");
        ReaderCursor reader = new ReaderCursor(manifestPart.getStream());

        while (reader.moveToNextChild("manifest")) {
            if (!"file-entry".equals(reader.getLocalName())) {
                reader.skipElement();
            }

            String mediaType = null;
            String entryPath = null;

            while (reader.moveToNextAttribute()) {
                if ("media-type".equals(reader.getLocalName())) {
                    mediaType = reader.getValue();
                } else if ("full-path".equals(reader.getLocalName())) {
                    entryPath = reader.getValue();
                }
            }

            // Each XML entry except the manifest is copied under the prefix: "content.xml" with
            // prefix "Object 1" becomes "/content.xml" in the source and "Object 1/content.xml" in
            // the output.
            if ("text/xml".equals(mediaType) && entryPath != null && !entryPath.endsWith("manifest.xml")) {
                String fullPath = MessageFormatter.format("/{0}", entryPath);
                String destName = MessageFormatter.format("{0}{1}", destPrefix, fullPath);
                ZipPackagePart part = odfPackage.getParts().getPart(fullPath);
                context.getOutputPackage().getParts().add(new ZipPackagePart(destName, part.getStream()));
                context.getEmbeddedFilesList().add(new ManifestEntry(mediaType, destName));
            } else if (mediaType != null && mediaType.startsWith("application/vnd.oasis.opendocument.") && "/".equals(entryPath)) {
                href = MessageFormatter.format("./{0}", destPrefix);
                context.getEmbeddedFilesList().add(new ManifestEntry(mediaType, MessageFormatter.format("{0}/", destPrefix)));
                this.mediaType = mediaType;
            }
        }
    }

    private String getClassId(Shape shape) throws Exception {
        // Returns null when the shape has no OLE format, otherwise the class id string in upper
        // case.
        return shape.getOleFormat() == null ? null : resolveClassId(shape.getOleFormat()).toString().toUpperCase();
    }

    private ClassId resolveClassId(OleFormat format) throws Exception {
        if (format.getEmbeddedObject() == null) {
            return new ClassId(OleFileType.getClsidByProgId(format.getProgId()));
        }

        CompObjEntry info = FieldUtils.readHeader(format.getEmbeddedObject().getStorage());
        ClassId clsid = info == null ? ClassId.EMPTY : info.getClsid();

        // An all-zero class id from the header, or a missing header, falls back to the id
        // registered for the object's prog id.
        if ("00000000-0000-0000-0000-000000000000".equals(clsid.toString())) {
            clsid = new ClassId(OleFileType.getClsidByProgId(format.getProgId()));

            // If that is still all zero, the prog id is taken from the OpenDocument media type
            // recorded by copyOdfEntries.
            if ("00000000-0000-0000-0000-000000000000".equals(clsid.toString())) {
                clsid = new ClassId(OleFileType.getClsidByProgId(OdfValueMapper.openDocProgId(mediaType)));
            }
        }

        return clsid;
    }

    private void writeImage(String frameName, Shape shape) throws Exception {
        ImageData data = shape.getImageData();

        // Valid image bytes are stored as their own part and framed without a class id.
        if (data.hasValidImage()) {
            byte[] rawImage = data.getImageBytes();
            String targetName = MessageFormatter.format("ObjectReplacements/Object {0}", context.getFootnoteCount());
            ZipPackagePart imagePart = new ZipPackagePart(targetName);
            context.getOutputPackage().getParts().add(imagePart);
            imagePart.getStream().write(rawImage, 0, rawImage.length);
            writeFrame(frameName, targetName, null);
            context.enableInList(true);
            return;
        }

        // Without valid bytes, only a linked image yields a frame, pointing at its resolved source
        // path; otherwise nothing is written.
        if (data.isLink()) {
            writeFrame("draw:image", FieldUtils.resolveImagePath(data.getSourceFullName(), context.getDocument().getBaseUri(), true), null);
        }
    }

    private void writeFrame(String frameType, String href, String classId) {
        OdfXmlWriter out = context.getXmlWriter();
        out.writeStartTag(frameType);
        out.writeQuotedAttribute("xlink:href", href);
        out.writeQuotedAttribute("xlink:type", "simple");
        out.writeQuotedAttribute("xlink:show", "embed");
        out.writeQuotedAttribute("xlink:actuate", "onLoad");
        out.writeQuotedAttribute("draw:class-id", classId);
        out.writeRaw("/>", false);
    }

    private OdtWriter context;
    /**
     * Set only by copyOdfEntries and read only by resolveClassId.
     */
    private String mediaType;
    private String href;
    private ZipPackagePart embeddedPart;
}

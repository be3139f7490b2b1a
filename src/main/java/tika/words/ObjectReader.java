/*
 * Reads a draw:object element from the reader's current XML position and later places that object
 * into the document. The constructor reads the attributes to get the object folder from href and
 * walks the child elements, which only raise warnings. It then looks up that folder's content.xml
 * in the archive, keeps a parser for it, or skips the element when the part is absent.
 * insertObject must be called after construction, since it relies on objectPath and contentParser.
 * With no content it imports a plain shape; with the formula media type it converts the MathML
 * content to native math; otherwise it repackages the folder's parts into a new package and embeds
 * it as OLE data on the shape.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class ObjectReader
{
    /**
     * Shared reader whose XML cursor sits on the draw:object element while the constructor runs;
     * it also supplies the archive, the document and the warning callback.
     */
    private OdtReader handler;
    /**
     * Parser over the object's content.xml; it stays null when that part is missing, which makes
     * insertObject fall back to a plain shape import.
     */
    private ElementReader contentParser;
    /**
     * Object folder taken from href, with "ObjectReplacements/" and "./" removed before
     * normalization; it stays null when no href attribute is present.
     */
    private String objectPath;

    ObjectReader(OdtReader handler) throws Exception
    {
        this.handler = handler;

        // Attributes and child elements are read before the content lookup because the lookup path
        // is built from objectPath.
        readObjectAttributes();
        readObjectElements();

        // The part name gets a leading slash, e.g. objectPath "Object 1" gives "/Object
        // 1/content.xml".
        String ooopath = MessageFormatter.format("/{0}/{1}", objectPath, "content.xml");
        PackagePart entry = this.handler.getArchive().getPart(ooopath);
        if (entry == null) {
            // When there is no content, the rest of the element is skipped and contentParser stays
            // null.
            this.handler.getXmlReader().skipElement();
            return;
        }

        contentParser = new ElementReader(entry.getStream());
    }

    final void insertObject(OdtReader reader, CompositeNode parent, Shape shape) throws Exception
    {
        if (contentParser == null) {
            shape.setLayoutOrder(-2);
            ShapeDataReader.importShape(reader, parent, shape);
            return;
        }

        // Unlike the content path, this key has no leading slash but does have a trailing one,
        // e.g. "Object 1/".
        String ooopath = MessageFormatter.format("{0}/", objectPath);
        String mediaType = FieldUtils.findAttributeValue(reader, ooopath);
        // Only the OpenDocument formula media type becomes native math; every other value, null
        // included, is embedded as an OLE object.
        if ("application/vnd.oasis.opendocument.formula".equals(mediaType)) {
            insertFormula(parent);
        } else {
            insertEmbeddedObject(reader, parent, shape, mediaType);
        }
    }

    private void insertEmbeddedObject(OdtReader reader, CompositeNode node, Shape shape, String mediaType) throws Exception
    {
        // The shape is appended only when it is not already a child of node, so it is not added
        // twice; a null node also goes to appendShape.
        if (node == null || !node.getChildNodes().contains(shape)) {
            reader.appendShape(node, shape);
        }

        shape.setLayoutOrder(-2);

        // The rebuilt package is saved into an in-memory buffer, which becomes the OLE payload
        // together with a prog id derived from the same media type.
        PackageParts package_ = buildManifest(reader, mediaType);

        ByteBuffer2 buffer = new ByteBuffer2();
        package_.save(buffer, mediaType, null);

        String progId = ValueParser.toProgId(mediaType);

        shape.getOleFormat().setProgId(progId);
        shape.getOleFormat().setEntry(new OleEmbeddedEntry(OleEmbedder.createEmbeddedOdf(progId, buffer, true)));
    }

    /**
     * Builds a standalone package: a manifest whose root entry carries the object's media type,
     * plus each pending entry from the object folder, renamed relative to that folder.
     */
    private PackageParts buildManifest(OdtReader reader, String mediaType) throws Exception
    {
        PackageParts objPackage = new PackageParts();
        PackagePart part = new PackagePart("/META-INF/manifest.xml");

        XmlWriter2 writer = new XmlWriter2(part, true);

        writer.writeManifest();
        writer.writeEntry("manifest:file-entry", "manifest:media-type", mediaType, "manifest:full-path", "/");

        for (ManifestEntry manifestEntry : reader.getPendingElements()) {
            String name = manifestEntry.getFullPath();

            if (name.endsWith("manifest.xml")) {
                continue;
            }

            String folder = MessageFormatter.format("{0}/", objectPath);
            // E.g. with objectPath "Object 1", the entry "Object 1/content.xml" gives nameInFolder
            // "content.xml" and correctName "/Object 1/content.xml", the archive name used to
            // fetch its stream.
            String nameInFolder = name.replace(folder, "");
            String correctName = MessageFormatter.format("/{0}", name);

            // Entries outside the folder, and directory entries ending in "/", are left out.
            if (!name.startsWith(folder) || nameInFolder.endsWith("/")) {
                continue;
            }

            if (StringUtil.hasText(MessageFormatter.normalizePath(nameInFolder, '/'))) {
                objPackage.getParts().add(new PackagePart(nameInFolder, reader.getArchive().getParts().findPart(correctName).getStream()));
                // Every copied part is listed with media type "text/xml", whatever its content.
                writer.writeEntry("manifest:file-entry", "manifest:media-type", "text/xml", "manifest:full-path", nameInFolder);
            }
        }

        // The manifest part is added last, after its writer has finished the document.
        writer.endDocument();
        objPackage.getParts().add(part);
        return objPackage;
    }

    private void insertFormula(CompositeNode previousSibling) throws Exception
    {
        if (contentParser == null) {
            return;
        }

        // The parsed MathML goes inside a new math group node, and the resulting OfficeMath is
        // appended as the last child of previousSibling.
        OfficeMath math = new OfficeMath(handler.getDocument(), new MathGroupNode());
        math.appendChild(MathMlConverter.parse(contentParser, handler.getDocument(), handler.getWarningCallback()));

        previousSibling.appendChild(math);
    }

    private void readObjectAttributes()
    {
        ElementReader parser = handler.getXmlReader();

        // Index 0 is "href"; the other five known names only warn, and any other attribute is
        // reported as unexpected.
        while (parser.nextAttribute()) {
            switch (attributeNames.indexOf(parser.getLocalName())) {
                case 0:
                    objectPath = MessageFormatter.normalizePath(parser.getValue().replace("ObjectReplacements/", "").replace("./", ""), '/');
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    handler.warnUnsupportedNode(256, false, "draw:object");
                    break;
                default:
                    handler.warnUnexpectedTag("draw:object", parser.getLocalName());
                    break;
            }
        }
    }

    private void readObjectElements()
    {
        ElementReader parser = handler.getXmlReader();

        // Math and document children only raise a warning; all other children are skipped.
        while (parser.hasElement("object")) {
            if ("math".equals(parser.getLocalName()) || "document".equals(parser.getLocalName())) {
                handler.warnUnsupportedNode(1, true, "draw:object");
                continue;
            }

            parser.skipUnknownElement();
        }
    }

    /**
     * Positions in this table are the case numbers used by readObjectAttributes.
     */
    private static final KeywordTable attributeNames = new KeywordTable(
            "href",
            "notify-on-update-of-ranges",
            "actuate",
            "show",
            "type",
            "id");
}

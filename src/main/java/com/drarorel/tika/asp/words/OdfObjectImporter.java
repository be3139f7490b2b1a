/*
 * Imports a draw:object element from an ODF package into the document model. The constructor must
 * run while the shared XML reader sits on the element: it reads the attributes to find the
 * object's folder, walks the children, and opens the folder's content.xml part when the package
 * has one. insertObject then picks one of three paths from that state. With no content part, the
 * shape is read as an image object. A formula media type turns the MathML content into an
 * OfficeMath node, and any other media type is repackaged as a standalone document and attached to
 * the shape as an embedded OLE object.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OdfObjectImporter
{
    private OdfReaderContext context;
    /**
     * Reader over the object's content.xml; it stays null when the package has no such part, which
     * sends insertObject to the image path.
     */
    private ReaderCursor contentReader;
    /**
     * Folder of the object inside the package, taken from the href attribute; it locates
     * content.xml and selects which package entries belong to the object.
     */
    private String objectFolder;
    
    OdfObjectImporter(final OdfReaderContext context) throws Exception {
        this.context = context;
        // Attributes are read first because the folder name they yield is needed to build the
        // content.xml path below.
        this.readAttributes();
        this.readChildren();
        // For a folder Object 1 the part looked up is /Object 1/content.xml.
        final ZipPackagePart part = this.context.getPackageReader().getPart(MessageFormatter.format("/{0}/{1}", this.objectFolder, "content.xml"));
        if (part == null) {
            this.context.getXmlReader().moveToElement();
            return;
        }
        this.contentReader = new ReaderCursor(part.getStream());
    }
    
    final void insertObject(final OdfReaderContext context, final CompositeNode compositeNode, Shape shape) throws Exception {
        if (this.contentReader == null) {
            shape.setShapeIndex(-2);
            OdfImageObjectReader.readShape(context, compositeNode, shape);
            return;
        }
        // The media type comes from the entry for the folder itself, written with a trailing
        // slash, e.g. Object 1/.
        final String entryValue = FieldUtils.findEntryValue(context, MessageFormatter.format("{0}/", this.objectFolder));
        if ("application/vnd.oasis.opendocument.formula".equals(entryValue)) {
            // Formulas become OfficeMath nodes; on this path the shape is neither appended nor
            // used.
            this.insertFormula(compositeNode);
        }
        else {
            this.insertEmbeddedObject(context, compositeNode, shape, entryValue);
        }
    }
    
    private void insertEmbeddedObject(OdfReaderContext context, final CompositeNode compositeNode, final Shape shape, final String fileContentType) throws Exception {
        // The shape is appended only when it is not already a child, so a shape already in place
        // is not added twice; a null parent also goes to appendShape.
        if (compositeNode == null || !compositeNode.getChildNodes().contains(shape)) {
            context.appendShape(compositeNode, shape);
        }
        shape.setShapeIndex(-2);
        final ZipPackage buildManifestPackage = this.buildManifestPackage(context, fileContentType);
        final ByteBuffer2 byteBuffer2 = new ByteBuffer2();
        // The rebuilt package is serialized into the buffer, which becomes the payload of the
        // embedded ODF OLE object; the prog id is derived from the same media type.
        buildManifestPackage.save(byteBuffer2, fileContentType, null);
        final String progId = OdfValueMapper.openDocProgId(fileContentType);
        shape.getOleFormat().setProgId(progId);
        shape.getOleFormat().setShapeObject(new OleObjectExtractor(OleEmbedding.createEmbeddedOdf(progId, byteBuffer2, true)));
    }
    
    // Repackages the embedded object's parts as a standalone document with its own manifest.
    private ZipPackage buildManifestPackage(final OdfReaderContext context, final String mediaType) throws Exception {
        final ZipPackage zipPackage = new ZipPackage();
        final ZipPackagePart packagePart2 = new ZipPackagePart("/META-INF/manifest.xml");
        final OdfXmlWriter xmlWriter2 = new OdfXmlWriter(packagePart2, true);
        xmlWriter2.writeManifest();
        // The root entry gives the package as a whole the object's media type; each copied part
        // later gets its own entry typed text/xml.
        xmlWriter2.writeElementWithAttrs("manifest:file-entry", "manifest:media-type", mediaType, "manifest:full-path", "/");
        for (final ManifestEntry entry : context.getFrameList()) {
            final String fullPath = entry.getFullPath();
            // Existing manifests are skipped because the new package gets the one written here.
            if (fullPath.endsWith("manifest.xml")) {
                continue;
            }
            // Path relative to the object folder, e.g. Object 1/content.xml becomes content.xml.
            final String replace = fullPath.replace(MessageFormatter.format("{0}/", this.objectFolder), "");
            final String format = MessageFormatter.format("/{0}", fullPath);
            // Only parts directly in the object folder are copied; folder entries and parts of its
            // subfolders still hold a '/' and are skipped.
            if (!fullPath.startsWith(MessageFormatter.format("{0}/", this.objectFolder)) || replace.indexOf('/') >= 0) {
                // The trailing slash in the prefix keeps a sibling folder such as Object 10 from
                // matching Object 1.
                continue;
            }
            // The part is read from the source package by its absolute name and stored in the new
            // package under the relative one.
            zipPackage.getParts().add(new ZipPackagePart(replace, context.getPackageReader().getParts().getPart(format).getStream()));
            xmlWriter2.writeElementWithAttrs("manifest:file-entry", "manifest:media-type", "text/xml", "manifest:full-path", replace);
        }
        // The manifest is closed only after the loop has listed every copied part, and its part is
        // added to the package last.
        xmlWriter2.endDocument();
        zipPackage.getParts().add(packagePart2);
        return zipPackage;
    }
    
    private void insertFormula(final CompositeNode compositeNode) throws Exception {
        // Nothing is appended when no content part was found.
        if (this.contentReader == null) {
            return;
        }
        final OfficeMath officeMath = new OfficeMath(this.context.getDocument(), new MathPropsRoot());
        // The whole MathML stream is converted and placed under a fresh OfficeMath with default
        // math properties; conversion warnings go to the context's callback.
        officeMath.appendChild(MathMlConverter.convertReader(this.contentReader, this.context.getDocument(), this.context.getWarningCallback()));
        compositeNode.appendChild(officeMath);
    }
    
    private void readAttributes() {
        final ReaderCursor r = this.context.getXmlReader();
        while (r.moveToNextAttribute()) {
            switch (NAMES.indexOf(r.getLocalName())) {
                case 0: {
                    // href values such as ./Object 1 or ./ObjectReplacements/Object 1 both reduce
                    // to Object 1 before the cut at '/' is applied.
                    this.objectFolder = MessageFormatter.firstSegment(r.getValue().replace("ObjectReplacements/", "").replace("./", ""), '/');
                    continue;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: {
                    // Known but unsupported attributes raise a not-supported warning and are
                    // otherwise ignored.
                    this.context.warnImportCurrentTag(256, false, "draw:object");
                    continue;
                }
                default: {
                    this.context.warnUnexpectedTag("draw:object", r.getLocalName());
                    continue;
                }
            }
        }
    }
    
    private void readChildren() {
        final ReaderCursor r = this.context.getXmlReader();
        while (r.moveToNextChild("object")) {
            // Inline math or document children are not imported; they only trigger a warning, and
            // every other child is skipped.
            if (!"math".equals(r.getLocalName())) {
                if (!"document".equals(r.getLocalName())) {
                    r.skipElement();
                    continue;
                }
            }
            this.context.warnImportCurrentTag(1, true, "draw:object");
        }
    }
    
    private static final KeywordTable NAMES;
    
    static {
        // Keyword order fixes the case labels in readAttributes: index 0 is href, and 1 to 5 are
        // the unsupported attributes.
        NAMES = new KeywordTable("href", "notify-on-update-of-ranges", "actuate", "show", "type", "id");
    }
}

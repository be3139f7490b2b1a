/*
 * Reads a WordprocessingML 2003 XML stream into the document model. unlock visits each child of
 * wordDocument, sends known sections to their readers through TAG_INDEX and skips unknown ones.
 * After the loop it runs fix-up passes for shapes, links, styles, page numbers and lists. binData
 * parts are decoded into binaryParts; from them, docOleData and docSuppData rebuild OLE storages,
 * the OLE data type and VBA module names. SmartTagType entries fill the properties map that
 * isInBody checks, and the footnote and comment lookups throw IllegalStateException.
 */
package tika.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.KeywordTable;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.PathUtils;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;

/**
 * Implements a DocumentBuilder that renders a loaded WordprocessingML 2003 document into the in
 * memory object model.
 */
final class WordXmlReader extends BaseDocumentBuilder implements EncryptedSource {
    /**
     * Creates a new DocumentBuilder that renders a loaded WordprocessingML document into the in
     * memory object model.
     */
    WordXmlReader(OutputSink stream, Document doc, LoadOptions loadOptions, boolean isOpenFile,
            StylesReader2 fieldHandlerRef, ListsReader sectionChildHandler, HeaderFooterReader errorOutputStreamRef)
            throws Exception {
        super(doc, loadOptions, 13, null, WordReaders.getRunHandler(), errorOutputStreamRef);

        // topLevel is the value that isInFrame reports.
        this.topLevel = isOpenFile;
        this.fieldHandlerRef = fieldHandlerRef;
        this.sectionHandlerRef = sectionChildHandler;

        this.xmlReader = new WordmlNamespaceElement(stream, loadOptions.getWarningCallback(), 13);
    }

    @Override
    public final void unlock() throws Exception {
        // A missing space attribute reads as empty and turns keep-layout off; only "preserve"
        // turns it on.
        String xmlspace = xmlReader.getAttribute("space", "");
        setKeepLayout("preserve".equals(xmlspace));

        // Each pass handles one direct child of wordDocument. Positions 0 to 13 of TAG_INDEX pick
        // its reader, and any other element is skipped so reading continues at the next sibling.
        while (xmlReader.moveToNextChild("wordDocument")) {
            switch (TAG_INDEX.indexOf(xmlReader.getLocalName())) {
                case 0:
                    readPropertyPair();
                    break;
                case 1:
                    PropertyHandler.readDocumentProperties(this);
                    break;
                case 2:
                    PropertyHandler.readCustomProperties(this);
                    break;
                case 3:
                    FontTableReader2.readFonts(this);
                    break;
                // The frameset properties get type 2 and are attached to the document before
                // FramesetReader fills them.
                case 4: {
                    DocumentProperties2 frameset = new DocumentProperties2();
                    frameset.setType(2);
                    ((Document) getDocument()).setFrameset(frameset);
                    FramesetReader.readFrameset(this, frameset, false);
                    break;
                }
                case 5:
                    sectionHandlerRef.read(this);
                    break;
                case 6:
                    fieldHandlerRef.read(this);
                    ListsReader.applyDeferredListNames(this);
                    break;
                case 7:
                    DivParser.parseDivs(this);
                    break;
                case 8:
                    readOleData();
                    break;
                case 9:
                    readEditData();
                    break;
                case 10:
                    // Links found in shapeDefaults are collected in pendingLinks and resolved only
                    // after the loop ends.
                    ShapeLayoutParser.parseShapeLayout(this.xmlReader, pendingLinks);
                    break;
                case 11:
                    VmlShapeListReader.readPict(this);
                    break;
                case 12:
                    FieldReader.read(this);
                    break;
                case 13:
                    BodyReader3.readDocument(this);
                    break;
                default:
                    xmlReader.skipElement();
            }
        }

        // These passes run once, after every top-level section has been read.
        sortShapeZOrder();
        linkShapeIds();
        resolvePendingLinks();
        // Default style changes are skipped when the load options report a level as set.
        if (!getLoadOptions().isLevelSet()) {
            applyDefaultStyles();
        }
        applyPageNumbers();
        ensureListDefinitions();

        getDocument().getLists().linkStyles();
        getDocument().getLists().fixUp();

        applyRecordedStyles();
    }

    @Override
    public final boolean isEncrypted() {
        return false;
    }

    @Override
    public final OutputSink openStream() {
        return null;
    }

    @Override
    final boolean isInFootnote() {
        return !isInBody() && !xmlReader.hasContent();
    }

    /**
     * Runs only when style 0 is not present yet; it then gets the style with getStyle(0, true) and
     * removes run properties 190 and 350 from it.
     */
    private void applyDefaultStyles() {
        if (getDocument().getStyles().containsStyle(0)) {
            return;
        }

        Style defStyle = getDocument().getStyles().getStyle(0, true);
        defStyle.getRunPr().remove(190);
        defStyle.getRunPr().remove(350);
    }

    /**
     * Joins the namespaceuri and name attributes with no separator and stores the result as both
     * key and value. For example, "urn:a" and "b" give "urn:ab", which isInBody matches when the
     * current element has namespace "urn:a" and local name "b".
     */
    private void readPropertyPair() {
        String ns = "";
        String name = "";
        while (xmlReader.moveToNextAttribute()) {
            switch (TAG_INDEX.indexOf(xmlReader.getLocalName())) {
                case 14:
                    ns = xmlReader.getValue();
                    break;
                case 15:
                    name = xmlReader.getValue();
                    break;
                default:
                    break;
            }
        }

        String qualifiedName = ns + name;
        properties.put(qualifiedName, qualifiedName);
    }

    /**
     * The block's binData children are stored first, then the oledata.mso part is parsed as a
     * storage. Each of its entries is read as a nested storage and kept in oleObjects under the
     * entry's key; a missing or empty part adds nothing.
     */
    private void readOleData() throws Exception {
        readPropertyBlock();
        byte[] oleData = getOleBytes("oledata.mso");
        if (oleData != null && oleData.length > 0) {
            ByteBuffer2 dataReader = new ByteBuffer2(oleData);
            OleNativeWriter streamReader = new OleNativeWriter(dataReader);
            Iterator i = streamReader.read().iterator();
            while (i.hasNext()) {
                Map.Entry pair = (Map.Entry) i.next();
                ByteBuffer2 oleStream = (ByteBuffer2) pair.getValue();

                ContentSource oleModel = readOleEntry(oleStream);

                ((HashMap) oleObjects).put(pair.getKey(), oleModel);
            }
        }
    }

    /**
     * Skips the first 4 bytes of the entry stream, then parses the bytes returned by
     * CollectionUtil.readBytes as a storage of their own.
     */
    private static ContentSource readOleEntry(OutputSink stream) throws Exception {
        stream.skip(4L);
        byte[] buf = CollectionUtil.readBytes(stream, 0, 1);

        ByteBuffer2 dataReader = new ByteBuffer2(buf);
        OleNativeWriter streamReader = new OleNativeWriter(dataReader);
        return streamReader.read();
    }

    /**
     * Parses the editdata.mso part, which is used only if longer than 10 bytes. It skips the first
     * 10 bytes, then reads tagged records while at least 4 bytes remain. Two tags are followed by
     * two ints that are skipped, one rebuilds an OLE storage and one carries VBA project data; any
     * other tag consumes only its own four bytes.
     */
    private void readEditData() throws Exception {
        Document doc = (Document) this.getDocument();
        readPropertyBlock();
        byte[] editData = getOleBytes("editdata.mso");
        if (editData != null && editData.length > 10) {
            ByteBuffer2 dataReader = new ByteBuffer2(editData);
            StreamReader streamReader = new StreamReader(dataReader);

            streamReader.readBytes(10);

            // Each record starts with a four-byte tag.
            while (CollectionUtil.hasBytes(streamReader, 4)) {
                int tag = streamReader.readInt();
                switch (tag) {
                    case -268369920: {
                        streamReader.readInt();
                        streamReader.readInt();
                        break;
                    }
                    case -267976704: {
                        int len = streamReader.readInt();

                        streamReader.readBytes(8);

                        int nameLen = streamReader.readInt();

                        int dataType = streamReader.readInt();
                        // The data type is set on the document before the length check, so it is
                        // kept even if the record then stops the parse.
                        doc.setOleDataType(dataType);

                        // A negative name length, or one longer than the bytes left, ends parsing
                        // of the whole part, not just this record.
                        if (nameLen < 0 || !CollectionUtil.hasBytes(streamReader, nameLen)) {
                            return;
                        }

                        // The fields after len take 8 + 4 + 4 bytes, then the name, then the
                        // 4-byte flags, so subtracting nameLen + 20 leaves the size of the encoded
                        // data. For example, len 120 with nameLen 10 leaves 90 bytes.
                        len -= nameLen + 20;

                        byte[] name = null;
                        if (nameLen > 0) {
                            name = streamReader.readBytes(nameLen);
                        }

                        int encodeFlags = streamReader.readInt();
                        // With no data left, no storage is added but the next record is still
                        // read; a zero-length name is added as null.
                        if (len > 0) {
                            if (!CollectionUtil.hasBytes(streamReader, len)) {
                                return;
                            }
                            byte[] encodedData = streamReader.readBytes(len);
                            byte[] streamData = CollectionUtil.decode(encodedData, encodeFlags, 1);

                            ByteBuffer2 oleDataReader = new ByteBuffer2(streamData);
                            OleNativeWriter oleStreamReader = new OleNativeWriter(oleDataReader);

                            ContentSource oleModel = oleStreamReader.read();
                            doc.addOleStorage(oleModel, name);
                        }

                        break;
                    }
                    case -267714560: {
                        streamReader.readInt();
                        streamReader.readInt();
                        break;
                    }
                    case -267583488: {
                        // A negative length, or one longer than the remaining bytes, stops the
                        // parse; otherwise exactly that many bytes go to readVbaProject.
                        int length = streamReader.readInt();
                        if (length < 0 || !CollectionUtil.hasBytes(streamReader, length)) {
                            return;
                        }
                        byte[] projectData = streamReader.readBytes(length);
                        readVbaProject(projectData);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skips the first 16 bytes and gives MacroDataReader the rest, which it reads into the
     * document; module names are added to the VBA project only if at least one was found.
     */
    private void readVbaProject(byte[] data) throws Exception {
        ByteBuffer2 dataReader = new ByteBuffer2(data);
        dataReader.skip(16L);
        MacroDataReader macroReader = new MacroDataReader();
        int byteCount = (int) (dataReader.getLength() - dataReader.getPosition());

        macroReader.read(new StreamReader(dataReader), byteCount, (Document) this.getDocument());

        if (macroReader.getVbaNames().size() > 0) {
            ((Document) this.getDocument()).getVbaProject().addModuleNames(macroReader.getVbaNames());
        }
    }

    /**
     * Moves back onto the element itself, then reads each child: binData children are stored into
     * binaryParts by buildDocument and the rest are skipped, so the named parts exist before the
     * callers look them up.
     */
    private void readPropertyBlock() throws Exception {
        xmlReader.moveToElement();
        String elementName = xmlReader.getLocalName();
        while (xmlReader.moveToNextChild(elementName)) {
            switch (TAG_INDEX.indexOf(xmlReader.getLocalName())) {
                case 16:
                    buildDocument();
                    break;
                default:
                    xmlReader.skipElement();
            }
        }
    }

    @Override
    public final ElementReader2 getNodeWriter() {
        return xmlReader;
    }

    @Override
    public final NumberedEntry getOleDocument(String name) {
        ContentSource model = CollectionUtil.getValue(oleObjects, name);
        if (model != null) {
            return new OleEmbeddedEntry(model);
        }

        return null;
    }

    @Override
    public final byte[] getOleBytes(String name) {
        byte[] data = CollectionUtil.getValue(binaryParts, name);
        return data;
    }

    @Override
    public final String resolvePath(String path) {
        return path;
    }

    @Override
    public final boolean isExternalLink(String linkTarget) {
        return !linkTarget.startsWith("wordml://");
    }

    /**
     * Does nothing when the name attribute is missing or empty. Otherwise it decodes the base64
     * content; names ending .emz or .wmz, in any case, go through gunzipIfNeeded and .pcz through
     * stripHeader. The result passes through internBytes and is put into binaryParts under the
     * original name, replacing any earlier part with that name.
     */
    @Override
    public final void buildDocument() throws Exception {
        String name = xmlReader.getAttribute("name", "");
        if (!StringUtil.hasChars(name)) {
            return;
        }

        byte[] base64Data = StringUtil.fromBase64(xmlReader.readContentAsString());
        byte[] data = base64Data;

        String ext = PathUtils.getExtension(name);

        switch (TAG_INDEX.indexOf(ext.toLowerCase())) {
            case 17:
            case 18:
                data = WordArtFormat.gunzipIfNeeded(base64Data);
                break;
            case 19:
                data = WordArtFormat.stripHeader(base64Data);
                break;
        }

        binaryParts.put(name, internBytes(data));

    }

    /**
     * Each txbxContent child is visited into the shape and other children are skipped; the method
     * always returns false.
     */
    @Override
    public final boolean readTextbox(ShapeBase shape) throws Exception {
        while (xmlReader.moveToNextChild("textbox")) {
            switch (TAG_INDEX.indexOf(xmlReader.getLocalName())) {
                case 20:
                    visitWithNode(shape);
                    break;
                default:
                    xmlReader.skipElement();
            }
        }

        return false;
    }

    /**
     * True when the current element's namespace URI followed by its local name matches a key
     * stored by readPropertyPair.
     */
    @Override
    final boolean isInBody() {
        return properties.containsKey(xmlReader.getNamespaceURI() + xmlReader.getLocalName());
    }

    @Override
    final Footnote getFootnote(int type, int id) {
        throw new IllegalStateException("Not supposed to call this.");
    }

    @Override
    final void addComment(Comment comment) {
        throw new IllegalStateException("Not supposed to call this.");
    }

    @Override
    final Comment getComment(int index) {
        throw new IllegalStateException("Not supposed to call this.");
    }

    @Override
    final boolean isInComment() {
        return false;
    }

    @Override
    final boolean isInFrame() {
        return topLevel;
    }

    final Map<ListDefinition, String> getCharacterStyles() {
        return styleNames;
    }

    final Map<ListLevel, String> getListLevelNames() {
        return listLevelNames;
    }

    /**
     * binData parts by name, filled by buildDocument and read by getOleBytes.
     */
    private HashMap<String, byte[]> binaryParts = new HashMap<String, byte[]>();
    private HashMap<String, ContentSource> oleObjects = new HashMap<String, ContentSource>();
    private HashMap<ListDefinition, String> styleNames = new HashMap<ListDefinition, String>();
    private HashMap<ListLevel, String> listLevelNames = new HashMap<ListLevel, String>();
    private HashMap<String, String> properties = new HashMap<String, String>();
    private ElementReader2 xmlReader;
    private boolean topLevel;
    private StylesReader2 fieldHandlerRef;
    private ListsReader sectionHandlerRef;

    private static final KeywordTable TAG_INDEX =
            new KeywordTable(
                    "SmartTagType",
                    "DocumentProperties",
                    "CustomDocumentProperties",
                    "fonts",
                    "frameset",
                    "lists",
                    "styles",
                    "divs",
                    "docOleData",
                    "docSuppData",
                    "shapeDefaults",
                    "bgPict",
                    "docPr",
                    "body",
                    "namespaceuri",
                    "name",
                    "binData",
                    ".emz",
                    ".wmz",
                    ".pcz",
                    "txbxContent");
}

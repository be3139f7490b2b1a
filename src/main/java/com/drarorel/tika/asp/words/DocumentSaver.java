/*
 * Writes a Word document as an OOXML package, either zipped or as one flat XML file, depending on
 * the save format. save runs in a fixed order: it rejects macros in macro-free formats and picks
 * the package writer. It then exports the main document and task panes, followed by the app, core,
 * package and custom parts. Finally it finishes the package and writes it out, encrypted when the
 * OOXML options carry a password. The other writers receive this saver, and through it they reach
 * the shared package writer, the request, per-key counters and a store of names keyed by byte
 * content.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.FlatPackageWriter;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.TempFileStorage;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PackageWriter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.ShapeRegistry;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.ZipPackageFinisher;
import com.drarorel.tika.asp.words.internal.ZipPackageWriter;

final class DocumentSaver implements SaveOptionsWriter
{
    @Override
    public final SaveOutputParameters save(final DocumentShapeState request) throws Exception {
        // The request is stored first because checkMacros, getContentType and every option getter
        // read it through this field.
        this.request = request;
        this.checkMacros();
        switch (request.saveOptions.getSaveFormat()) {
            case SaveFormat.DOCX:
            case SaveFormat.DOCM:
            case SaveFormat.DOTX:
            case SaveFormat.DOTM: {
                // Only the four zipped formats cast here, so their save options must be
                // OoxmlSaveOptions. The compression level is turned into a deflate level by
                // toDeflateLevel.
                final int compressionLevel = ((OoxmlSaveOptions)request.saveOptions).getCompressionLevel();
                this.packageWriter = new ZipPackageWriter(new PartNameComparator(), toDeflateLevel(compressionLevel));
                break;
            }
            case SaveFormat.FLAT_OPC:
            case SaveFormat.FLAT_OPC_MACRO_ENABLED:
            case SaveFormat.FLAT_OPC_TEMPLATE:
            case SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED: {
                this.packageWriter = new FlatPackageWriter();
                break;
            }
            default: {
                final Object[] args = new Object[1];
                args[0] = request.saveOptions.getSaveFormat();
                throw new IllegalStateException(MessageFormatter.format("Unexpected SaveFormat value {0}.", args));
            }
        }
        // Temporary files made during export live under the configured temp folder and are removed
        // by cleanup at the end of save.
        this.tempStorage = new TempFileStorage(request.saveOptions.getTempFolder());
        // createContentWriter has already exported the main document when its writer is handed on,
        // so the task panes are written from an exported document.
        OoxmlPartWriter.writeTaskPanes(this.createContentWriter());
        SfntReader.writeAppProperties(this);
        this.writeCoreProperties();
        PackagePartWriter.write(this);
        this.writeCustomParts(DocumentSaver.rootPath);
        // Every package is finished here. The zip writer gets an extra finishing pass only for
        // format codes 20 to 23, and it is cast to ZipPackageWriter for that pass.
        NodeUtils.finishPackage(this.packageWriter, this.getOoxmlOptions().getPrettyFormat());
        if (isOoxmlFormat(request.saveOptions.getSaveFormat())) {
            ZipPackageFinisher.finish((ZipPackageWriter)this.packageWriter, this.getOoxmlOptions().getPrettyFormat());
        }
        final OoxmlSaveOptions ooxmlSaveOptions;
        // A non-empty password on OoxmlSaveOptions switches to encryption. The whole package is
        // first saved into a memory buffer, and only the encrypted stream reaches the output
        // context.
        if ((ooxmlSaveOptions = NodeUtils.tryCast(request.saveOptions, OoxmlSaveOptions.class)) != null && StringUtil2.isNotEmpty(ooxmlSaveOptions.getPassword())) {
            final ByteBuffer2 buffer = new ByteBuffer2();
            this.packageWriter.save(buffer);
            final PackageKeyStream encrypted = DataSpaceEncryption.encrypt(buffer, ooxmlSaveOptions.getPassword());
            encrypted.save(request.context);
        }
        else {
            this.packageWriter.save(request.context);
        }
        this.tempStorage.cleanup();
        // The returned MIME type depends only on the save format, as mapped by getContentType.
        return new SaveOutputParameters(this.getContentType());
    }
    
    /**
     * Maps the options' compression level onto a deflate level: 0 gives 5, 1 gives 9, 2 gives 3
     * and 3 gives 1. Any other level throws IllegalArgumentException before any part is written.
     */
    private static int toDeflateLevel(final int n) {
        switch (n) {
            case 0: {
                return 5;
            }
            case 1: {
                return 9;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 1;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * True for format codes 20 through 23, which save uses to decide on the zip finishing pass.
     */
    private static boolean isOoxmlFormat(final int n) {
        return n == 20 || n == 21 || n == 22 || n == 23;
    }
    
    /**
     * Acts only on documents with macros. The four macro-free formats throw the explanatory
     * message, the four macro-enabled ones pass, and any other format throws.
     */
    private void checkMacros() {
        if (!this.request.document.hasMacros()) {
            return;
        }
        switch (this.request.saveOptions.getSaveFormat()) {
            case SaveFormat.DOCX:
            case SaveFormat.DOTX:
            case SaveFormat.FLAT_OPC:
            case SaveFormat.FLAT_OPC_TEMPLATE: {
                throw new IllegalStateException("This document contains macros (VBA project) and you are attempting to save it in a Macro-Free format. Such document will be invalid if created. You need to either save it in a Macro-Enabled format (.DOCM or .DOTM) or remove macros before saving using the Document.RemoveMacros method.");
            }
            case SaveFormat.DOCM:
            case SaveFormat.DOTM:
            case SaveFormat.FLAT_OPC_MACRO_ENABLED:
            case SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED: {
                return;
            }
            default: {
                throw new IllegalStateException("Unexpected save format.");
            }
        }
    }
    
    /**
     * Each flat format shares the MIME type of its zipped counterpart; for example, FLAT_OPC and
     * DOCX both give the wordprocessingml document type.
     */
    private String getContentType() {
        switch (this.request.saveOptions.getSaveFormat()) {
            case SaveFormat.DOCX:
            case SaveFormat.FLAT_OPC: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }
            case SaveFormat.DOCM:
            case SaveFormat.FLAT_OPC_MACRO_ENABLED: {
                return "application/vnd.ms-word.document.macroEnabled.12";
            }
            case SaveFormat.DOTX:
            case SaveFormat.FLAT_OPC_TEMPLATE: {
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
            }
            case SaveFormat.DOTM:
            case SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED: {
                return "application/vnd.ms-word.template.macroEnabled.12";
            }
            default: {
                throw new IllegalStateException("Unexpected save format.");
            }
        }
    }
    
    /**
     * Shape lists are sorted on the request before MainDocumentWriter exports, so the export sees
     * them in order. The returned writer already holds the exported document.
     */
    private MainDocumentWriter createContentWriter() throws Exception {
        this.request.sortShapeLists();
        final MainDocumentWriter mainDocumentWriter = new MainDocumentWriter(this, this.tempStorage);
        mainDocumentWriter.exportDocument();
        return mainDocumentWriter;
    }
    
    private void writeCoreProperties() throws Exception {
        // Core properties go into a part at the package root. Its relationship type comes from the
        // namespace set, which depends on strict compliance.
        final XmlWriter part = this.createPart("/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml", this.getPackageOptions().getCoreRelationshipType());
        final BuiltInDocumentProperties builtInDocumentProperties = this.request.document.getBuiltInDocumentProperties();
        // The revision number is passed as text, while Language and DocumentVersion are fetched by
        // name and converted with toString.
        com.drarorel.tika.asp.words.NodeUtils.writeCoreProperties(part, builtInDocumentProperties.getTitle(), builtInDocumentProperties.getSubject(), builtInDocumentProperties.getAuthor(), builtInDocumentProperties.getKeywords(), builtInDocumentProperties.getComments(), builtInDocumentProperties.getLastSavedBy(), Integer.toString(builtInDocumentProperties.getRevisionNumber()), builtInDocumentProperties.getLastPrintedValue(), builtInDocumentProperties.getCreateTimeValue(), builtInDocumentProperties.getLastSavedTimeValue(), builtInDocumentProperties.getCategory(), builtInDocumentProperties.getContentStatus(), builtInDocumentProperties.get("Language").getValue().toString(), builtInDocumentProperties.get("DocumentVersion").getValue().toString());
    }
    
    // Writes the custom parts whose source is the given part, then their children recursively.
    private void writeCustomParts(final String parentName) throws Exception {
        for (final CustomPart customPart : this.request.document.getPackageCustomParts()) {
            // Only parts whose source is parentName are written at this level; the recursive call
            // below picks up their children.
            if (MessageFormatter.areEqual(customPart.getSourceName(), parentName)) {
                // On a name clash, a "1" is inserted before the last dot, so "/customXml/item.xml"
                // becomes "/customXml/item1.xml". setName changes the document's own custom part,
                // so the new name stays after saving.
                if (this.packageWriter.getPartNames().contains(customPart.getName())) {
                    final int lastIndexOf = customPart.getName().lastIndexOf(".");
                    customPart.setName(MessageFormatter.insert(customPart.getName(), lastIndexOf, "1"));
                }
                // External parts get only a relationship from the package root, whatever their
                // source, and no part data is written for them.
                if (customPart.isExternal()) {
                    this.packageWriter.getRootRelationships().addRelationship(customPart.getRelationshipType(), customPart.getName(), true);
                }
                else {
                    final String sourceName = customPart.getSourceName();
                    final PartHandle part;
                    // A source of "/" means the package root, which has no PartHandle, so null is
                    // passed on.
                    if (MessageFormatter.areEqual(sourceName, rootPath)) {
                        part = null;
                    }
                    else {
                        part = this.packageWriter.getPart(sourceName);
                    }
                    // The relationship from the source part is added before the new part is
                    // created; linkCustomPart skips this step for the root.
                    linkCustomPart(part, customPart);
                    final PartHandle newPart;
                    (newPart = this.packageWriter.addPart(part, customPart.getName(), customPart.getContentType(), customPart.getRelationshipType())).setStream(new ByteBuffer2(customPart.getData()));
                    // Recurses with the name under which the part was actually added, so parts
                    // that name it as their source are written after it.
                    this.writeCustomParts(newPart.getName());
                }
            }
        }
    }
    
    /**
     * Adds a relationship on the source part, passing the custom part's getPartPath value, its
     * relationship type, and its target path made relative to the source part's name.
     */
    private static void linkCustomPart(final PartHandle partHandle, final CustomPart customPart) {
        if (partHandle == null || customPart.isExternal()) {
            return;
        }
        partHandle.getRelationships().addRelationshipWithId(customPart.getPartPath(), customPart.getRelationshipType(), PackageWriter.getRelativePath(partHandle.getName(), customPart.getName()), customPart.isExternal());
    }
    
    /**
     * Created on first use and then cached. The strict flag is fixed by the compliance at that
     * moment, so later option changes do not affect it.
     */
    final OoxmlNamespaces getPackageOptions() {
        if (this.packageOptions == null) {
            this.packageOptions = new OoxmlNamespaces(this.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
        }
        return this.packageOptions;
    }
    
    /**
     * Built the same way as getPackageOptions but held in its own field, so the two getters return
     * separate instances.
     */
    final OoxmlNamespaces getStrictOptions() {
        if (this.strictOptions == null) {
            this.strictOptions = new OoxmlNamespaces(this.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
        }
        return this.strictOptions;
    }
    
    /**
     * Every part made here hangs off the package root (null parent). It is written with this
     * save's pretty-format, compliance and warning callback settings.
     */
    final XmlWriter createPart(final String name, final String contentType, final String relationshipType) throws Exception {
        final PartHandle part = this.packageWriter.addPart(null, name, contentType, relationshipType);
        return new XmlWriter(part, this.getOoxmlOptions().getPrettyFormat(), this.getCompliance(), 0, this.getWarningCallback());
    }
    
    final PackageWriter getPackageWriter() {
        return this.packageWriter;
    }
    
    final Document getDocument() {
        return this.request.document;
    }
    
    final DocumentShapeState getRequest() {
        return this.request;
    }
    
    final void setRequest(final DocumentShapeState request) {
        this.request = request;
    }
    
    /**
     * Per-key counter that starts at 1: the first call for a key returns 1, the next returns 2,
     * and so on. A key not yet in counters counts as 0.
     */
    final int nextCount(final String key) {
        int value;
        if (IdMap.isMissing(value = this.counters.get(key))) {
            value = 0;
        }
        ++value;
        this.counters.set(key, value);
        return value;
    }
    
    /**
     * Looks up the name stored for bytes with the same content key from NodeUtils.toKey. Used with
     * storeBytes, it lets identical data share one name.
     */
    final String hashBytes(final byte[] bytes) {
        return this.hashStore.get(NodeUtils.toKey(bytes));
    }
    
    /**
     * Records name under the content key of value, for later lookups through hashBytes.
     */
    final void storeBytes(final byte[] value, final String name) {
        this.hashStore.put(NodeUtils.toKey(value), name);
    }
    
    final IWarningCallback getWarningCallback() {
        return this.request.document.getWarningCallback();
    }
    
    /**
     * Save options reaching this getter must be OoxmlSaveOptions, or the cast throws
     * ClassCastException.
     */
    private OoxmlSaveOptions getOoxmlOptions() {
        return (OoxmlSaveOptions)this.request.saveOptions;
    }
    
    /**
     * Compliance is worked out afresh on each call, from the document's compliance info together
     * with the OOXML options.
     */
    private int getCompliance() {
        return DocumentCompliance.resolveCompliance(this.request.document.getComplianceInfo(), this.getOoxmlOptions());
    }
    
    /**
     * Replaced in save by the writer chosen for the save format.
     */
    private PackageWriter packageWriter = new ZipPackageWriter();
    /**
     * Maps content keys of byte arrays to part names.
     */
    private ShapeRegistry<String> hashStore = new ShapeRegistry<>();
    private IdMap counters = new IdMap();
    private TempFileStorage tempStorage;
    /**
     * Set by save or setRequest; every getter that reads request needs it set first.
     */
    private DocumentShapeState request;
    private OoxmlNamespaces packageOptions;
    private OoxmlNamespaces strictOptions;
    /**
     * The package root path, used as the source name of top-level custom parts and as the starting
     * point of writeCustomParts.
     */
    private static String rootPath;
    
    static {
        DocumentSaver.rootPath = "/";
    }
}

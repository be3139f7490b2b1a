/*
 * Writes a document as an OOXML package, zipped for save formats 20–23 or flat for 24–27. save
 * first rejects documents with macros in formats that cannot carry them, builds the matching
 * package writer, then adds the main document, app and core properties, further parts and the
 * custom part tree before the shared common parts; zipped output also gets its zip parts. The
 * finished package goes straight to the request's writer or, when the options carry a password,
 * through an in-memory buffer and encryption. The saver is handed to the part writers, and
 * createPart, nextCount and the data-name cache are the services it offers them.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Cache;
import tika.words.internal.ContentOptions;
import tika.words.internal.FlatOpcPackage;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OoxmlHelper;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StringUtil;
import tika.words.internal.Strings;
import tika.words.internal.ZipPartWriter;

/**
 * Saves a document to the OOXML format (docx, docm, dotx, dotm)
 * by orchestrating package creation, part writing, and vba/macro
 * compliance checks.
 */
final class OoxmlSaver implements Saver
{
    /**
     * Saves the document specified in the {@link ShapeSaver} to the
     * OOXML format and returns the output parameters.
     * @throws Exception if an I/O error occurs during saving.
     */
    @Override
    public final SaveOutputParameters save(ShapeSaver request) throws Exception
    {
        // Stored first because checkMacros, the part helpers and getContentType all read the
        // request from this field.
        this.request = request;

        // Runs before any writer is built, so a rejected macro document produces no output.
        checkMacros();

        switch (request.saveOptions.getSaveFormat())
        {
            case 20:
            case 21:
            case 22:
            case 23:
                // These formats require OoxmlSaveOptions; other options make the cast throw.
                int compressionLevel = ((OoxmlSaveOptions) request.saveOptions).getCompressionLevel();
                // Compression option 0–3 maps to a deflate level; any other value throws before a
                // writer is assigned.
                this.writer = new Package(new PartNameComparator(), toDeflateLevel(compressionLevel));
                break;

            case 24:
            case 25:
            case 26:
            case 27:
                this.writer = new FlatOpcPackage();
                break;

            default:
                // Unknown formats end here; checkMacros inspects the format only for documents
                // with macros.
                throw new IllegalStateException(Strings.format("Unexpected SaveFormat value {0}.",
                                                                      new Object[]{request.saveOptions.getSaveFormat()}));
        }

        // Created before any part is written because MainDocumentWriter receives it; it is cleaned
        // up only after the package has been saved.
        tempFolder = new ContentOptions(request.saveOptions.getTempFolder());

        MainDocumentWriter dw = initPackage();
        RectBounds.write(dw);
        OfficeXmlWriter.writeAppProperties(this);
        writeCoreProperties();
        NodeUtils.writeParts(this);
        // "/" selects custom parts hanging off the package root; deeper parts are reached by
        // recursion.
        saveCustomParts("/");

        OoxmlHelper.writeCommonParts(writer, getOoxmlOptions().getPrettyFormat());

        // Only the zipped formats build a Package writer, which is what makes the cast below hold.
        if (isZipFormat(request.saveOptions.getSaveFormat()))
        {
            ZipPartWriter.writeZipParts((Package) writer, getOoxmlOptions().getPrettyFormat());
        }

        OoxmlSaveOptions saveOptions = OoxmlHelper.castOrNull(request.saveOptions,
                                                                       OoxmlSaveOptions.class);

        // A non-empty password routes the package through memory: it is saved into a buffer,
        // encrypted, and the encrypted container is written instead.
        if (saveOptions != null &&
                StringUtil.isNotEmpty(saveOptions.getPassword()))
        {
            ByteBuffer2 ms = new ByteBuffer2();
            writer.save(ms);

            OleNativeWriter fs;
            fs = OoxmlEncryption.encrypt(ms, saveOptions.getPassword());
            fs.save(request.writer);
        }
        else
            writer.save(request.writer);

        tempFolder.cleanup();

        // The content type follows the save format only, whether or not the output was encrypted.
        return new SaveOutputParameters(getContentType());
    }

    /**
     * Maps the compression level option to the package deflate level.
     */
    private static int toDeflateLevel(int level)
    {
        // Option values 0, 1, 2, 3 give deflate levels 5, 9, 3, 1, so option 1 compresses hardest.
        switch (level)
        {
            case 0:
                return 5;
            case 1:
                return 9;
            case 2:
                return 3;
            case 3:
                return 1;
            default:
                throw new IllegalArgumentException();
        }
    }

    private static boolean isZipFormat(int saveFormat)
    {
        // True only for 20–23, the formats that save builds as a zipped Package.
        if (saveFormat != 20 && saveFormat != 21 && saveFormat != 22 && saveFormat != 23)
            return false;

        return true;
    }

    private void checkMacros()
    {
        // Documents without macros pass for every format, including unknown ones that save rejects
        // later.
        if (!request.document.hasMacros())
            return;

        switch (request.saveOptions.getSaveFormat())
        {
            // These formats map to content types without macro support in getContentType, so a
            // document with macros is refused.
            case 20:
            case 22:
            case 24:
            case 26:
                throw new IllegalStateException("This document contains macros (VBA project) and you are attempting to save it in a Macro-Free format. Such document will be invalid if created. You need to either save it in a Macro-Enabled format (.DOCM or .DOTM) or remove macros before saving using the Document.RemoveMacros method.");

            case 21:
            case 23:
            case 25:
            case 27:
                return;

            default:
                throw new IllegalStateException("Unexpected save format.");
        }
    }

    private String getContentType()
    {
        // Each zipped format and its flat counterpart four codes higher share a content type, e.g.
        // 21 and 25.
        switch (request.saveOptions.getSaveFormat())
        {
            case 20:
            case 24:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

            case 21:
            case 25:
                return "application/vnd.ms-word.document.macroEnabled.12";

            case 22:
            case 26:
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";

            case 23:
            case 27:
                return "application/vnd.ms-word.template.macroEnabled.12";

            default:
                throw new IllegalStateException("Unexpected save format.");
        }
    }

    private MainDocumentWriter initPackage() throws Exception
    {
        // Shape order is updated before the main document writer runs over the document.
        request.updateShapeOrder();
        MainDocumentWriter dw = new MainDocumentWriter(this, tempFolder);
        dw.writeDocument();
        return dw;
    }

    private void writeCoreProperties() throws Exception
    {
        // Core properties go at the package root, using the relationship type from the lazily
        // built core props object.
        DocxPartWriter w = createPart("/docProps/core.xml",
                                                                  "application/vnd.openxmlformats-package.core-properties+xml",
                                                                  getCorePropsPart().getCorePropertiesRelType());

        BuiltInDocumentProperties props = request.document.getBuiltInDocumentProperties();
        // Revision number is written in decimal; Language and DocumentVersion are read by name and
        // written as their values' string form.
        OoxmlHelper.writeCoreProperties(w, props.getTitle(),
                                 props.getSubject(),
                                 props.getAuthor(),
                                 props.getKeywords(),
                                 props.getComments(),
                                 props.getLastSavedBy(),
                                 Integer.toString(props.getRevisionNumber()),
                                 props.getRawLastPrinted(),
                                 props.getRawCreatedTime(),
                                 props.getRawLastSavedTime(),
                                 props.getCategory(),
                                 props.getContentStatus(),
                                 props.get("Language").getValue().toString(),
                                 props.get("DocumentVersion").getValue().toString());
    }

    private void saveCustomParts(String internalId) throws Exception
    {
        // Each call walks the whole custom part list and keeps only parts whose internal id equals
        // the given parent id, so every level of the tree costs a full pass.
        for (CustomPart part : request.document.getPackageCustomParts())
        {
            if (Strings.areEqual(part.getInternalId(), internalId))
            {
                // A name already in the package gets "1" inserted before its last dot, e.g.
                // /custom/item.xml becomes /custom/item1.xml; the new name is checked only once.
                if (writer.getPartNames().contains(part.getName()))
                {
                    int idx = part.getName().lastIndexOf(".");
                    part.setName(Strings.insert(part.getName(), idx, "1"));
                }

                // External parts carry no data: they become package-level relationships and no
                // children are written under them.
                if (part.isExternal())
                {
                    writer.getRelationships().add(part.getRelationshipType(),
                            part.getName(),
                            true);
                    continue;
                }

                String id = part.getInternalId();
                // Root-level parts have no parent part; others attach to the part already written
                // under their id.
                PackagePart parent = Strings.areEqual(id, rootPartName) ? null : writer.getPart(id);
                linkCustomPart(parent, part);
                PackagePart fh = writer.createPart(parent,
                        part.getName(),
                        part.getContentType(),
                        part.getRelationshipType());
                fh.setData(new ByteBuffer2(part.getData()));
                // Recurses with the new part's name so parts whose internal id names it are
                // written beneath it.
                saveCustomParts(fh.getName());
            }
        }
    }

    private static void linkCustomPart(PackagePart parent, CustomPart part)
    {
        // Root-level and external parts get no relationship here.
        if (parent == null || part.isExternal())
            return;

        String relativeUri = PartStore.getRelativeUri(parent.getName(), part.getName());
        // The relationship id is the part's internal name and its target is relative to the
        // parent's name.
        parent.getRelationships().addWithId(part.getInternalName(),
                part.getRelationshipType(),
                relativeUri,
                part.isExternal());
    }

    final DocumentOptions getCorePropsPart()
    {
        // Built on first use; the cached object keeps the compliance seen at that call.
        if (corePropsPart == null)
            corePropsPart = new DocumentOptions(getCompliance() == 2);

        return corePropsPart;
    }

    final OoxmlNamespaces getExtendedPropsPart()
    {
        if (extendedPropsPart == null)
            extendedPropsPart = new OoxmlNamespaces(getCompliance() == 2);

        return extendedPropsPart;
    }

    final DocxPartWriter createPart(String uri, String contentType, String relType) throws Exception
    {
        // A null parent makes this a package-level part.
        PackagePart fh = writer.createPart(null, uri, contentType, relType);
        return new DocxPartWriter(fh,
                getOoxmlOptions().getPrettyFormat(),
                getCompliance(),
                0,
                getWarningCallback());
    }

    final PartStore getWriter()
    {
        return writer;
    }

    final Document getDocument()
    {
        return request.document;
    }

    final ShapeSaver getRequest()
    {
        return request;
    }

    final void setRequest(ShapeSaver request)
    {
        this.request = request;
    }

    final int nextCount(String key)
    {
        // Counting starts at 1 per key: a missing entry counts as 0, so the first call returns 1
        // and the next 2.
        int count = counters.get(key);
        if (PresetTypeMap.isMissing(count))
            count = 0;
        count++;
        counters.set(key, count);
        return count;
    }

    final String getNameForData(byte[] data)
    {
        // Uses the same OoxmlHelper.toDataKey key as registerData, so data registered once is
        // found again by content under its stored name.
        return nameByData.get(OoxmlHelper.toDataKey(data));
    }

    final void registerData(byte[] data, String name)
    {
        nameByData.put(OoxmlHelper.toDataKey(data), name);
    }

    final IWarningCallback getWarningCallback()
    {
        return request.document.getWarningCallback();
    }

    private OoxmlSaveOptions getOoxmlOptions()
    {
        return (OoxmlSaveOptions) request.saveOptions;
    }

    private int getCompliance()
    {
        return SaveCompliance.resolve(request.document.getCompliancePolicy(), getOoxmlOptions());
    }

    /**
     * Replaced in save by a writer built for the requested format.
     */
    private PartStore writer = new Package();
    private ShapeSaver request;
    /**
     * Maps data keys to the part names given to registerData.
     */
    private Cache<String> nameByData = new Cache<String>();
    /**
     * Per-key counters for nextCount.
     */
    private PresetTypeMap counters = new PresetTypeMap();
    private ContentOptions tempFolder;
    private DocumentOptions corePropsPart;
    private OoxmlNamespaces extendedPropsPart;

    /** Name of the package root; custom parts under it have no parent part. */
    private static String rootPartName = "/";
}

/*
 * Opens a Word package from a stream and reads its parts into a Document. The constructor picks a
 * Package or a FlatPackage from the document's original load format, stores the stream length as
 * the "Bytes" built-in property and reads any digital signatures. run() then checks conformance,
 * reads the property parts, runs the main document reader, parses web extensions and collects
 * custom parts. It cleans up the temp folder whether the steps succeed or throw. Two static
 * helpers scan raw content-types and relationships XML to detect the format and a signature origin
 * before any loader exists.
 */
package tika.words;

import tika.words.internal.ContentOptions;
import tika.words.internal.FlatPackage;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.Package;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;
import tika.words.internal.Relationship;
import tika.words.internal.KeywordTable;
import tika.words.internal.XmlReader;

final class PackageLoader {
    PackageLoader(OutputSink stream, Document doc, LoadOptions loadOptions) throws Exception {
        // A temp folder exists only when load options are given; otherwise it stays null, and
        // run() checks for null before cleanup.
        tempFolder = (loadOptions != null) ? new ContentOptions(loadOptions.getTempFolder()) : null;
        // Load format codes 20 to 23 are opened as a Package and 24 to 27 as a FlatPackage. Any
        // other code throws IllegalStateException with the code in the message.
        switch (doc.getOriginalLoadFormat()) {
        case 20:
        case 21:
        case 22:
        case 23:
            // The adapter is built only when the document has a warning callback, so Package
            // receives null otherwise.
            WarningCallbackAdapter wca = null;
            if (doc.getWarningCallback() != null)
                wca = new WarningCallbackAdapter(doc.getWarningCallback());
            wordPackage = new Package(stream, loadOptions != null && loadOptions.isLevelSet(), wca, tempFolder);
            break;
        case 24:
        case 25:
        case 26:
        case 27:
            wordPackage = new FlatPackage(stream);
            break;
        default:
            throw new IllegalStateException(
                    MessageFormatter.format("Unexpected LoadFormat value {0}.",
                            Integer.valueOf(doc.getOriginalLoadFormat())));
        }

        document = doc;
        this.loadOptions = loadOptions;
        // The stream length is narrowed with an int cast before it is stored.
        document.getBuiltInDocumentProperties().get("Bytes").setIntValue((int) stream.getLength());
        // Signatures are collected during construction, so the document's signature list is filled
        // before run() is called.
        checkDigitalSignatures();
    }

    private void checkDigitalSignatures() throws Exception {
        // The origin part is looked up by relationship type from the package root (null source).
        // Without one, the method returns and no signatures are read.
        PackagePart part = wordPackage.findPartByRelType(null, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        if (part == null)
            return;
        // Each relationship of the origin part targets one signature part. Each target is read
        // into the document's signature collection, passing the load options' warning callback
        // only when options exist.
        for (Relationship rel : part.getRelationships()) {
            String relId = part.getTarget(rel);
            PackagePart sig = wordPackage.getPartByTarget(relId);
            DigitalSignatureReader.readSignatures(sig.getStream(), new PartStreamResolver(wordPackage), document.getDigitalSignatures(),
                    (this.loadOptions != null) ? this.loadOptions.getWarningCallback() : null);
        }
    }

    final void run() throws Exception {
        try {
            // Conformance runs first because it may reset relationshipIds and change the
            // compliance policy, and every later getRelationshipIds call depends on both.
            checkConformance();
            CorePropertiesReader.readCoreProperties(this);
            DocPropsReader.readDocProps(this);
            CustomPropertiesReader.readCustomProperties(this);
            MainDocumentReader director = createDirector();
            WebExtensionTaskPaneParser.parseWebExtensions(director);
            CustomPartCollector.collectCustomParts(wordPackage.getParts(), wordPackage, document.getPackageCustomParts());
        } catch (Throwable t) {
            if (tempFolder != null)
                tempFolder.cleanup();
            throw t;
        }
        if (tempFolder != null)
            tempFolder.cleanup();
    }

    private void checkConformance() throws Exception {
        // If the package has the main-document relationship type from the current options, nothing
        // is changed. Otherwise the cached options are dropped and the policy is raised with
        // ensureAtLeastTwo. getRelationshipIds then rebuilds the options from the policy's current
        // strict flag, and the lookup is retried.
        if (wordPackage.containsRelType(getRelationshipIds().getMainDocumentRelType())) {
            wordPackage.getPartByRelType(null, getRelationshipIds().getMainDocumentRelType());
        } else {
            relationshipIds = null;
            document.getCompliancePolicy().ensureAtLeastTwo();
            PackagePart part = wordPackage.getPartByRelType(null,
                    getRelationshipIds().getMainDocumentRelType());
            if (part != null) {
                MainDocumentReader director = ReaderFactory.newDocumentDirector(wordPackage,
                        part, document, loadOptions, document.getCompliancePolicy());
                // A missing conformance attribute reads as "". Any value other than "strict" sets
                // compliance to 1.
                String conformanceValue = director.getNodeWriter().getAttribute("conformance", "");
                if (!("strict".equals(conformanceValue)))
                    document.getCompliancePolicy().setCompliance(1);
            }
        }
    }

    /**
     * Builds and runs the director for the main part and returns it, so that run() can parse web
     * extensions with the same director.
     */
    private MainDocumentReader createDirector() throws Exception {
        PackagePart part = wordPackage.getPartByRelType(null,
                getRelationshipIds().getMainDocumentRelType());
        MainDocumentReader director = ReaderFactory.newDocumentDirector(wordPackage,
                part, document, loadOptions, document.getCompliancePolicy());
        director.run();
        return director;
    }

    final PartElement getPartReference(String relationshipId) throws Exception {
        // The argument is passed as a relationship type and searched from the package root. The
        // result is null when no part matches.
        PackagePart part = wordPackage.findPartByRelType(null, relationshipId);
        return (part != null) ? new PartElement(part, document.getCompliancePolicy()) : null;
    }

    // Maps the content type of the main part to a load format; 255 when none matches.
    static int getDocumentFormat(OutputSink src) throws Exception {
        // Walks the children of Types; only Default and Override (table indices 0 and 1) have
        // their ContentType checked. The first match wins: an Override whose ContentType is table
        // entry 3 returns 21. A non-matching Default or Override just continues the loop, and
        // other elements are skipped.
        XmlReader reader = new XmlReader(src);
        while (reader.moveToNextChild("Types")) {
            switch (names.indexOf(reader.getLocalName())) {
            case 0:
            case 1:
                String value = reader.getAttribute("ContentType", "");
                switch (names.indexOf(value)) {
                case 2:
                    return 20;
                case 3:
                    return 21;
                case 4:
                    return 22;
                case 5:
                    return 23;
                }
                break;
            default:
                reader.skipElement();
            }
        }
        return 255;
    }

    static boolean hasDigitalSignatureOrigin(OutputSink src) throws Exception {
        XmlReader reader = new XmlReader(src);
        // Returns true at the first Relationship child whose Type is the signature-origin type.
        // Non-Relationship elements are skipped, and false means none matched.
        while (reader.moveToNextChild("Relationships")) {
            switch (names.indexOf(reader.getLocalName())) {
            case 6:
                if ("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin".equals(reader.getAttribute("Type", "")))
                    return true;
                break;
            default:
                reader.skipElement();
            }
        }
        return false;
    }

    final DocumentOptions getRelationshipIds() {
        // Built lazily from the policy's strict flag and cached until checkConformance clears it.
        if (relationshipIds == null)
            relationshipIds = new DocumentOptions(document.getCompliancePolicy().isStrict());
        return relationshipIds;
    }

    final Document getDocument() {
        return document;
    }

    /**
     * Either a Package or a FlatPackage, set once in the constructor.
     */
    private PartStore wordPackage;

    private Document document;

    private LoadOptions loadOptions;

    private DocumentOptions relationshipIds;

    /**
     * Null when no load options were given.
     */
    private ContentOptions tempFolder;

    /**
     * Shared lookup table. Indices 0 and 1 are content-type element names, indices 2 to 5 map to
     * load formats 20 to 23, and index 6 is the relationship element name.
     */
    private static final KeywordTable names = new KeywordTable("Default", "Override",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
            "application/vnd.ms-word.document.macroEnabled.main+xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
            "application/vnd.ms-word.template.macroEnabledTemplate.main+xml", "Relationship");
}

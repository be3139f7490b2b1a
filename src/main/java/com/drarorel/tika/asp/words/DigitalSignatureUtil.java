/*
 * Signs documents, strips their signatures and reads signatures out of them, given either file
 * names or streams. Public methods turn their arguments into InputSource objects. Each internal
 * path then detects the format and dispatches on it: DOC/DOT go through a PackageKeyStream, DOCX,
 * DOCM and DOTX through an OpcDocument (decrypted and re-encrypted when encrypted), and ODT
 * through a ZipPackage, while XPS is recognised before general detection. Signing and removal
 * change the package in memory and then save it whole to the destination. Formats without a branch
 * raise IllegalStateException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CertificateStore;
import com.drarorel.tika.asp.words.internal.CryptoUtils;
import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OpcDocument;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PartHandle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Signs documents and loads or removes their digital signatures.
 */
public class DigitalSignatureUtil {
    /**
     * Private because the class offers static methods only.
     */
    private DigitalSignatureUtil() {

    }

    /**
     * Common path for all four sign overloads. Source, destination and certificate must be
     * non-null while options may be null, and the destination is flushed only after signing
     * returns without an exception.
     */
    private static void signInternal(InputSource srcStream, InputSource dstStream, CertificateHolder certHolder,
                                     SignOptions options) throws Exception {
        NodeUtils.checkNotNull(srcStream, "srcStream");
        NodeUtils.checkNotNull(dstStream, "dstStream");
        NodeUtils.checkNotNull(certHolder, "certHolder");

        signDocument(srcStream, dstStream, certHolder, options);
        dstStream.flush();
    }

    /**
     * Digitally signs a document.
     *
     * @param srcStream  Input document stream.
     * @param dstStream  Destination stream for the signed document.
     * @param certHolder Contains a signing certificate and other data required for sign operation.
     * @param options    Signature options, or null for defaults.
     * @throws Exception
     */
    public static void sign(InputStream srcStream, OutputStream dstStream, CertificateHolder certHolder,
                            SignOptions options) throws Exception {
        signInternal(InputSource.fromInputStream(srcStream), InputSource.fromOutputStream(dstStream), certHolder, options);
    }

    /**
     * The signature is built from the certificate and, when options are given, configured before
     * any format check, so every branch signs the same configured object.
     */
    private static void signDocument(InputSource srcStream, InputSource dstStream,
                                     CertificateHolder certHolder, SignOptions options)
            throws Exception {
        DigitalSignature signature = new DigitalSignature(certHolder);
        if (options != null) {
            options.applyToSignature(signature);
        }

        // XPS is tested before general detection and signed as an OPC package using the writer
        // chosen for XPS.
        if (FileFormatDetector.isXpsFile(srcStream)) {
            signPackage(srcStream, dstStream, signature, true);
            return;
        }

        FileFormatDetector detect_format = new FileFormatDetector();
        FileFormatInfo result = detect_format.detect(srcStream, null);

        switch (result.getLoadFormat()) {
            case LoadFormat.DOC:
            case LoadFormat.DOT:
                PackageKeyStream pkgStream = new PackageKeyStream(srcStream);
                // The signature type follows the detected version: version 1 gives CRYPTO_API (1),
                // and any other version gives XML_DSIG (2).
                DigitalSignatureWriter.write(pkgStream, signature,
                        result.getVersion() == 1 ? DigitalSignatureType.CRYPTO_API : DigitalSignatureType.XML_DSIG);
                // Truncates the destination to zero length before the package is saved into it.
                dstStream.setLength(0L);
                pkgStream.save(dstStream);
                break;
            case LoadFormat.DOCX:
            case LoadFormat.DOCM:
            case LoadFormat.DOTX:
                // Encrypted packages are signed through a decrypted copy; when options is null,
                // the password passed on is null.
                if (result.isEncrypted()) {
                    String password = options != null ? options.getDecryptionPassword() : null;

                    // The detection result's internal info is handed over as the container to
                    // decrypt.
                    signWithPassword(result.getInternalInfo(), dstStream, signature, password);
                } else {
                    signPackage(srcStream, dstStream, signature, false);
                }
                break;
            case LoadFormat.ODT:
                signOdf(srcStream, dstStream, signature);
                break;
            // Any load format not listed above cannot be signed.
            default:
                throw new IllegalStateException("Signing feature is not supported by this file format.");
        }
    }

    /**
     * Digitally signs a document.
     *
     * @param srcFileName Input file name.
     * @param dstFileName Output file name.
     * @param certHolder  Contains a signing certificate and other data required for sign operation.
     * @param options     Signature options, or null for defaults.
     */
    public static void sign(String srcFileName, String dstFileName, CertificateHolder certHolder,
                            SignOptions options) throws Exception {
        // Both names must be non-empty before any file is opened.
        NodeUtils.checkNotEmpty(srcFileName, "srcFileName");
        NodeUtils.checkNotEmpty(dstFileName, "dstFileName");

        // The nested try blocks close the destination before the source, and close each even when
        // signing throws.
        FileDictionarySource srcStream = NodeUtils.openFile(srcFileName, 3, 1);
        try {
            FileDictionarySource dstStream = NodeUtils.openFile(dstFileName, 4, 2);
            try {
                signInternal(srcStream, dstStream, certHolder, options);
            } finally {
                dstStream.close();
            }
        } finally {
            srcStream.close();
        }
    }

    /**
     * Digitally signs a document with default signature options.
     *
     * @param srcStream  Input document stream.
     * @param dstStream  Destination stream for the signed document.
     * @param certHolder Contains a signing certificate and other data required for sign operation.
     */
    public static void sign(InputStream srcStream, OutputStream dstStream, CertificateHolder certHolder)
            throws Exception {
        signInternal(InputSource.fromInputStream(srcStream), InputSource.fromOutputStream(dstStream), certHolder, null);
    }

    /**
     * Digitally signs a document with default signature options.
     *
     * @param srcFileName Input file name.
     * @param dstFileName Output file name.
     * @param certHolder  Contains a signing certificate and other data required for sign operation.
     */
    public static void sign(String srcFileName, String dstFileName, CertificateHolder certHolder)
            throws Exception {
        sign(srcFileName, dstFileName, certHolder, null);
    }

    /** Removes all digital signatures from a document.
     *
     * @param srcFileName Name of the input file.
     * @param dstFileName Name of the file, in which the results of the operation will be saved.
     *
     */
    public static void removeAllSignatures(String srcFileName, String dstFileName)
            throws Exception {
        // Same nested open-and-close order as sign: the destination closes first, and both close
        // on failure.
        FileDictionarySource srcStream = NodeUtils.openFile(srcFileName, 3, 1);
        try {
            FileDictionarySource dstStream = NodeUtils.openFile(dstFileName, 4, 2);
            try {
                removeSignaturesInternal(srcStream, dstStream);
            } finally {
                dstStream.close();
            }
        } finally {
            srcStream.close();
        }
    }

    /**
     * Removal has branches only for DOC/DOT and the OPC formats, so ODT is rejected here although
     * it can be signed.
     */
    private static void removeSignaturesInternal(InputSource srcStream, InputSource dstStream)
            throws Exception {
        FileFormatDetector detect_format = new FileFormatDetector();
        FileFormatInfo result = detect_format.detect(srcStream, null);

        switch (result.getLoadFormat()) {
            case LoadFormat.DOC:
            case LoadFormat.DOT:
                PackageKeyStream pkgStream;
                (pkgStream = new PackageKeyStream(srcStream)).getRoot().removeEntry("_xmlsignatures");
                pkgStream.getRoot().removeEntry("_signatures");
                // Writing restarts at offset 0, whatever was read or written before.
                dstStream.setPosition(0L);
                pkgStream.save(dstStream);
                // Cut off whatever the destination held beyond the written data.
                dstStream.setLength(dstStream.position());
                break;
            case LoadFormat.DOCX:
            case LoadFormat.DOCM:
            case LoadFormat.DOTX:
                OpcDocument opcDoc;
                PartHandle originPart;
                // With no origin part there is nothing to remove, and the package is saved as it
                // was loaded.
                if ((originPart = (opcDoc = new OpcDocument(srcStream)).getRelatedPart(null,
                        "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin")) != null) {
                    // Each relationship of the origin part leads to one signature part, and those
                    // parts are removed first. The origin part and the root relationship to it
                    // follow, then update is called before saving.
                    for (Relationship signRel : originPart.getRelationships()) {
                        String signName = originPart.resolveTarget(signRel);
                        opcDoc.removePart(signName);
                    }

                    opcDoc.removePart(originPart.getName());
                    Relationship originRel = opcDoc.getRootRelationships()
                            .getByType("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
                    opcDoc.getRootRelationships().remove(originRel.getId());
                    opcDoc.update();
                }

                // Same rewind, save and truncate order as the DOC branch, applied whether or not
                // anything was removed.
                dstStream.setPosition(0L);
                opcDoc.save(dstStream);
                dstStream.setLength(dstStream.position());
                break;
            default:
                throw new IllegalStateException("Signing feature is not supported by this file format.");
        }
    }

    /** Removes all digital signatures from a document.
     *
     * @param srcStream Input document stream.
     * @param dstStream Destination stream for the output document.
     */
    public static void removeAllSignatures(InputStream srcStream, OutputStream dstStream) throws Exception {
        removeSignaturesInternal(InputSource.fromInputStream(srcStream), InputSource.fromOutputStream(dstStream));
    }

    /** Loads and verifies digital signatures from a document.
     *
     * @param fileName File name.
     * @return Contains information about each digital signature.
     *
     */
    public static DigitalSignatureCollection loadSignatures(String fileName)
            throws Exception {
        FileDictionarySource srcStream = NodeUtils.openFile(fileName, 3, 1);
        try {
            return loadSignaturesInternal(srcStream);
        } finally {
            srcStream.close();
        }
    }

    /**
     * XPS signatures are read straight from the package. The other listed formats are loaded as a
     * whole Document, and that document's signature collection is returned.
     */
    private static DigitalSignatureCollection loadSignaturesInternal(InputSource srcStream)
            throws Exception {
        if (FileFormatDetector.isXpsFile(srcStream)) {
            return loadOpenXmlSignatures(srcStream);
        }

        FileFormatDetector detect_format = new FileFormatDetector();
        FileFormatInfo result = detect_format.detect(srcStream, null);

        switch (result.getLoadFormat()) {
            case LoadFormat.DOC:
            case LoadFormat.DOT:
            case LoadFormat.DOCX:
            case LoadFormat.DOCM:
            case LoadFormat.DOTX:
            case LoadFormat.ODT:
                Document doc;
                // The whole document is parsed just to reach its signature collection.
                return (doc = new Document(srcStream, null, false)).getDigitalSignatures();
            default:
                throw new IllegalStateException("Signing feature is not supported by this file format.");
        }
    }

    /** Loads and verifies digital signatures from a document.
     *
     * @param srcStream Input document stream.
     *
     * @return Contains information about each digital signature.
     */
    public static DigitalSignatureCollection loadSignatures(InputStream srcStream)
            throws Exception {
        return loadSignaturesInternal(InputSource.fromInputStream(srcStream));
    }

    /*packageInternal*/
    static ByteBuffer2 openSignedPackage(PackageKeyStream pkgStream, String password) throws Exception {
        DataSpaceEncryption encryption = new DataSpaceEncryption(pkgStream);
        if (encryption.isStrongEncrypted()) {
            return encryption.decrypt(password);
        }

        throw new UnsupportedFileFormatException("Unknown file format.");
    }

    /*packageInternal*/
    static String getDigestAlgorithmUri(int algorithmId) {
        // Maps digest ids 1 and 3 to their XML digest URIs; any other id, such as 2, throws
        // IllegalStateException with the number in the message.
        switch (algorithmId) {
            case 1:
                return "http://www.w3.org/2000/09/xmldsig#sha1";
            case 3:
                return "http://www.w3.org/2001/04/xmlenc#sha256";
            default:
                throw new IllegalStateException(MessageFormatter.format("Unexpected digest algorithm: {0}.",
                        Integer.valueOf(algorithmId)));
        }
    }

    /*packageInternal*/
    static String getDefaultDigestUri(byte signatureType) {
        // SHA-256 (3) for XML signatures, SHA-1 (1) otherwise.
        int hashType = signatureType == DigitalSignatureType.XML_DSIG ? 3 : 1;
        // hashType can only be 1 or 3 here, so this lookup does not throw.
        return getDigestAlgorithmUri(hashType);
    }

    /**
     * Signing changes the loaded package in memory; nothing reaches the destination until it is
     * truncated and the whole package is saved.
     */
    private static void signPackage(InputSource srcStream, InputSource dstStream, DigitalSignature signature,
                                    boolean xpsFile)
            throws Exception {
        OpcDocument opcDoc = new OpcDocument(srcStream);
        // The writer depends only on the xpsFile flag, which is true only on the XPS path of
        // signDocument; encrypted and plain OPC documents both pass false.
        PackageSignatureWriterBase writer = xpsFile
                ? new PackageSignatureWriter(opcDoc)
                : new XmlSignatureWriter(opcDoc);
        writer.sign(signature);
        dstStream.setLength(0L);
        opcDoc.save(dstStream);
    }

    private static void signOdf(InputSource srcStream, InputSource dstStream, DigitalSignature signature)
            throws Exception {
        // Same load, sign, truncate and save sequence as signPackage, with the OpenDocument text
        // media type passed to save.
        ZipPackage zipPkg = new ZipPackage(srcStream);
        DocumentSignatureWriter writer = new DocumentSignatureWriter(zipPkg);
        writer.sign(signature);
        dstStream.setLength(0L);
        zipPkg.save(dstStream, "application/vnd.oasis.opendocument.text", null);
    }

    private static void signWithPassword(PackageKeyStream srcOlePkg, InputSource dstStream, DigitalSignature signature,
                                         String password) throws Exception {
        // Signing works on an in-memory decrypted copy. The signed package goes into a second
        // buffer, is encrypted again with the same password, and only then is saved to the
        // destination.
        ByteBuffer2 decrypted = openSignedPackage(srcOlePkg, password);
        ByteBuffer2 modifiedOpc = new ByteBuffer2();

        signPackage(decrypted, modifiedOpc, signature, false);

        PackageKeyStream outputFile = DataSpaceEncryption.encrypt(modifiedOpc, password);
        dstStream.setLength(0L);
        outputFile.save(dstStream);
    }

    /**
     * The stream is rewound so parsing starts at byte 0, wherever the XPS check left it. Without
     * an origin relationship the returned collection is empty.
     */
    private static DigitalSignatureCollection loadOpenXmlSignatures(InputSource srcStream) throws Exception {
        srcStream.setPosition(0L);
        OpcDocument opcDoc = new OpcDocument(srcStream);
        DigitalSignatureCollection signatures = new DigitalSignatureCollection();
        PartHandle originPart;
        if ((originPart = opcDoc.getRelatedPart(null,
                "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin")) != null) {
            // Each signature part reached from the origin has its own certificate relationship.
            // Those certificate bytes are read into a CertificateStore, which is used to parse
            // that signature into the shared collection.
            for (Relationship signRel : originPart.getRelationships()) {
                String sigPartUri = originPart.resolveTarget(signRel);
                PartHandle signaturePart = opcDoc.getPart(sigPartUri);

                PartHandle certPart = opcDoc.getRelatedPart(signaturePart,
                        "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                CertificateStore certKey = CryptoUtils.readCertificate(certPart.getStream().toByteArray());

                SignatureParser.parseWithKey(signaturePart.getStream(), certKey, new PackagePartResolver(opcDoc),
                        signatures, null);
            }
        }

        return signatures;
    }

}

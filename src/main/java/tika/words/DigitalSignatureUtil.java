/*
 * Signs documents, strips their signatures and reads them back, choosing the handling by the
 * detected file format. Each public overload wraps its streams, or opens its files, as sinks and
 * passes them to signStreams, removeSignaturesInternal or loadSignaturesInternal. Signing first
 * builds a DigitalSignature from the certificate holder and applies any SignOptions. It then sends
 * XPS files and unencrypted packages through signPackage, binary files through SignatureWriter,
 * encrypted packages through decrypt, sign and re-encrypt, and OpenDocument text through
 * signOdfPackage.
 */
package tika.words;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains methods for signing documents, removing their digital signatures and loading them.
 */
public class DigitalSignatureUtil
{
    ///#region Constructors
    private DigitalSignatureUtil()
    {
    }
    ///#endregion

    ///#region Private Implementation

    private static void signStreams(tika.words.internal.OutputSink srcStream, tika.words.internal.OutputSink dstStream, CertificateHolder certHolder,
        SignOptions options) throws Exception
    {
        // Options are not checked here because signInternal skips them when null.
        tika.words.internal.CollectionUtil.checkNotNull(srcStream, "srcStream");
        tika.words.internal.CollectionUtil.checkNotNull(dstStream, "dstStream");
        tika.words.internal.CollectionUtil.checkNotNull(certHolder, "certHolder");

        signInternal(srcStream, dstStream, certHolder, options);

        // The flush runs only after signing finishes; an exception from signInternal skips it.
        dstStream.flush();
    }

    private static void signInternal(tika.words.internal.OutputSink srcStream, tika.words.internal.OutputSink dstStream, CertificateHolder certHolder,
        SignOptions options) throws Exception
    {
        // The new signature takes the holder's signer certificate and the current time before any
        // options are applied to it.
        DigitalSignature sig = new DigitalSignature(certHolder);
        
        if (options != null)
            options.applyTo(sig);

        // XPS is tested before general detection, so an XPS file never reaches the format switch
        // and is always signed as a package with packageDs true.
        if (FileFormatDetector.isXpsFile(srcStream))
        {
            signPackage(srcStream, dstStream, sig, true);
        }
        else
        {
            FileFormatDetector fileInfoDetector = new FileFormatDetector();
            FileFormatInfo fmtInfo = fileInfoDetector.detect(srcStream, null);
            switch(fmtInfo.getLoadFormat())
            {
                // Binary (OLE) formats
                case 10:
                case 11:
                {
                    tika.words.internal.OleNativeWriter nativeWriter = new tika.words.internal.OleNativeWriter(srcStream);
                    // The third argument is 1 when the detected flags equal 1, and 2 for any other
                    // flag value.
                    SignatureWriter.write(nativeWriter, sig, fmtInfo.getFlags() == 1 ? 1 : 2);

                    // The destination is emptied before saving, so no bytes of earlier content
                    // remain after the saved document.
                    dstStream.setLength(0L);
                    nativeWriter.save(dstStream);
                    break;
                }
                // Package based formats, possibly encrypted
                case 20:
                case 21:
                case 22:
                    if (fmtInfo.isEncrypted())
                    {
                        String decryptionPassword = options != null ? options.getDecryptionPassword() : null;
                        // The encrypted path reads from the protection info's native writer rather
                        // than from srcStream, and passes a null password when no options were
                        // given.
                        signLegacyFormat(fmtInfo.getProtectionInfo(), dstStream, sig, decryptionPassword);
                    }
                    else
                        signPackage(srcStream, dstStream, sig, false);

                    break;
                // OpenDocument text
                case 60:
                    signOdfPackage(srcStream, dstStream, sig);
                    break;
                // Any other detected format ends signing with an exception before anything is
                // written to the destination.
                default:
                    throw new IllegalStateException("Signing feature is not supported by this file format.");
            }
        }
    }

    private static void removeSignaturesInternal(tika.words.internal.OutputSink srcStream, tika.words.internal.OutputSink dstStream) throws Exception
    {
        FileFormatDetector fileInfoDetector = new FileFormatDetector();
        FileFormatInfo fmtInfo = fileInfoDetector.detect(srcStream, null);
        switch(fmtInfo.getLoadFormat())
        {
            case 10:
            case 11:
            {
                tika.words.internal.OleNativeWriter nativeWriter = new tika.words.internal.OleNativeWriter(srcStream);
                nativeWriter.getRootStorage().removeEntry("_xmlsignatures");
                nativeWriter.getRootStorage().removeEntry("_signatures");

                dstStream.setPosition(0L);
                nativeWriter.save(dstStream);

                // Writing starts at position 0 and the length is then cut to where writing
                // stopped, so a destination that held longer data ends right after the saved
                // document.
                dstStream.setLength(dstStream.getPosition());
                break;
            }
            case 20:
            case 21:
            case 22:
            {
                tika.words.internal.Package pkg = new tika.words.internal.Package(srcStream);
                // Remove relationship which points to signatures digital origin
                tika.words.internal.PackagePart base = pkg.getRelatedPart(null,
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
                if (base != null)
                {
                    // First remove the parts referenced by the origin
                    for (tika.words.internal.Relationship rel : base.getRelationships())
                    {
                        // Each target of the origin's relationships is removed by its resolved
                        // part name before the origin itself, because those names are read from
                        // the origin's relationships.
                        String partName = base.getTargetName(rel);
                        pkg.getParts().remove(partName);
                    }

                    // Finally remove the origin manifest and its relationship
                    pkg.getParts().remove(base.getName());
                    tika.words.internal.Relationship origRel = pkg.getRelationships()
                        .getByType("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
                    // The package-level relationship is looked up by type again and removed by its
                    // id, so no package relationship still points to the deleted origin part.
                    pkg.getRelationships().remove(origRel.getId());

                    // We are done with the package
                    pkg.commitChanges();
                }

                dstStream.setPosition(0L);
                pkg.save(dstStream);
                dstStream.setLength(dstStream.getPosition());
                break;
            }
            default:
                throw new IllegalStateException("Signing feature is not supported by this file format.");
        }
    }

    private static DigitalSignatureCollection loadSignaturesInternal(tika.words.internal.OutputSink srcStream)throws Exception
    {
        // XPS packages are read directly; other formats go through detection and, when listed
        // below, a full Document load whose signatures are returned.
        if (FileFormatDetector.isXpsFile(srcStream))
            return loadPackageSignatures(srcStream);
        FileFormatDetector fileInfoDetector = new FileFormatDetector();
        FileFormatInfo fmtInfo = fileInfoDetector.detect(srcStream, null);
        switch(fmtInfo.getLoadFormat())
        {
            case 10:
            case 11:
            case 20:
            case 21:
            case 22:
            case 60:
            {
                Document doc = new Document(srcStream, null, false);
                return doc.getDigitalSignatures();
            }
            default:
                throw new IllegalStateException("Signing feature is not supported by this file format.");
        }
    }

    static tika.words.internal.ByteBuffer2 openFormatDocument(tika.words.internal.OleNativeWriter nativeWriter, String decryptionPassword) throws Exception {
        OoxmlEncryption encryption = new OoxmlEncryption(nativeWriter);
        // Only an encrypted container is accepted; a plain one raises
        // UnsupportedFileFormatException before any decryption is tried.
        if (!encryption.isEncrypted())
            throw new UnsupportedFileFormatException("Unknown file format.");

        return encryption.decrypt(decryptionPassword);
    }
    
    /**
     * Only ids 1 and 3 are mapped, to the SHA-1 and SHA-256 URIs; any other id throws
     * IllegalStateException naming it.
     */
    static String digestAlgorithmUri(int digestAlgorithmId)
    {
        switch (digestAlgorithmId)
        {
            case 1:
            return "http://www.w3.org/2000/09/xmldsig#sha1";
            case 3:
            return "http://www.w3.org/2001/04/xmlenc#sha256";
            default:
                throw new IllegalStateException(tika.words.internal.MessageFormatter.format(
                    "Unexpected digest algorithm: {0}.",
                    digestAlgorithmId));
        }
    }

    static String digestUriForType(byte digestType)
    {
        // Type 2 maps to id 3 and the SHA-256 URI; every other type, for example 0 or 1, maps to
        // id 1 and the SHA-1 URI.
        return digestAlgorithmUri(digestType == 2 ? 3 : 1);
    }

    private static void signPackage(tika.words.internal.OutputSink srcStream, tika.words.internal.OutputSink dstStream, DigitalSignature sig, boolean packageDs) throws Exception
    {
        tika.words.internal.Package pkg = new tika.words.internal.Package(srcStream);
        // packageDs selects the writer: true, used for XPS, picks SignaturePackageWriter, and
        // false, used for other packages, picks OoxmlSignatureWriter.
        AbstractSignatureWriter2 writer = packageDs
            ? (AbstractSignatureWriter2)new SignaturePackageWriter(pkg)
            : new OoxmlSignatureWriter(pkg);

        // The writer changes pkg in memory; nothing reaches dstStream until pkg.save.
        writer.writeSignature(sig);

        dstStream.setLength(0L);
        pkg.save(dstStream);
    }

    private static void signOdfPackage(tika.words.internal.OutputSink srcStream, tika.words.internal.OutputSink dstStream,
        DigitalSignature sig) throws Exception
    {
        PackageParts package_ = new PackageParts(srcStream);
        DocumentSignaturesWriter writer = new DocumentSignaturesWriter(package_);

        writer.writeSignatures(sig);

        dstStream.setLength(0L);
        // The OpenDocument text MIME type is passed when saving the package.
        package_.save(dstStream, "application/vnd.oasis.opendocument.text", null);
    }

    private static void signLegacyFormat(tika.words.internal.OleNativeWriter nativeWriter, tika.words.internal.OutputSink dstStream, DigitalSignature sig, String decryptionPassword) throws Exception
    {
        // Decrypts with the caller's password, signs the plain package into an in-memory buffer,
        // then encrypts the signed bytes with the same password before writing them out.
        tika.words.internal.ByteBuffer2 unencryptedBuffer = openFormatDocument(nativeWriter, decryptionPassword);
        tika.words.internal.ByteBuffer2 dstBuffer = new tika.words.internal.ByteBuffer2();

        signPackage(unencryptedBuffer, dstBuffer, sig, false);

        tika.words.internal.OleNativeWriter encryptedWriter = OoxmlEncryption.encrypt(dstBuffer, decryptionPassword);
        dstStream.setLength(0L);
        encryptedWriter.save(dstStream);
    }

    private static DigitalSignatureCollection loadPackageSignatures(tika.words.internal.OutputSink fmtStream) throws Exception
    {
        // Rewinds first so the package is parsed from the start, wherever earlier reads left the
        // position.
        fmtStream.setPosition(0L);
        tika.words.internal.Package pkg = new tika.words.internal.Package(fmtStream);
        DigitalSignatureCollection signatures = new DigitalSignatureCollection();
        // Find the part which holds the digital signature origin
        tika.words.internal.PackagePart base = pkg.getRelatedPart(null,
            "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        // Without an origin part the returned collection stays empty.
        if (base != null)
        {
            for (tika.words.internal.Relationship rel : base.getRelationships())
            {
                tika.words.internal.PackagePart part = pkg.getPart(base.getTargetName(rel));

                // Read certificate
                tika.words.internal.PackagePart certRel = pkg.getRelatedPart(part,
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                // The certificate comes from the part related to each signature part and is handed
                // to the reader together with that signature part's stream.
                tika.words.internal.SignerCertificate signatureHolder = tika.words.internal.FipsMode.loadCertificate(certRel.getContent().toByteArray());
                DigitalSignatureReader.readSignatures(part.openStream(), signatureHolder, new PartStreamResolver(pkg), signatures,
                    null);
            }
        }

        return signatures;
    }
    
    ///#endregion

    ///#region Public
    public static void sign(InputStream srcStream, OutputStream dstStream, CertificateHolder certHolder, SignOptions signOptions)
        throws Exception
    {
        signStreams(tika.words.internal.OutputSink.fromInputStream(srcStream), tika.words.internal.OutputSink.fromOutputStream(dstStream), certHolder, signOptions);
    }

    public static void sign(String srcFileName, String dstFileName, CertificateHolder certHolder, SignOptions signOptions)
        throws Exception
    {
        // Empty file names are rejected before any file is opened.
        tika.words.internal.CollectionUtil.checkNotEmpty(srcFileName, "srcFileName");
        tika.words.internal.CollectionUtil.checkNotEmpty(dstFileName, "dstFileName");

        tika.words.internal.FileSink fmtStream = tika.words.internal.CollectionUtil.openFile(srcFileName, 3, 1);
        try
        {
            // The destination is opened only after the source. The nested finally blocks close it
            // first and then the source, even when signing or opening the destination fails.
            tika.words.internal.FileSink outputStream = tika.words.internal.CollectionUtil.openFile(dstFileName, 4, 2);
            try
            {
                signStreams(fmtStream, outputStream, certHolder, signOptions);
            }
            finally
            {
                outputStream.close();
            }
        }
        finally
        {
            fmtStream.close();
        }
    }

    public static void sign(InputStream srcStream, OutputStream dstStream, CertificateHolder certHolder)
        throws Exception
    {
        // Without options, nothing is applied to the new signature and no decryption password is
        // available for encrypted packages.
        signStreams(tika.words.internal.OutputSink.fromInputStream(srcStream), tika.words.internal.OutputSink.fromOutputStream(dstStream), certHolder, null);
    }

    public static void sign(String srcFileName, String dstFileName, CertificateHolder certHolder)
        throws Exception
    {
        sign(srcFileName, dstFileName, certHolder, null);
    }

    public static void removeAllSignatures(String srcFileName, String dstFileName)
        throws Exception
    {
        // Unlike sign, the file names are not checked for emptiness before opening.
        tika.words.internal.FileSink fmtStream = tika.words.internal.CollectionUtil.openFile(srcFileName, 3, 1);
        try
        {
            tika.words.internal.FileSink outputStream = tika.words.internal.CollectionUtil.openFile(dstFileName, 4, 2);
            try
            {
                DigitalSignatureUtil.removeSignaturesInternal(fmtStream, outputStream);
            }
            finally
            {
                outputStream.close();
            }
        }
        finally
        {
            fmtStream.close();
        }
    }

    public static void removeAllSignatures(InputStream srcStream, OutputStream dstStream)
        throws Exception
    {
        // This stream overload has no null checks of its own.
        DigitalSignatureUtil.removeSignaturesInternal(tika.words.internal.OutputSink.fromInputStream(srcStream), tika.words.internal.OutputSink.fromOutputStream(dstStream));
    }

    public static DigitalSignatureCollection loadSignatures(String fileName)throws Exception
    {
        tika.words.internal.FileSink fmtStream = tika.words.internal.CollectionUtil.openFile(fileName, 3, 1);
        try
        {
            // The collection is fully built before the finally block closes the file.
            return loadSignaturesInternal(fmtStream);
        }
        finally
        {
            fmtStream.close();
        }
    }

    public static DigitalSignatureCollection loadSignatures(InputStream stream) throws Exception
    {
        return DigitalSignatureUtil.loadSignaturesInternal(tika.words.internal.OutputSink.fromInputStream(stream));
    }

    ///#endregion
}

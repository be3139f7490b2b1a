/*
 * Reads XML digital signatures from a sink, either a single Signature root or a
 * document-signatures container holding several, and adds one DigitalSignature per Signature to
 * the given collection. For each signature the SignedInfo fragment is taken first. The children
 * are then walked to gather the method URI, references, certificate, signature value, line images,
 * properties and dates. When SignedInfo was found, its canonical bytes are checked against the
 * signature value with the key, and every reference's digest is checked: internal ones by looking
 * up an element by Id in the same sink, external ones through the evaluator. Failures and
 * unsupported algorithms or elements are reported through the optional warning callback.
 */
package tika.words;

final class DigitalSignatureReader
{
    /**
     * Instances exist only for one readSignatures call; the callback is kept so warn can report
     * from any of the instance methods.
     */
    private DigitalSignatureReader(IWarningCallback warningCallback2)
    {
        warningCallback = warningCallback2;
    }

    /**
     * Without a key holder, readSignature builds each signature's key from that signature's own
     * X509Certificate.
     */
    static void readSignatures(tika.words.internal.OutputSink b, ExpressionEvaluator evaluator, DigitalSignatureCollection dsCollection, IWarningCallback warningCallback2) throws Exception {
        final DigitalSignatureReader dsReader = new DigitalSignatureReader(warningCallback2);
        dsReader.collectSignatures(b, null, evaluator, dsCollection);
    }

    static void readSignatures(tika.words.internal.OutputSink b, tika.words.internal.KeyHolder keyHolder, 
        ExpressionEvaluator evaluator, DigitalSignatureCollection dsCollection, 
        IWarningCallback warningCallback2) throws Exception {
        // This path builds the reader with a null callback, so warn drops every warning; the
        // supplied key holder is used for all signatures instead of keys built from certificates.
        final DigitalSignatureReader dsReader = new DigitalSignatureReader(null);
        dsReader.collectSignatures(b, keyHolder, evaluator, dsCollection);
    }

    private void collectSignatures(tika.words.internal.OutputSink b, tika.words.internal.KeyHolder keyHolder, 
        ExpressionEvaluator evaluator, DigitalSignatureCollection digitalSignatures) throws Exception {

        // A null sink adds nothing to the collection.
        if (b == null)
            return;

        final tika.words.internal.XmlReader reader = new tika.words.internal.XmlReader(b);

        // A sink whose root is itself a Signature holds exactly one signature, read straight from
        // b.
        if ("Signature".equals(reader.getLocalName())) {
            digitalSignatures.add(readSignature(b, keyHolder, evaluator));
            return;
        }

        if (reader.hasElement("document-signatures")) {
            // Children are visited until the container's end element; index 0 of elementKeywords
            // is Signature, and anything else is skipped so the loop moves past it.
            while (!reader.isEndElement("document-signatures")) {
                switch (elementKeywords.indexOf(reader.getLocalName())) {
                case 0:
	                // Each Signature is cut out as its own XML text and re-encoded into a fresh
	                // buffer, so readSignature and the Id lookups of verifyReference see only that
	                // one signature, not its siblings.
	                final String content = reader.readElementXml();
	                final tika.words.internal.ByteBuffer2 stream = new tika.words.internal.ByteBuffer2(tika.words.internal.TextEncoding.getDefault().getBytes(content));
	                digitalSignatures.add(readSignature(stream, keyHolder, evaluator));
                	break;
                default:
                	reader.skipElement();
	                break;
                }
            }
        }
    }

    private DigitalSignature readSignature(tika.words.internal.OutputSink b, tika.words.internal.KeyHolder keyHolder, 
        ExpressionEvaluator evaluator) throws Exception {

        final DigitalSignature ds = new DigitalSignature(2);
        final ReferenceList references = new ReferenceList(evaluator);
        // Both stay null if the matching element is absent; when no key holder was passed,
        // certificate then reaches createKey as null.
        byte[] certificate = null;
        byte[] signatureValue = null;

        // SignedInfo is read through its own reader before the main walk; a null or empty result
        // later disables all verification.
        final String signedInfo = readSignedInfo(b);
        String algAlgorithm = "";
        final tika.words.internal.XmlReader reader = new tika.words.internal.XmlReader(b);

        // Each element met inside Signature is dispatched by its index in elementKeywords; names
        // without a case in the switch get no action here.
        while (reader.hasElement("Signature")) {
            switch (elementKeywords.indexOf(reader.getLocalName())) {
            case 1:
            	// The Algorithm attribute of SignatureMethod becomes the URI that getAlgorithmId
            	// maps; it is empty if the attribute is missing, which later yields id 0.
            	algAlgorithm = reader.getAttributeOrDefault("Algorithm", "");
            	break;
            case 2:
	            references.addReference(new SignatureReference(reader));
	            break;
            case 3:
            	certificate = tika.words.internal.CollectionUtil.decodeBase64(reader.readElementText());
            	break;
            case 4:
                signatureValue = tika.words.internal.CollectionUtil.decodeBase64(reader.readElementText());
                break;
            case 5:
	            // Object elements matter only when their Id names the valid or invalid
	            // signature-line image; the base64 text is decoded into the matching image.
	            final String idAttr = reader.getAttributeOrDefault("Id", "");
	            if ("idValidSigLnImg".equals(idAttr))
	                ds.setValidSignatureLineImage(tika.words.internal.CollectionUtil.decodeBase64(reader.readElementText()));
	            else if ("idInvalidSigLnImg".equals(idAttr))
	                ds.setInvalidSignatureLineImage(tika.words.internal.CollectionUtil.decodeBase64(reader.readElementText()));
	            break;
            case 6:
            	// SignatureProperty children are handled by readSignatureProperties, which loops
            	// within its own hasElement("SignatureProperty") scope.
            	readSignatureProperties(reader, ds);
            	break;
            case 7:
            	final String dateAttr = reader.readElementText();
            	ds.addDateTime(parseDate(dateAttr));
            	break;
            }
        }
        // Verification runs only with a non-empty SignedInfo; otherwise setValid is never called
        // and no tamper warning is issued.
        if (tika.words.internal.StringUtil.isNotEmpty(signedInfo)) {
        	// A passed key holder wins over the certificate, and the chosen key is stored on the
        	// signature either way.
        	final tika.words.internal.KeyHolder iKey = keyHolder == null ? tika.words.internal.FipsMode.createKey(certificate) : keyHolder;
            ds.setPublicKey(iKey);

            boolean isValid = verifySignedInfo(signedInfo, algAlgorithm, iKey, signatureValue);

            // The non-short-circuit &= still evaluates every reference after a failure, so each
            // SignatureReference gets its own valid flag; one false result makes the whole
            // signature invalid.
            for (SignatureReference reference : references)
                isValid &= reference.isExternal() ? verifyExternalReference(reference, evaluator) : verifyReference(reference, b);

            ds.setValid(isValid);
            // The same warning is raised whether SignedInfo or a reference digest failed.
            if (!ds.isValid())
                warn(16777216, 0, "Digital signature is invalid, document content was tampered.");
        }
        return ds;
    }

    /**
     * Only the first element inside Signature is examined: if it is not SignedInfo, null is
     * returned even when SignedInfo appears later.
     */
    private static String readSignedInfo(tika.words.internal.OutputSink b) throws Exception {
    	final tika.words.internal.XmlReader reader = new tika.words.internal.XmlReader(b);
        reader.hasElement("Signature");

        if ("SignedInfo".equals(reader.getLocalName()))
            return reader.readElementXml();

        return null;
    }

    /**
     * Canonicalization happens before the algorithm check, and an unsupported method URI makes the
     * check fail after getAlgorithmId has already warned.
     */
    private boolean verifySignedInfo(String signedInfo, String algAlgorithm, tika.words.internal.KeyHolder key, byte[] signatureValue) throws Exception {
        final byte[] stringData = canonicalXml(signedInfo);
        final int algId = getAlgorithmId(algAlgorithm);
        if (algId == 0)
            return false;
        return tika.words.internal.FipsMode.verifySignature(key, algId, stringData, signatureValue);
    }

    /**
     * Digests are compared byte by byte only when the lengths match, so a shorter or longer stored
     * value fails immediately; an unsupported digest URI returns false as well.
     */
    private boolean verifyDigest(byte[] data, String algDigest, byte[] digestValue) {
        final int algId = getAlgorithmId(algDigest);
        if (algId == 0)
            return false;
        // The id from getAlgorithmId selects the hash, so digest and signature URIs of the same
        // family share it: xmlenc#sha256 at index 11 and rsa-sha256 at index 10 both give 3.
        final byte[] computedDigest = tika.words.internal.CollectionUtil.computeHash(tika.words.internal.FipsMode.getHashAlgorithm(algId), data);
        return digestValue.length == computedDigest.length
            && tika.words.internal.ArrayUtil.arrayEquals(digestValue, computedDigest, digestValue.length);
    }

    /**
     * External data comes from the evaluator and passes through the reference's transforms, and
     * the resulting bytes are digested without XML canonicalization; the outcome is stored on the
     * reference and returned.
     */
    private boolean verifyExternalReference(SignatureReference reference, ExpressionEvaluator evaluator) throws Exception {
        final byte[] xmlData = reference.getTransforms().transform(evaluator.resolve(reference)).toByteArray();
        final byte[] digestValue = tika.words.internal.CollectionUtil.decodeBase64(reference.getDigestValue());
        reference.setValid(verifyDigest(xmlData, reference.getAlgorithm(), digestValue));
        return reference.isValid();
    }

    private boolean verifyReference(SignatureReference reference, tika.words.internal.OutputSink b) throws Exception {
        // The URI is looked up as an Id inside the same sink, so "#obj1" finds the element with Id
        // obj1; the && means the digest is computed only when isNotEmpty accepts the found text,
        // so a missing element marks the reference invalid.
        final String info = findElementTextById(b, reference.getUri());
        reference.setValid(tika.words.internal.StringUtil.isNotEmpty(info) && verifyDigest(canonicalXml(info), reference.getAlgorithm(), 
            tika.words.internal.CollectionUtil.decodeBase64(reference.getDigestValue())));
        return reference.isValid();
    }

    /**
     * Both SignedInfo and internally referenced elements go through this, so their bytes are
     * digested in the same canonical form; the XML-DSig namespace is set as the canonicalizer's
     * default.
     */
    private static byte[] canonicalXml(String text) throws Exception {
        final tika.words.internal.ByteBuffer2 xml = new tika.words.internal.ByteBuffer2(tika.words.internal.TextEncoding.getDefault().getBytes(text));
        final XmlCanonicalizer canonicalizer = new XmlCanonicalizer();
        canonicalizer.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        return canonicalizer.canonicalize(xml).toByteArray();
    }

    private int getAlgorithmId(String alg) {
        // The mapping goes by position in elementKeywords: indices 8-9 (the sha512 URIs) give 5,
        // 10-12 (the sha256 URIs) give 3, and 13-15 (the sha1 URIs) give 1.
        switch (elementKeywords.indexOf(alg)) {
        case 10:
	    case 11:
	    case 12:
	        return 3;
	    case 13:
	    case 14:
	    case 15:
	        return 1;
        case 8:
	    case 9:
	        return 5;
        }

        // Any other URI, including an empty one, is reported and yields 0, which every caller
        // treats as a failed check.
        warn(16777216, 0, tika.words.internal.MessageFormatter.format("Unsupported AlgorithmId value \'{0}\'.", alg));
        return 0;
    }

    private static String findElementTextById(tika.words.internal.OutputSink s, String id) throws Exception {
        // The first character is dropped unconditionally, so "#obj1" becomes obj1; an empty id
        // makes substring throw StringIndexOutOfBoundsException.
        id = id.substring(1);
        final tika.words.internal.XmlReader reader = new tika.words.internal.XmlReader(s);
        // The search is bounded by the root element's local name, and the first element with a
        // non-empty matching Id wins; later duplicates are never seen.
        final String localName = reader.getLocalName();

        while (reader.hasElement(localName)) {
            final String idAttr = reader.getAttributeOrDefault("Id", "");
            if (tika.words.internal.StringUtil.isNotEmpty(idAttr) && tika.words.internal.MessageFormatter.isEqual(idAttr, id))
                return reader.readElementXml();
        }
        return null;
    }

    /**
     * Dates from SignatureTime, date and SigningTime elements all go through parseDate and are
     * appended, so one signature may carry several date-times; unknown children are warned about
     * and skipped.
     */
    private void readSignatureProperties(tika.words.internal.XmlReader reader, DigitalSignature ds) {
        while (reader.hasElement("SignatureProperty")) {
            switch (elementKeywords.indexOf(reader.getLocalName())) {
	        case 16:
	        	readSignatureTime(reader, ds);
	        	break;
	        case 17:
	            readSignatureInfo(reader, ds);
	            break;
	        case 18:
	            final String dateAttr = reader.readElementText(); 
	            ds.addDateTime(parseDate(dateAttr));
	            break;
            default:
            	reportUnsupported(reader);
            	break;
            }
        }
    }

    /**
     * Only Value children hold the time; anything else is reported and skipped.
     */
    private void readSignatureTime(tika.words.internal.XmlReader reader, DigitalSignature ds) {
        while (reader.hasElement("SignatureTime")) {
            switch (elementKeywords.indexOf(reader.getLocalName())) {
	        case 19:
	            final String dateAttr = reader.readElementText();
	            ds.addDateTime(parseDate(dateAttr));
	            break;
            default:
            	reportUnsupported(reader);
            	break;
            }
        }
    }

    /**
     * Unlike the other property readers, this one skips unknown children silently, with no
     * warning.
     */
    private static void readSignatureInfo(tika.words.internal.XmlReader reader, DigitalSignature ds) {
        while (reader.hasElement("SignatureInfoV1")) {
            switch (elementKeywords.indexOf(reader.getLocalName())) {
	        case 20:
	        	ds.setComments(reader.readElementText());
	        	break;
	        case 21:
	        	// Keyword index 21 (SetupID) supplies the value passed to setSignatureType; empty
	        	// text becomes BinaryAttrValue.EMPTY.
	        	final String attribType = reader.readElementText();
	            final tika.words.internal.BinaryAttrValue s = tika.words.internal.StringUtil.isNotEmpty(attribType) ? 
	                new tika.words.internal.BinaryAttrValue(attribType) : tika.words.internal.BinaryAttrValue.EMPTY;
                ds.setSignatureType(s);
	            break;
	        case 22:
	            // The signature text is read but not kept.
	            reader.readElementText();
	            break;
	        case 23:
	            // Keyword index 23 (SignatureType) is turned into a flag: only the exact text "2"
	            // shows the signature line, and any other value, empty included, hides it.
	            final String attr = reader.readElementText();
	            ds.setShowSignatureLine("2".equals(attr));
	            break;
	        case 24:
	            // An empty image element sets the image bytes to null rather than being decoded.
	            final String signatureImage = reader.readElementText();
                ds.setImageBytes(tika.words.internal.StringUtil.isNotEmpty(signatureImage) ? tika.words.internal.CollectionUtil.decodeBase64(signatureImage) : null);
	            break;
	        case 25:
	            final String provId = reader.readElementText();
	            final tika.words.internal.BinaryAttrValue s1 = tika.words.internal.StringUtil.isNotEmpty(provId) ? 
	                new tika.words.internal.BinaryAttrValue(provId) : tika.words.internal.BinaryAttrValue.EMPTY;
                ds.setProviderId(s1);
	            break;
            default:
	            reader.skipElement();
	            break;
            }
        }
    }

    /**
     * All patterns in dateFormats are passed together with a calendar from CalendarFactory, and
     * DateTimeValue.parse decides which one matches.
     */
    private static tika.words.internal.DateTimeValue parseDate(String dateTime) {
        return tika.words.internal.DateTimeValue.parse(dateTime, dateFormats, tika.words.internal.CalendarFactory.getInstance(), 16);
    }

    /**
     * With no callback every warning is dropped silently; otherwise the message is wrapped in a
     * WarningInfo.
     */
    private void warn(int siType, int siSource, String message) {
        if (warningCallback != null)
            warningCallback.warning(new WarningInfo(16777216, 0, message));
    }

    /**
     * Skipping after the warning moves the reader past the whole unsupported element, so the
     * calling loop does not read into it.
     */
    private void reportUnsupported(tika.words.internal.XmlReader reader) {
        warn(16777216, 0, tika.words.internal.MessageFormatter.format("Import of element '{0}' is not supported by Aspose.Words.", reader.getLocalName()));
        reader.skipElement();
    }

    /**
     * Null when the reader was built by the key-holder overload of readSignatures.
     */
    private IWarningCallback warningCallback;
    /**
     * Date patterns handed to DateTimeValue.parse for every date element read.
     */
    private static String[] dateFormats = {"yyyy-MM-ddTHH:mm:ss,FF", "yyyy-MM-ddTHH:mm:ssZ", "yyyy-MM-ddTHH:mm:sszzz",
        "yyyy-MM-ddTHH:mm:ss.fzzz", "yyyy-MM-ddTHH:mm:ss.fffzzz"};
    /**
     * Switch cases throughout this class refer to positions in this table, so inserting, removing
     * or reordering an entry shifts every case number, including the algorithm mapping in
     * getAlgorithmId.
     */
    private static final tika.words.internal.KeywordTable elementKeywords = new tika.words.internal.KeywordTable("Signature", 
        "SignatureMethod", "Reference", "X509Certificate", "SignatureValue", "Object", 
        "SignatureProperty", "SigningTime", 
        "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512", 
        "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256", 
        "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", 
        "http://www.w3.org/2000/09/xmldsig#dsa-sha1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", 
        "http://www.w3.org/2000/09/xmldsig#sha1", 
        "SignatureTime", "SignatureInfoV1", "date", "Value", "SignatureComments", "SetupID", 
        "SignatureText", "SignatureType", "SignatureImage", "SignatureProviderId");
}

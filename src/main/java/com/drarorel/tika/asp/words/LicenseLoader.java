/*
 * Reads a license from a named file, a class path resource or a stream, parses it as XML with
 * DOCTYPE declarations refused, and checks that the Signature element verifies the Data element's
 * text under SHA256withRSA with some given key. Every failure ends in an exception; a method that
 * returns normally has accepted the license, and nothing is kept or returned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LicenseKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads a license file and verifies its signature. A license is an XML document whose root holds
 * a {@code Data} element (the licensed terms) and a {@code Signature} element (the base64 RSA
 * signature of the serialized {@code Data} text). A license is accepted only when the signature
 * verifies against one of the given keys; anything else is refused with an exception.
 */
class LicenseLoader
{
    /**
     * Finds the license by name (a file path, then a resource on the class path) and loads it.
     */
    void loadFromName(String licenseName, LicenseKeys keys) throws Exception
    {
        InputStream stream = openByName(licenseName);
        if (stream == null)
            throw new IllegalStateException("Cannot find license '" + licenseName + "'.");
        try
        {
            loadFromStream(stream, keys);
        }
        finally
        {
            // Closed in finally, so the stream is released even when the license fails.
            stream.close();
        }
    }

    /** Loads a license from the stream, verified against the default keys. */
    void loadFromStream(InputStream stream) throws Exception
    {
        loadFromStream(stream, LicenseKeys.getDefault());
    }

    private void loadFromStream(InputStream stream, LicenseKeys keys) throws Exception
    {
        byte[] bytes = readAll(stream);
        Element root = parse(bytes).getDocumentElement();
        Element data = childElement(root, "Data");
        Element signature = childElement(root, "Signature");
        if (data == null || signature == null)
            throw new IllegalStateException("The license is not valid: it lacks its data or signature.");
        // The signed bytes are the UTF-8 text content of Data, without its markup.
        byte[] signed = data.getTextContent().getBytes(StandardCharsets.UTF_8);
        byte[] signatureBytes;
        try
        {
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet,
            // so a signature wrapped over lines decodes; trim removes surrounding whitespace.
            signatureBytes = Base64.getMimeDecoder().decode(signature.getTextContent().trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalStateException("The license is not valid: its signature is malformed.", e);
        }
        if (!verify(signed, signatureBytes, keys))
            throw new IllegalStateException("The license is not valid: its signature does not verify.");
    }

    private static boolean verify(byte[] signed, byte[] signatureBytes, LicenseKeys keys) throws Exception
    {
        // With no keys nothing can verify, so the caller throws.
        if (keys == null || keys.isEmpty())
            return false;
        for (PublicKey key : keys.getKeys())
        {
            // A fresh Signature per key, since initVerify binds a single key to the object.
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signed);
            try
            {
                if (verifier.verify(signatureBytes))
                    return true;
            }
            catch (java.security.SignatureException e)
            {
                // A signature of the wrong shape for this key: try the next key.
            }
        }
        return false;
    }

    private static InputStream openByName(String licenseName) throws Exception
    {
        File file = new File(licenseName);
        if (file.isFile())
            return new FileInputStream(file);
        // When no file exists at the path, only its last name part is looked up, first relative to
        // this class's package, then through the context class loader if one is set.
        String fileName = file.getName();
        InputStream stream = LicenseLoader.class.getResourceAsStream(fileName);
        if (stream == null)
            stream = Thread.currentThread().getContextClassLoader() == null ? null
                    : Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        return stream;
    }

    private static org.w3c.dom.Document parse(byte[] bytes) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With DOCTYPE declarations refused, a license containing one fails to parse instead of
        // defining entities.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(bytes));
    }

    private static Element childElement(Element parent, String name)
    {
        // Only direct children of the root are searched and the first match wins, so a Data nested
        // deeper is not found.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    private static byte[] readAll(InputStream stream) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 at the end of the stream, ending the loop; a read that returns 0 also
        // ends it.
        while ((read = stream.read(buffer)) > 0)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }
}

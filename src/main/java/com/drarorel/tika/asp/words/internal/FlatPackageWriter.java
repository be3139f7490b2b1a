package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes a package as flat XML (Flat OPC): one pkg:package element with a pkg:part for every part,
 * relationships parts included, each with its name and content type. An XML part is written
 * inline in pkg:xmlData, any other in base64 in pkg:binaryData.
 */
public final class FlatPackageWriter extends PackageWriter
{
    public FlatPackageWriter()
    {
    }

    @Override
    public void save(InputSource output) throws Exception
    {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        xml.append("<?mso-application progid=\"Word.Document\"?>");
        xml.append("<pkg:package xmlns:pkg=\"").append(PACKAGE_NAMESPACE).append("\">");
        for (PartHandle part : getParts())
        {
            String contentType = part.getContentType() == null ? "" : part.getContentType();
            xml.append("<pkg:part pkg:name=\"").append(escape(part.getName()))
                    .append("\" pkg:contentType=\"").append(escape(contentType)).append("\"");
            byte[] data = part.getData();
            if (isXml(contentType))
            {
                xml.append("><pkg:xmlData>").append(stripDeclaration(new String(data, StandardCharsets.UTF_8)))
                        .append("</pkg:xmlData></pkg:part>");
            }
            else
            {
                xml.append(" pkg:compression=\"store\"><pkg:binaryData>")
                        .append(Base64.getMimeEncoder().encodeToString(data)).append("</pkg:binaryData></pkg:part>");
            }
        }
        xml.append("</pkg:package>");
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        output.write(bytes, 0, bytes.length);
    }

    private static boolean isXml(String contentType)
    {
        return contentType.endsWith("+xml") || contentType.endsWith("/xml");
    }

    /**
     * The part's XML without its declaration, so it can stand inside pkg:xmlData.
     */
    private static String stripDeclaration(String xml)
    {
        if (!xml.isEmpty() && xml.charAt(0) == '\uFEFF')
            xml = xml.substring(1);
        if (xml.startsWith("<?xml"))
        {
            int end = xml.indexOf("?>");
            if (end >= 0)
                xml = xml.substring(end + 2);
        }
        return xml;
    }

    private static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static final String PACKAGE_NAMESPACE = "http://schemas.microsoft.com/office/2006/xmlPackage";
}

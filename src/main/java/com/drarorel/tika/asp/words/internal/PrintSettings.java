package com.drarorel.tika.asp.words.internal;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Settings of one print request: the printer to print on (null for the default printer) and the
 * request attributes, such as page ranges, copies or orientation.
 */
public final class PrintSettings
{
    public PrintSettings()
    {
        attributes = new HashPrintRequestAttributeSet();
    }

    /**
     * Settings that carry a copy of the given attributes; later changes to the given set do not
     * reach them. Only attributes that apply to a print request are taken (a print service or
     * job state attribute is left out). A null set gives empty attributes.
     */
    public static PrintSettings fromAttributes(AttributeSet source)
    {
        PrintSettings settings = new PrintSettings();
        if (source != null)
        {
            for (Attribute attribute : source.toArray())
            {
                if (attribute instanceof PrintRequestAttribute)
                    settings.attributes.add(attribute);
            }
        }
        return settings;
    }

    /**
     * The name of the printer, or null to use the default printer.
     */
    public String getPrinterName()
    {
        return printerName;
    }

    public void setPrinterName(String value)
    {
        printerName = value;
    }

    /**
     * The request attributes; the set is live, so changes to it change these settings.
     */
    public PrintRequestAttributeSet getAttributes()
    {
        return attributes;
    }

    private String printerName;
    private final PrintRequestAttributeSet attributes;
}

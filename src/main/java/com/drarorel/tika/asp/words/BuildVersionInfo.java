package com.drarorel.tika.asp.words;

/**
 * Both getters return fixed literals, so the values never change at run time.
 */
public class BuildVersionInfo
{
    private BuildVersionInfo()
    {
    }

    /// <summary>
    /// The name of the component.
    /// </summary>
    public static String getProduct()
    {
        return "Aspose.Words for Java";
    }

    /// <summary>
    /// The version of the component.
    /// </summary>
    public static String getVersion()
    {
        return "21.1.0";
    }
}

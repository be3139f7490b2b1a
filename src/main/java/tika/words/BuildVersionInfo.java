package tika.words;

/**
 Provides access to properties that describe current version of the product*/
public class BuildVersionInfo
{
    /**
     * Only static accessors exist, so no instance is ever created.
     */
    private BuildVersionInfo()
    {
    }

    /**
     * Returns the product name.
     */
    public static String getProduct()
    {
        return "Aspose.Words for Java";
    }

    /// <summary>
    /// Returns the product version.
    /// </summary>
    public static String getVersion()
    {
        return "21.1.0";
    }
}

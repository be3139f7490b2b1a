package tika.words;

/**
 * Version information for a product.
 */
final class VersionInfo
{
	/**
	 * Public mutable static flags; any code in the program can change them.
	 */
	public static boolean evaluationMode = false;
	
	public static boolean debugEnabled = false;
	
    /**
     * Gets a string representation version of the product.
     */
    public static String getVersion()
    {
        return "Aspose.Words for Java 21.1.0";
    }
}

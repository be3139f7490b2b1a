package tika.words;

import tika.words.internal.LogHelper;
import tika.words.internal.NativeLoader;

import java.util.Map;

/**
 * Performs native Windows calls for font information, printer metrics and registry values.
 */
public class WindowsNativeCall
{
	/**
	 * Creates the global printer DC.
	 */
	public native void createGlobalPrinterDC( String driver);

	/**
	 * Deletes the global printer DC.
	 */
	public native void deleteGlobalPrinterDC();

	/**
	 * Returns a map of font names to their pitch and family flags.
	 */
	public native Map<String, Byte> getFontsPitchAndFamily();

	/**
	 * Extracts printer metrics for the font.
	 */
	public native double[] getPrinterFontMetrics( String fontName, float size, int weight, byte charSet, boolean bool);
	/**
	 * Gets the width of a character in points.
	 */
	public native int getCharWidthPoints( int charCode, String fontName, float size, int weight, byte charSet, boolean italic);

	/**
	 * Gets the widths of several characters in points.
	 */
	public native int[] getCharWidthsPoints( int[] charCodes, String fontName, float size, int weight, byte charSet, boolean italic);
	/**
	 * Retrieves the vertical resolution of the device in dots per inch.
	 */
	public native int getDpiY();


	/**
	 * Reads the string values of a registry key.
	 * 
	 * @param hKey The root registry key.
	 * @param subKey Identifies the subkey from which to read the values.
	 * @return values of the specified subkey.
	 */
	public native Map<String, String> readRegistryStringValues( int hKey, String subKey);

	/**
	 * The native methods are reachable only through getInstance, which returns null unless the
	 * library loaded.
	 */
	private WindowsNativeCall()
	{
	}

	/**
	 * Returns an object to use native Windows methods or null,
	 * if the platform is not supported or the native library is not loaded.
	 * 
	 * @return Object to use native methods or null if library is not loaded.
	 */
	public static synchronized WindowsNativeCall getInstance()
	{
		// Both conditions are checked on every call, before any instance is created. Callers must
		// handle a null result.
		if (NativeLoader.isSupportedPlatform() == false || libraryLoaded == false)
		{
			return null;
		}

		// Creation happens under the class lock taken by synchronized, so at most one instance is
		// ever built.
		if (instance == null)
		{
			instance = new WindowsNativeCall();

		}

		return instance;
	}

	/**
	 * Written only in the static initializer. It stays false if loading throws or returns false.
	 */
	private static boolean libraryLoaded;
	private static volatile WindowsNativeCall instance;

	/**
	 * Runs once when the class is loaded. Any Throwable, including link errors, is logged and
	 * swallowed, so the class still initialises and getInstance reports unavailability as null.
	 */
	static
	{
		try
		{
			NativeLoader loader = new NativeLoader();
			libraryLoaded = loader.load();
		}
		catch (Throwable t)
		{
			LogHelper.logSevereThrowable(t);
		}

		// Logged after both outcomes, so the log shows false whenever loading failed or threw.
		LogHelper.logWarning("Is library loaded: " + libraryLoaded);
	}

}

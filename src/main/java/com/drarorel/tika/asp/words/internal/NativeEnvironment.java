package com.drarorel.tika.asp.words.internal;

/**
 * The platform the engine runs on and the optional native helper library used on Windows for
 * printer font metrics and registry values. The library is looked up by name on the library path;
 * none ships with the engine, so without it every caller falls back to its Java code.
 */
public final class NativeEnvironment
{
    /** The name the native helper library is looked up by (a .dll on Windows). */
    private static final String LIBRARY_NAME = "WindowsNativeCall";

    public NativeEnvironment()
    {
    }

    /** True when the operating system is Windows. */
    public static boolean isWindows()
    {
        String os = System.getProperty("os.name");
        return os != null && os.toLowerCase(java.util.Locale.ROOT).startsWith("windows");
    }

    /**
     * Loads the native helper library on Windows; false on other systems or when the library is
     * not on the library path.
     */
    public boolean tryLoadLibrary()
    {
        if (!isWindows())
            return false;
        try
        {
            System.loadLibrary(LIBRARY_NAME);
            return true;
        }
        catch (UnsatisfiedLinkError | SecurityException e)
        {
            return false;
        }
    }
}

/*
 * Exposes native Windows calls for font metrics, printer device contexts, DPI and registry reads
 * through one lazily created instance, handed out only when the OS is Windows and the static
 * loader succeeded.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Log;
import com.drarorel.tika.asp.words.internal.NativeEnvironment;
import java.util.Map;

/**
 A helper class used to access information using the native DLL.
 */
public class WindowsNativeCall {
    private static boolean libraryLoaded = false;

    static {
        // Any Throwable, including a link error, is logged and leaves libraryLoaded false, so
        // class initialization still completes.
        try {
            NativeEnvironment nativeEnv = new NativeEnvironment();
            libraryLoaded = nativeEnv.tryLoadLibrary();
        } catch (Throwable ee) {
            Log.error(ee);
        }
        Log.info("Is library loaded: " + libraryLoaded);
    }

    public native double[] getPrinterFontMetrics(String name, float sizeInPoint, int weight, byte charset, boolean italic);

    public native int getCharWidthPoints(int intchar, String name, float sizeInPoint, int weight,
                                         byte charset, boolean italic);

    public native int[] getCharWidthsPoints(int[] intchars, String name, float sizeInPoint, int weight,
                                            byte charset, boolean italic);

    public native Map<String, Byte> getFontsPitchAndFamily();

    public native int getDpiY();

    public native void createGlobalPrinterDC(String printerName);

    public native void deleteGlobalPrinterDC();

    public native Map<String, String> readRegistryStringValues(int hive, String key);

    /* Hidden constructor */
    private WindowsNativeCall() {
    }

    private static volatile WindowsNativeCall instance;

    /**
     * Returns null when not on Windows or when loading failed, so callers must check for null
     * before any native call; the synchronized lock keeps creation to one instance.
     */
    public static synchronized WindowsNativeCall getInstance() {
        if (!NativeEnvironment.isWindows() || !libraryLoaded) {
            return null;
        }

        if (instance == null) {
            instance = new WindowsNativeCall();
        }
        return instance;
    }
}

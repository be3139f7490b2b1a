/*
 * Runs reg query for one key and turns its output into a map from value name to data, keeping only
 * string-typed values. The system check comes first, so other systems get an empty map without
 * starting a process. The output is read to its end before waiting for the process. Error output
 * is merged into the same stream, and any line that is not a value line is dropped.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the string values of a key of the Windows registry, through the system's reg.exe
 * ("reg query"). Elsewhere there is no registry and every key reads as empty.
 */
public final class RegistryReader
{
    /** The hive HKEY_CURRENT_USER, as the Windows API numbers it (0x80000001). */
    public static final int HKEY_CURRENT_USER = Integer.MIN_VALUE + 1;
    /** The hive HKEY_LOCAL_MACHINE (0x80000002). */
    public static final int HKEY_LOCAL_MACHINE = Integer.MIN_VALUE + 2;

    public RegistryReader()
    {
    }

    /**
     * The string values (REG_SZ and REG_EXPAND_SZ) of the key in the hive, by value name, in the
     * order the registry lists them; empty when the key does not exist or there is no registry.
     */
    public Map<String, String> readRegistryStringValues(int hive, String key) throws Exception
    {
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // os.name is lower-cased with Locale.ROOT so the test does not depend on the default
        // locale.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"))
            return values;

        String hiveName;
        switch (hive)
        {
            case HKEY_CURRENT_USER:
                hiveName = "HKCU";
                break;
            case HKEY_LOCAL_MACHINE:
                hiveName = "HKLM";
                break;
            default:
                // Any other hive value throws before a process is started.
                throw new IllegalArgumentException("Unsupported registry hive.");
        }

        // Error text, such as the message for a missing key, comes through the same reader; it
        // lacks the value-line form and so adds nothing.
        Process process = new ProcessBuilder("reg", "query", hiveName + "\\" + key).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset())))
        {
            String line;
            while ((line = reader.readLine()) != null)
                parseValueLine(line, values);
        }
        finally
        {
            // The wait runs even when reading failed. A process still running after 30 seconds is
            // destroyed, and the values read so far are returned.
            if (!process.waitFor(30, TimeUnit.SECONDS))
                process.destroy();
        }
        return values;
    }

    /**
     * A value line of reg query reads "    name    REG_SZ    data", the fields separated by four
     * spaces.
     */
    private static void parseValueLine(String line, Map<String, String> values)
    {
        if (!line.startsWith("    "))
            return;
        // Lines without the leading four spaces, such as the line naming the key, are skipped.
        String text = line.substring(4);
        int typeStart = text.indexOf("    REG_");
        if (typeStart < 0)
            return;
        String name = text.substring(0, typeStart);
        // For "    Path    REG_SZ    C:\x", the name is Path, rest is "REG_SZ    C:\x", the type
        // is REG_SZ and the data is C:\x.
        String rest = text.substring(typeStart + 4);
        int dataStart = rest.indexOf("    ");
        String type = dataStart < 0 ? rest : rest.substring(0, dataStart);
        if (!"REG_SZ".equals(type) && !"REG_EXPAND_SZ".equals(type))
            return;
        // A value line with no data part stores an empty string. A repeated name keeps the last
        // data read.
        values.put(name, dataStart < 0 ? "" : rest.substring(dataStart + 4));
    }
}

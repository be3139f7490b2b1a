/*
 * Splits generator text into an application name and a packed version and stores each in the given
 * built-in properties, leaving either one unchanged when the text does not supply it.
 */
package com.drarorel.tika.asp.words;

/**
 * Parses the text of an RTF generator destination, such as "Editor Name 11.0.5604;", into the
 * name of the application and its version. The version is packed as the built-in Version
 * property keeps it: the major number in the high 16 bits and the build number in the low 16.
 */
final class GeneratorParser
{
    private GeneratorParser()
    {
    }

    /**
     * The name is the text before the last space-separated token that starts with a digit; that
     * token is the version. Without such a token the whole text is the name and the version is
     * left as it is.
     */
    static void parse(String text, BuiltInDocumentProperties properties)
    {
        if (text == null)
            return;

        String value = text.trim();
        // The destination text ends with a semicolon.
        if (value.endsWith(";"))
            value = value.substring(0, value.length() - 1).trim();
        // Text that is only a semicolon or blank sets nothing.
        if (value.length() == 0)
            return;

        int split = value.lastIndexOf(' ');
        String versionText = split < 0 ? value : value.substring(split + 1);
        // For "Editor Name" the last token does not start with a digit, so the whole text becomes
        // the name and the version is not set.
        if (versionText.length() == 0 || !Character.isDigit(versionText.charAt(0)))
        {
            properties.setNameOfApplication(value);
            return;
        }

        if (split > 0)
            properties.setNameOfApplication(value.substring(0, split).trim());

        String[] parts = versionText.split("\\.");
        int major = parseNumber(parts[0]);
        // For "11.0.5604" major is 11 and build 5604, taken from the last part, and the middle
        // parts are ignored, so the packed value is 11 << 16 | 5604 = 726500; "12" alone gives
        // build 0.
        int build = parts.length > 1 ? parseNumber(parts[parts.length - 1]) : 0;
        properties.setVersion(((major & 0xffff) << 16) | (build & 0xffff));
    }

    /** The leading digits of the text as a number; 0 when it has none. */
    private static int parseNumber(String text)
    {
        int value = 0;
        // Reading stops at the first non-digit, so "5604a" gives 5604.
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)) && value < 0xffff; i++)
            value = value * 10 + (text.charAt(i) - '0');
        return value;
    }
}

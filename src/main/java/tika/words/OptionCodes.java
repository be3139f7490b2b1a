/*
 * Converts between option keywords in text form and the integer codes used internally, for
 * settings such as revision views, compression, view type, zoom, mail-merge destination, HTML
 * version, style references, sign switches, editor roles and navigation. Most pairs use a static
 * EnumTable filled in a static block: the parse method calls getValue with a fallback code, and
 * the format method calls getName with a fallback string. The view type and clean flag methods
 * instead take the keyword's position in one shared KeywordTable and map it through a switch. All
 * tables are filled during class initialization, before any of these methods can run.
 */
package tika.words;

import tika.words.internal.EnumTable;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

final class OptionCodes
{
    static int parseRevisionsView(String str)
    {
        // The fallback -1 equals the code registered for "none", so formatting that code gives
        // "none" back.
        return revisionsViewOptions.getValue(str, -1);
    }

    static String formatRevisionsView(int value)
    {
        return revisionsViewOptions.getName(value, "none");
    }

    static int parseCompressionMode(String str)
    {
        return compressionOptions.getValue(str, 0);
    }

    static String formatCompressionMode(int value)
    {
        return compressionOptions.getName(value, "DontCompress");
    }

    static int parseCleanFlag(String str)
    {
        // Only "clean", at index 0 of viewTypes, sets the flag. Every other keyword gives 0, which
        // formatCleanFlag turns into an empty string.
        switch (viewTypes.indexOf(str))
        {
            case 0:	return 1;
            default:	return 0;
        }
    }

    static String formatCleanFlag(int value)
    {
        switch (value)
        {
            case 1:	return "clean";
            default:	return "";
        }
    }

    static int parseViewType(String str)
    {
        // This switch maps the keyword's position in viewTypes, not a table value. For example,
        // "normal" is index 1 and returns 4, and formatViewType turns 4 back into "normal".
        // "outline" and "masterPages" both give 3, so formatting 3 always yields "masterPages".
        // "print" gives 1, for which formatViewType returns "". "clean" falls to the default here
        // and is handled by parseCleanFlag.
        switch (viewTypes.indexOf(str))
        {
            case 1:	return 4;
            case 2:	return 1;
            case 3:	return 3;
            case 4:	return 3;
            case 5:	return 5;
            default:	return 1;
        }
    }

    static String formatViewType(int value)
    {
        switch (value)
        {
            case 4:	return "normal";
            case 3:	return "masterPages";
            case 5:	return "web";
            default:	return "";
        }
    }

    static int parseStyleReference(String str, CompatibilitySettings compatibilityOptions)
    {
        // str must be non-empty, because charAt(0) throws on an empty string. A leading digit
        // sends the whole string through NumberParser and StyleReferenceConverter and skips the
        // keyword table.
        if (Character.isDigit(str.charAt(0)))
        {
            return StyleReferenceConverter.fromNumber(NumberParser.parse(str));
        }

        // This runs only on the keyword path, before the lookup. The lookup's fallback 2 is the
        // code registered for "default".
        compatibilityOptions.ensureAtLeastOne();
        return styleReferences.getValue(str, 2);
    }

    static String formatStyleReference(int value)
    {
        return styleReferences.getName(value, "default");
    }

    static int parseZoomType(String str)
    {
        return zoomTypes.getValue(str, 0);
    }

    static String formatZoomType(int value)
    {
        return zoomTypes.getName(value, "none");
    }

    static int parseMergeDestination(String str)
    {
        return mergeDestinations.getValue(str, 0);
    }

    static String formatMergeDestination(int value)
    {
        return mergeDestinations.getName(value, "");
    }

    static int parseHtmlVersion(String str)
    {
        return htmlVersions.getValue(str, 0);
    }

    static String formatHtmlVersion(int value)
    {
        return htmlVersions.getName(value, "");
    }

    static int parseRepeatPosition(String str)
    {
        return positions.getValue(str, 0);
    }

    static String formatRepeatPosition(int value)
    {
        return positions.getName(value,"");
    }

    static int parseSignSwitch(String str)
    {
        return signSwitches.getValue(str, 0);
    }

    static String formatSignSwitch(int value)
    {
        return signSwitches.getName(value, "");
    }

    static int parseEditorRole(String str)
    {
        return editorRoles.getValue(str, 0);
    }

    static String formatEditorRole(int value)
    {
        return editorRoles.getName(value, "");
    }

    static int parseNavigationDirection(String str)
    {
        // The fallback 2 is the code registered for the empty keyword, so an unlisted direction
        // and "" both produce 2.
        return navigationDirections.getValue(str, 2);
    }

    static String formatNavigationDirection(int value)
    {
        return navigationDirections.getName(value, "");
    }

    private static EnumTable revisionsViewOptions = new EnumTable();
    static
    {
        revisionsViewOptions.add("trackedChanges", 0);
        revisionsViewOptions.add("comments", 1);
        revisionsViewOptions.add("forms", 2);
        revisionsViewOptions.add("readOnly", 3);
        revisionsViewOptions.add("none", -1);
    }

    private static EnumTable compressionOptions = new EnumTable();
    static
    {
        compressionOptions.add("doNotCompress", 0);
        compressionOptions.add("compressPunctuation", 1);
        compressionOptions.add("compressPunctuationAndJapaneseKana", 2);
    }

    private static EnumTable zoomTypes = new EnumTable();
    static
    {
        zoomTypes.add("none", 0);
        zoomTypes.add("fullPage", 1);
        zoomTypes.add("bestFit", 2);
        zoomTypes.add("textFit", 3);
    }

    /**
     * The order of these keywords fixes the indices that parseCleanFlag and parseViewType switch
     * on. Inserting or reordering a keyword shifts every one of those mappings.
     */
    private final static KeywordTable viewTypes = new KeywordTable("clean", "normal", "print", "outline", "masterPages", "web");

    private static EnumTable mergeDestinations = new EnumTable();
    static
    {
        mergeDestinations.add("letter", 1);
        mergeDestinations.add("eMail", 2);
    }

    private static EnumTable htmlVersions = new EnumTable();
    static
    {
        htmlVersions.add("W3C XHTML+CSS1", 1);
        htmlVersions.add("W3C HTML4+CSS1", 2);
        htmlVersions.add("W3C XHTML+CSS2", 3);
        htmlVersions.add("W3C HTML4+CSS2", 4);
    }

    /**
     * The codes do not follow keyword order; "default" holds 2, the fallback parseStyleReference
     * passes on the keyword path.
     */
    private static EnumTable styleReferences = new EnumTable();
    static
    {
        styleReferences.add("basedOn", 4);
        styleReferences.add("font", 3);
        styleReferences.add("name", 0);
        styleReferences.add("priority", 1);
        styleReferences.add("type", 5);
        styleReferences.add("default", 2);
    }

    private static EnumTable positions = new EnumTable();
    static
    {
        positions.add("after", 1);
        positions.add("before", 0);
        positions.add("repeat", 2);
    }

    private static EnumTable signSwitches = new EnumTable();
    static
    {
        // parseSignSwitch passes 0, the code of "--", as its fallback, so that code and the
        // fallback coincide.
        signSwitches.add("+-", 1);
        signSwitches.add("-+", 2);
        signSwitches.add("--", 0);
    }

    private static EnumTable editorRoles = new EnumTable();
    static
    {
        // The empty keyword holds code 0, which is also the fallback parseEditorRole passes.
        editorRoles.add("", 0);
        editorRoles.add("administrators", 1);
        editorRoles.add("contributors", 2);
        editorRoles.add("current", 3);
        editorRoles.add("editors", 4);
        editorRoles.add("everyone", 5);
        editorRoles.add("none", 6);
        editorRoles.add("owners", 7);
    }

    private static EnumTable navigationDirections = new EnumTable();
    static
    {
        navigationDirections.add("next", 0);
        navigationDirections.add("prev", 1);
        navigationDirections.add("", 2);
    }
}

/*
 * Lists installed font files as FontFile entries, taking the Windows or Unix path by operating
 * system; any exception yields an empty list. On Windows it merges the Fonts folder with registry
 * entries in one list keyed by path; elsewhere it walks each known font folder recursively and
 * sorts each folder's files by name.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.Collections;

public final class SystemFontProvider extends FontSourceBase {

    public SystemFontProvider() {
        super();
    }

    public final Iterable<FontData> getFontDataInternal() {
        return getFontData();
    }

    /**
     * @Object  Lists the font files installed on this system
     * @Return  font data, empty on failure
     * */
    public static Iterable<FontData> getFontData() {
        try {
            if (OsInfo.isWindows()) {
                return getWindowsFontData();
            }
            else {
                return getUnixFontData();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static Iterable<FontData> getWindowsFontData() throws Exception {
        // Keyed by path, so a file found both in the folder and in the registry is listed once.
        ExtensionList<String> paths = new ExtensionList<>(false);

        String path = FontSources.getWindowsFontDir();
        // If the Windows folder is missing, the registry is not read and the result is empty.
        if (StringUtil.hasText(path) && FileUtils.isDirectory(path)) {
            // This listing does not descend into subfolders, unlike the Unix branch.
            for (String file : CollectionUtil.listFiles(path, false)) {
                paths.set(file, file);
            }

            FontSources.collectWindowsFonts(paths);

            ArrayList<FontData> result = new ArrayList<>();

            ExtensionList.Cursor<String> cursor = paths.cursor();
            while (cursor.moveNext()) {
                path = cursor.current();
                // Each path is checked with isValidFile before a FontFile is built; the Unix
                // branch adds files without this check.
                if (StringUtil.hasText(path) && CollectionUtil.isValidFile(path)) {
                    CollectionUtil.add(result, new FontFile(path));
                }
            }

            return result;
        }

        return new ArrayList<>();
    }

    private static Iterable<FontData> getUnixFontData() throws Exception {
        ArrayList<FontData> result = new ArrayList<>();

        for (String fontPath : getFontDirs()) {

            String path = fontPath;

            if (!StringUtil.hasText(path) || !FileUtils.isDirectory(path)) {
                continue;
            }

            ArrayList<String> files = CollectionUtil.listFiles(path, true);

            // Files are sorted only within each folder; folders still follow the order from
            // getFontDirs.
            Collections.sort(files, FontNameComparator.BY_NAME);

            for (String file : files) {
                CollectionUtil.add(result, new FontFile(file));
            }
        }

        return result;
    }

    /**
     * @Object      Get Font Directories
     * */
    public static String[] getFontDirs() throws Exception {
        // Family 2 falls through to the Mac list; any unknown family gets an empty array, so no
        // fonts are found.
        switch (OsInfo.getOsFamily()) {
            case 0: // Windows
                return new String[]{FontSources.getWindowsFontDir()};
            case 1: // Linux
                return FontSources.getLinuxFontDirs();
            case 2:
                // no break intentional
            case 4:  // Mac
                return FontSources.getMacFontDirs();
            case 3: // Android
                return FontSources.getAndroidFontDirs();
            default:
                return new String[0];
        }
    }

}

/*
 * Lists the font files found on this machine as FontFile3 sources. On Windows it merges files from
 * the Windows font directory with absolute paths from the registry, de-duplicated by filename and
 * filtered by isFontFile. On other systems it walks the platform's directory list and adds every
 * file it finds, in case-insensitive order within each directory.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class SystemFontProvider extends BaseFontSource {
    @Override
    public final Iterable<FontFile2> getFontDataInternal() {
        return getFontData();
    }

    public static Iterable<FontFile2> getFontData() {

        // Any failure during discovery yields an empty list and is not thrown, so a font search
        // can go on with other sources.
        try {
            return Platform.isWindows() ? loadWindowsFonts() : loadFontsFromDirs();
        } catch (Exception e) {

            return new ArrayList();
        }
    }

    private static Iterable<FontFile2> loadWindowsFonts() throws Exception {
        // Keys are the filenames, so a path found both in the directory and in the registry is
        // stored only once.
        EndMarkerMap<String> fontFilenames = new EndMarkerMap<String>(false);
        String fontDir = FontUtil.getWindowsFontDir();
        String fontFilename;
        // The registry is read only when the font directory exists. Without it, the result is an
        // empty list.
        if (StringUtil2.isNotEmpty(fontDir) && FileCheck.isValidDir(fontDir)) {
            ArrayList<String> files = NodeUtils.listFiles(fontDir, false);
            Iterator iterator = files.iterator();

            while (iterator.hasNext()) {
                fontFilename = (String) iterator.next();
                fontFilenames.put(fontFilename, fontFilename);
            }

            FontUtil.collectRegistryFonts(fontFilenames);
            ArrayList<FontFile2> fontSources = new ArrayList();
            EndMarkerMap.Cursor cursor = fontFilenames.cursor();

            while (cursor.moveNext()) {
                fontFilename = (String) cursor.value();
                // Only the Windows branch filters by isFontFile; the directory branch below adds
                // every listed file.
                if (StringUtil2.isNotEmpty(fontFilename) && NodeUtils.isFontFile(fontFilename)) {
                    NodeUtils.addItem(fontSources, new FontFile3(fontFilename));
                }
            }

            return fontSources;
        } else {
            return new ArrayList();
        }
    }

    private static Iterable<FontFile2> loadFontsFromDirs() throws Exception {
        ArrayList<FontFile2> sources = new ArrayList();
        String[] dirs = getFontDirectories();
        int count = dirs.length;

        for (int i = 0; i < count; ++i) {
            String fontDir = dirs[i];
            if (StringUtil2.isNotEmpty(fontDir) && FileCheck.isValidDir(fontDir)) {
                ArrayList<String> fileNames = NodeUtils.listFiles(fontDir, true);
                // Sorting gives a repeatable order within each directory, and directories keep the
                // priority order of getFontDirectories.
                Collections.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
                Iterator iterator = fileNames.iterator();

                while (iterator.hasNext()) {
                    String fileName = (String) iterator.next();
                    NodeUtils.addItem(sources, new FontFile3(fileName));
                }
            }
        }

        return sources;
    }

    public static String[] getFontDirectories() throws Exception {
        // Types 2 and 4 share the macOS directory list. Any unlisted type gets an empty array, so
        // loadFontsFromDirs returns no fonts.
        switch (Platform.getOsType()) {
        case 0:
            return new String[]{FontUtil.getWindowsFontDir()};
        case 1:
            return FontUtil.getUnixFontDirs();
        case 2:
        case 4:
            return FontUtil.getMacFontDirs();
        case 3:
            return FontUtil.getLinuxFontDirs();
        default:
            return new String[0];
        }
    }
}

/*
 * Loads the default theme from the bundled theme1.xml resource the first time any instance is
 * asked, and stores it in a static field shared by all instances. Loading builds an empty
 * main-document reader over an in-memory stub part, then swaps in a reader over the theme XML so
 * that ThemePartReader can parse it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PartHandle;

/**
 * Resolves the default theme once per JVM and hands back the cached copy.
 */
final class ThemeProvider implements ThemeSource  {
    private static Theme cachedTheme;

    @Override
    public final Theme getTheme() throws Exception {
        // The outer check avoids taking the lock once the theme is loaded. The inner check stops a
        // thread that waited on the lock from loading the theme again.
        if (cachedTheme == null) {
            synchronized (lock) {
                if (cachedTheme == null)
                    cachedTheme = loadDefaultTheme();
            }
        }
        return cachedTheme;
    }

    private static Theme loadDefaultTheme() throws Exception {
        String resourcePath = "Aspose.Words.Resources.theme1.xml";
        InputSource inputSource = FontUtil.loadResource("Aspose.Words.Resources.theme1.xml", Document.class);
        try {
            // The stream is rewound so parsing starts at the first byte.
            inputSource.seek(0L);
            PartElement docReader = new PartElement(inputSource, new DocumentCompliance());
            MainDocumentParser reader;
            (reader = DocumentReaderFactory.createEmptyReader(createThemeSource())).swapReader(docReader);
            return ThemePartReader.readDefaultTheme(reader);
        } finally {
            // The resource stream is closed even when parsing throws.
            if (inputSource != null)
                inputSource.close();
        }
    }

    private static PartHandle createThemeSource() throws Exception {
        PartHandle partHandle;
        (partHandle = new PartHandle("document.xml", "test")).setStream(new ByteBuffer2());
        NodeUtils.writeText("<document />", partHandle.getStream());
        partHandle.getStream().seek(0L);
        return partHandle;
    }

    private static Object lock = new Object();
}

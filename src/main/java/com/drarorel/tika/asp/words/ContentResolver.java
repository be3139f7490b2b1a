package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Only resolveBytes may throw a checked exception. None of the other lookups here declare one.
 */
interface ContentResolver
{
    String getString(int textExtractMarkerId);

    String resolveBytes(byte[] bytes) throws Exception;

    String resolveLink(String name);

    String formatColor(com.drarorel.tika.asp.words.internal.Color2 color);

    ArrayList<String> getAllNames();

    DocumentShapeState getState();

    String getBaseUri();

    String getResourcePath();

    boolean isInsideField();

    boolean isInlineMode();
}

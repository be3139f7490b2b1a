/*
 * Strips the relationships parts from a zip package writer just before it saves, so that the
 * relationships entries come only from the writer's own model.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The last step before a zip package is saved. The zip package writes its content types and the
 * relationships of the package and of every part from its own model when it saves, so the
 * relationships parts that the package finishing step registered as parts are taken out again;
 * otherwise each would be written twice.
 */
public final class ZipPackageFinisher
{
    private ZipPackageFinisher()
    {
    }

    /**
     * @param prettyFormat how the relationships parts were formatted; the zip package formats its
     *                     own relationships.
     */
    public static void finish(ZipPackageWriter packageWriter, boolean prettyFormat) throws Exception
    {
        // Names are collected first and removed afterwards, so no part is removed while the
        // writer's part names are still being walked.
        ArrayList<String> relationshipParts = new ArrayList<String>();
        for (String name : packageWriter.getPartNames())
        {
            // A name must both end in .rels and sit under a _rels/ folder: "/_rels/.rels" and
            // "/word/_rels/document.xml.rels" match, while "/word/foo.rels" does not.
            if (name.endsWith(".rels") && name.contains("_rels/"))
                relationshipParts.add(name);
        }
        for (String name : relationshipParts)
            packageWriter.removePart(name);
    }
}

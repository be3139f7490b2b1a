/*
 * Saves an OpcDocument as a zip file whose entry order and compression level it controls. The base
 * class first writes the whole package into an in-memory image. That image is unpacked entry by
 * entry into a map, its names are sorted by the comparator when one is given, and the entries are
 * packed again into a new zip. Names carry a leading '/' only while they are sorted, so the
 * comparator sees part names, and they lose it again as entry names. The finished zip is written
 * to the output in one piece.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An Open Packaging Conventions package written as a zip file, its entries in the order the part
 * name comparator gives (names with a leading '/', e.g. "/[Content_Types].xml") and compressed
 * at the given deflate level. Without a comparator the entries keep the order in which the parts
 * were added.
 */
public final class ZipPackageWriter extends OpcDocument
{
    public ZipPackageWriter()
    {
        // With no comparator and the deflater's default level, entries keep the order of the image
        // written by the base save.
        this(null, java.util.zip.Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * @param partOrder     orders the entries by part name; null keeps the order of addition.
     * @param deflateLevel  0 (no compression) to 9, or -1 for the default.
     */
    public ZipPackageWriter(Comparator partOrder, int deflateLevel)
    {
        this.partOrder = partOrder;
        this.deflateLevel = deflateLevel;
    }

    @Override
    public void save(InputSource output) throws Exception
    {
        ByteBuffer2 image = new ByteBuffer2();
        // The base save writes into the buffer, which must be rewound before it can be read back.
        super.save(image);
        image.setPosition(0);

        // The package image is read back and written again, entry by entry, in part order.
        LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(InputSource.toInputStream(image));
        // Each entry is read to its end before getNextEntry moves on, and the '/' prefix gives the
        // comparator part names rather than entry names.
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            entries.put("/" + entry.getName(), readAll(in));

        ArrayList<String> names = new ArrayList<String>(entries.keySet());
        if (partOrder != null)
            names.sort(partOrder);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buffer);
        zip.setLevel(deflateLevel);
        for (String name : names)
        {
            zip.putNextEntry(new ZipEntry(name.substring(1)));
            zip.write(entries.get(name));
            zip.closeEntry();
        }
        // finish writes the central directory but leaves the byte buffer open, so its content can
        // be taken next.
        zip.finish();

        byte[] data = buffer.toByteArray();
        output.write(data, 0, data.length);
    }

    private static byte[] readAll(ZipInputStream stream) throws Exception
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count = stream.read(buffer); count > 0; count = stream.read(buffer))
            result.write(buffer, 0, count);
        return result.toByteArray();
    }

    private final Comparator partOrder;
    private final int deflateLevel;
}

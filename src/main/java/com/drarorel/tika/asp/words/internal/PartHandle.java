/*
 * Holds one package part in memory: a name that must not be null, a content type, a mutable
 * ByteBuffer2 for its data and a Relationships list made on first use. resolve turns relationship
 * targets into absolute part names by joining a relative target to the folder of the source part
 * and folding out "." and ".." segments; resolveTarget, resolveTargetName and
 * getRelationshipTarget all go through it. setStream or setContent swap the data, and getData
 * reads it back as a copy.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A part of an Open Packaging Conventions package: its absolute name (such as
 * "/word/document.xml"), its content type, its data held in memory and the relationships that
 * start from it.
 */
public class PartHandle
{
    /**
     * A part with no data yet; getStream gives an empty buffer to fill.
     */
    public PartHandle(String name, String contentType)
    {
        this(name, contentType, new ByteBuffer2());
    }

    public PartHandle(String name, String contentType, ByteBuffer2 stream)
    {
        // Only the name is checked; the content type and the given stream may be null.
        if (name == null)
            throw new NullPointerException("name");

        this.name = name;
        this.contentType = contentType;
        this.stream = stream;
    }

    /**
     * The absolute name of the part inside the package.
     */
    public String getName()
    {
        return name;
    }

    public String getContentType()
    {
        return contentType;
    }

    /**
     * The extension of the part name without its dot ("xml", "png"), or "" when it has none.
     */
    public String getExtension()
    {
        String extension = PathUtil.getExtension(name);
        // PathUtil.getExtension gives "" or a string that starts with the dot, so the substring
        // drops only that dot: "/word/media/a.png" gives "png".
        return extension.length() > 0 ? extension.substring(1) : extension;
    }

    /**
     * The data of the part. The position is wherever the last reader or writer left it.
     */
    public ByteBuffer2 getStream()
    {
        return stream;
    }

    public void setStream(ByteBuffer2 value)
    {
        // A null value is replaced by an empty buffer, so getStream is not null after this call.
        stream = value != null ? value : new ByteBuffer2();
    }

    /**
     * Replaces the data of the part by a copy of data.
     */
    public void setContent(byte[] data)
    {
        // data must not be null.
        stream = new ByteBuffer2(data.clone());
    }

    /**
     * A copy of the whole data of the part.
     */
    public byte[] getData()
    {
        return stream.toByteArray();
    }

    /**
     * The relationships that start from this part, created on first use.
     */
    public Relationships getRelationships()
    {
        // The relationships are keyed by this part's name, which never changes, so one lazily made
        // instance serves for the part's whole life.
        if (relationships == null)
            relationships = new Relationships(getName());
        return relationships;
    }

    /**
     * The absolute name of the part a relationship of this part points to. An external target
     * is returned as it is.
     */
    public String resolveTarget(Relationship relationship)
    {
        if (relationship.isExternal())
            return relationship.getTarget();

        return resolveTargetName(relationship.getTarget());
    }

    /**
     * The absolute name of a target given relative to this part.
     */
    public String resolveTargetName(String target)
    {
        return resolve(name, target);
    }

    /**
     * The absolute name of the target of the relationship with that id, or null when this part
     * has no such relationship.
     */
    public String getRelationshipTarget(String id)
    {
        Relationship relationship = getRelationships().getById(id);
        return relationship != null ? resolveTarget(relationship) : null;
    }

    /**
     * A part with the same name and content type and a copy of the data. The relationships are not
     * copied.
     */
    public PartHandle copy()
    {
        return new PartHandle(name, contentType, new ByteBuffer2(getData()));
    }

    /**
     * Resolves target against the part sourcePartName, as the packaging conventions do: a target
     * that starts with '/' is absolute, any other is taken from the folder of the source part
     * (the package root for a null source). "." and ".." segments are removed.
     */
    public static String resolve(String sourcePartName, String target)
    {
        if (target == null)
            return null;

        String path;
        if (target.startsWith("/"))
        {
            path = target;
        }
        else
        {
            // The folder keeps its trailing slash, so "/word/document.xml" gives "/word/". A name
            // with no slash gives an empty folder, which is the package root.
            String folder = sourcePartName == null ? "" : sourcePartName.substring(0, sourcePartName.lastIndexOf('/') + 1);
            // Example: source "/word/document.xml" and target "media/a.png" give
            // "/word/media/a.png".
            path = (folder.startsWith("/") ? folder : "/" + folder) + target;
        }

        java.util.ArrayList<String> segments = new java.util.ArrayList<String>();
        for (String segment : path.split("/"))
        {
            // Empty segments, which come from doubled or leading slashes, are skipped along with
            // "." segments.
            if (segment.length() == 0 || ".".equals(segment))
                continue;

            if ("..".equals(segment))
            {
                // A ".." removes the previous segment, and one with nothing to remove is dropped,
                // so the result never climbs above the root: "/word/../../x" gives "/x".
                if (!segments.isEmpty())
                    segments.remove(segments.size() - 1);
                continue;
            }

            segments.add(segment);
        }

        StringBuilder result = new StringBuilder();
        for (String segment : segments)
            result.append('/').append(segment);

        // A path that folds away entirely, such as "/a/..", gives the root "/".
        return result.length() == 0 ? "/" : result.toString();
    }

    private final String name;
    private final String contentType;
    private ByteBuffer2 stream;
    private Relationships relationships;
}

package com.drarorel.tika.asp.words.internal;

import java.io.InputStream;

/**
 * Loads embedded resources as streams and splits text into lines of a fixed width.
 */
public class ResourceLoader {
    /**
     * Reads the named resource fully into an in-memory stream positioned at its start. If the resource is not found
     * relative to the caller, a path form of the name (the dots before the extension turned into slashes) is looked
     * up relative to {@link FontUtil}.
     * 
     * @param name
     *            - the resource name
     * @param caller
     *            - class that the load was requested for
     * @return a stream over the resource content
     * @throws Exception
     *             - if reading fails or the resource cannot be found
     */
    public static InputSource loadResource(String name, Class caller) throws Exception {
        // The resource stream is read fully into memory and closed here, so the caller never holds
        // it open.
        InputStream input = openResourceStream(name, caller);
        ByteBuffer2 buffer = new ByteBuffer2();
        try {
            StreamUtil.copy(input, buffer);
        } finally {
            // Closed in finally so the resource stream is released even when the copy throws.
            input.close();
        }
        // The copy leaves the position at the end; rewinding lets the caller read from the first
        // byte.
        buffer.setPosition(0L);
        return buffer;
    }

    public static InputStream openResourceStream(String name, Class caller) {
        String path = stripMarkedPrefix(name);
        InputStream input;
        // First lookup is relative to the caller. If it finds nothing, the path form of the name
        // is tried relative to FontUtil. If both fail, an IllegalStateException naming the
        // resource is thrown.
        if ((input = openFromPrefix(path, caller)) == null) {
            String alt = toResourcePath(path);
            if ((input = openFromPrefix(alt, FontUtil.class)) == null)
                throw new IllegalStateException(new String(new byte[]{82, 101, 115, 117, 114, 99, 101, 32, 110, 111, 116,
                        32, 102, 111, 117, 110, 100, 32}) + name + ".");
        }
        return input;
    }

    private static InputStream openFromPrefix(String name, Class defClass) {
        InputStream input = null;
        // The prefix is static, so once one folder has worked it is used for every later lookup,
        // for any class, without trying the others.
        if (resourcePrefix != null)
            return defClass.getResourceAsStream(resourcePrefix + name);
        // Tries the folder under each enclosing package, from the innermost outwards, and remembers the first that works.
        PackageChain chain = new PackageChain(defClass.getPackage().getName());
        for (PackageNode node = chain.getHead(); node != null; node = node.getNext()) {
            String next = node.getPath() + new String(new byte[]{47, 114, 101, 115, 111, 117, 114, 99, 101, 115, 47});
            if ((input = defClass.getResourceAsStream(next + name)) != null) {
                resourcePrefix = next;
                break;
            }
        }
        return input;
    }

    private static String stripMarkedPrefix(String name) {
        String marker = new String(new byte[]{46, 82, 101, 115, 111, 117, 114, 99, 101, 115, 46});
        int i;
        // Only a marker found after index 0 is stripped; the name keeps just the text after the
        // marker.
        if ((i = name.indexOf(marker)) > 0)
            name = name.substring(i + marker.length());
        return name;
    }

    private static String toResourcePath(String name) {
        int i0 = name.lastIndexOf('.');
        // At least two dots are needed, otherwise the result is null. Example: "a.b.c.txt" becomes
        // "a/b/c" plus ".txt", giving "a/b/c.txt".
        int i1 = name.lastIndexOf('.', i0 - 1);
        if (i0 >= 0 && i1 >= 0) {
            String parentPackage = name.substring(0, i0);
            String resourcePath = MessageFormatter.replace(parentPackage, '.', '/');
            return resourcePath + name.substring(i0);
        }
        return null;
    }

    /**
     * Nodes run from the innermost package outwards: for "a.b.c" the head is "c", then "b", then
     * "a". A blank package name gives one node with an empty name.
     */
    static final class PackageChain {
        public PackageChain(String packageName) {
            if (MessageFormatter.isBlank(packageName)) {
                this.head = new PackageNode("");
                return;
            }
            String[] split = packageName.split("\\.");
            this.head = new PackageNode(split[split.length - 1]);
            PackageNode node = this.head;
            for (int i = split.length - 2; i >= 0; i--) {
                node.next = new PackageNode(split[i]);
                node = node.next;
            }
        }

        public final PackageNode getHead() {
            return this.head;
        }

        private PackageNode head;
    }

    static final class PackageNode {
        public final PackageNode getNext() {
            return this.next;
        }

        public PackageNode(String name) {
            this.name = name;
        }

        private String getPath() {
            if (this.next == null)
                return "/" + this.name;
            // The path is built from the outermost node down. For node "c" of "a.b.c" this gives
            // "/a/b/c"; an empty-named single node gives "/".
            return this.next.getPath() + '/' + this.name;
        }

        private PackageNode next;

        private String name;
    }

    /**
     * Creates a reader over the text built from the given range of bytes.
     * 
     * @param input
     *            - the source bytes
     */
    public ResourceLoader(byte[] input, int start, int len) {
        text = CommonUtil.newString(input, start, len);
    }

    /**
     * Returns the next piece of at most 76 characters of the text.
     * 
     * @return the next piece of the text
     */
    public String nextChunk() {
        // Takes at most 76 characters from the current offset. Once the end is reached, every call
        // returns an empty string.
        int len = Math.min(76, text.length() - offset);
        String result = text.substring(offset, offset + len);
        offset += len;
        return result;
    }

    /**
     * Returns {@code true} if there are no more chunks left in the text.
     */
    public boolean isAtEnd() {
        return offset >= text.length();
    }

    /**
     * Builds the text from the bytes and returns it as lines of at most 76 characters, each followed by the given
     * line separator.
     */
    public static String joinChunks(byte[] input, String newLine) {
        ResourceLoader reader = new ResourceLoader(input, 0, input.length);
        StringBuilder buffer = new StringBuilder();
        // The separator goes between chunks and once after the last, so every line ends with it.
        // 100 characters give 76, separator, 24, separator. Empty input gives just one separator.
        while (true) {
            NodeUtils.append(buffer, reader.nextChunk());
            if (reader.isAtEnd())
                break;
            NodeUtils.append(buffer, newLine);
        }
        NodeUtils.append(buffer, newLine);
        return buffer.toString();
    }

    /**
     * Shared by all loads and threads; volatile so that a prefix found by one thread is seen by
     * the others.
     */
    private static volatile String resourcePrefix;

    private int offset;

    private String text;
}

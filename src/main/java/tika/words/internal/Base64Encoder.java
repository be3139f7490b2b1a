/*
 * Loads named resources from the classpath and splits encoded byte text into fixed-width lines.
 * openResource strips a marker prefix from the name and searches under the folders of the caller
 * class's package. If that fails, it converts the dotted name to a slashed path and looks it up
 * relative to FontSources. load copies the found stream into an in-memory ByteBuffer2 rewound to
 * its start. The static resourcePrefix, shared by every caller, caches the folder of the first
 * successful package search. Instances hold the text from CollectionUtil.encodeBytes and a read
 * position, and encodeLines drains them 76 characters at a time.
 */
package tika.words.internal;

import java.io.InputStream;

public class Base64Encoder {
    public static DataStream load(String resourceName, Class R) throws Exception {
        InputStream resourceStream = openResource(resourceName, R);
        ByteBuffer2 stream = new ByteBuffer2();
        try {
            // The resource stream is closed in finally even if the copy fails, and the buffer is
            // rewound so the caller reads from byte 0.
            StreamUtil.copy(resourceStream, stream);
        } finally {
            resourceStream.close();
        }
        stream.seek(0);
        return stream;
    }

    public static InputStream openResource(String resourceName, Class R) {
        InputStream resourceStream = null;
        String name = resourceName;

        // The package search uses the stripped name, and only the fallback converts it to a path.
        name = stripPrefix(name);
        resourceStream = findResource(name, R);
        if (resourceStream == null) {
            name = toResourcePath(name);
            resourceStream = findResource(name, FontSources.class);
            if (resourceStream == null) {
                // The message carries the name as passed in, not the stripped or converted form.
                throw new IllegalStateException(new String(new byte[]{82, 101, 115, 117, 114, 99, 101, 32, 110, 111, 116, 32, 102, 111, 117, 110, 100, 32}) + resourceName + ".");
            }
        }
        return resourceStream;
    }

    // Tries the resources folder under each enclosing package path and remembers the first that works.
    private static InputStream findResource(String name, Class R) {
        InputStream stream = null;
        String sourcePath;
        // Once any search succeeds, resourcePrefix is fixed, and every later call for any class R
        // tries only that one location.
        if (resourcePrefix != null) {
            sourcePath = resourcePrefix + name;
            stream = R.getResourceAsStream(sourcePath);
        } else {
            PackagePath packageName = new PackagePath(R.getPackage().getName());
            // Segments run from the innermost package outward, so for package a.b.c the paths
            // tried are /a/b/c, then /a/b, then /a.
            for (PackageSegment current = packageName.getHead(); current != null; current = current.getNext()) {
                sourcePath = current.getPath() + new String(new byte[]{47, 114, 101, 115, 111, 117, 114, 99, 101, 115, 47}) + name;
                stream = R.getResourceAsStream(sourcePath);
                if (stream != null) {
                    resourcePrefix = current.getPath() + new String(new byte[]{47, 114, 101, 115, 111, 117, 114, 99, 101, 115, 47});
                    break;
                }
            }
        }
        return stream;
    }

    static final class PackagePath {
        private PackageSegment head;

        public PackagePath(String packageName) {
            if (MessageFormatter.isNullOrEmpty(packageName)) {
                this.head = new PackageSegment("");
            }
            else {
                // The list is built in reverse, with head holding the last part and each next
                // holding the part before it.
                String[] parts = packageName.split("\\.");
                this.head = new PackageSegment(parts[parts.length - 1]);

                PackageSegment segment = this.head;
                for (int i = parts.length - 2; i >= 0; i--) {
                    segment.next = new PackageSegment(parts[i]);
                    segment = segment.next;
                }
            }
        }

        public final PackageSegment getHead() {
            return head;
        }
    }

    static final class PackageSegment {
        private PackageSegment next;
        private String name;

        public final PackageSegment getNext() {
            return next;
        }

        public PackageSegment(String name) {
            this.name = name;
        }

        private String getPath() {
            // Recurses toward the outermost segment, so segment c in a.b.c yields /a/b/c. An empty
            // package gives just a slash.
            if (next == null) {
                return new StringBuilder("/").append(name).toString();
            }
            else {
                return next.getPath() + '/' + name;
            }
        }
    }

    private static String stripPrefix(String str) {
        String prefix = new String(new byte[]{46, 82, 101, 115, 111, 117, 114, 99, 101, 115, 46});
        int idx = str.indexOf(prefix);
        // Only an occurrence after position 0 is cut, and the result is everything after its first
        // occurrence. A name that starts with the marker is left unchanged.
        if (idx > 0) {
            return str.substring(idx + prefix.length());
        }
        return str;
    }

    private static String toResourcePath(String resourceName) {
        int idx = resourceName.lastIndexOf('.');
        // At least two dots are needed. The dots before the last one become slashes and the
        // extension stays, so fonts.sub.ttf becomes fonts/sub.ttf, while a.ttf yields null.
        int idx2 = resourceName.lastIndexOf('.', idx - 1);
        if (idx >= 0 && idx2 >= 0) {
            String leadingPart = resourceName.substring(0, idx);
            String part = MessageFormatter.replace(leadingPart, '.', '/');
            String trailingPart = resourceName.substring(idx);
            return part + trailingPart;
        }
        return null;
    }

    private static volatile String resourcePrefix;

    public Base64Encoder(byte[] bytes, int offset, int length) {
        // The whole slice bytes[offset, offset + length) is encoded once, up front, and chunks are
        // then cut from that text.
        text = CollectionUtil.encodeBytes(bytes, offset, length);
    }

    public String nextChunk() {
        // Takes up to 76 characters from position. At the end this yields an empty string.
        int maxLen = Math.min(lineLength, text.length() - position);
        String line = text.substring(position, position + maxLen);
        position += line.length();
        return line;
    }

    public boolean isEnd() {
        return position >= text.length();
    }

    public static String encodeLines(byte[] bytes, String newLine) {
        // For a 200-character text the result is 76, newLine, 76, newLine, 48, newLine, with no
        // blank line at the end. An empty text gives just one newLine.
        Base64Encoder encoder = new Base64Encoder(bytes, 0, bytes.length);
        StringBuilder result = new StringBuilder();

        for (; ; ) {
            CollectionUtil.append(result, encoder.nextChunk());

            if (encoder.isEnd()) {
                break;
            }
            else {
                CollectionUtil.append(result, newLine);
            }
        }

        CollectionUtil.append(result, newLine);
        return result.toString();
    }

    private final static int lineLength = 76;
    private String text;
    private int position = 0;
}

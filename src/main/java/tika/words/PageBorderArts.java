/*
 * Supplies border art designs by id, loading them from an XML definitions resource and rendering
 * each piece's image resource into bytes. The first call to getBorderArt fills a shared cache
 * under a lock, and later calls read the cache without locking. Public ids 228 to 234 are
 * translated to the ids used in the definitions before lookup. toExternalId maps part of that
 * range back.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FontSources;
import tika.words.internal.ImageParams;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.XmlReader;

final class PageBorderArts {
    /**
     * An unknown id raises IllegalStateException inside the try block, so it reaches the caller
     * wrapped in a RuntimeException, like any loading failure.
     */
    static BorderArt getBorderArt(int id) {
        try {
            int internalId = toInternalId(id);
            BorderArt art;
            if ((art = getBorderArts().get(internalId)) == null)
                throw new IllegalStateException("Unknown border art.");
            return art;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Maps public border art ids onto the ids used in the definitions resource.
    static int toInternalId(int id) {
        switch (id) {
            case 228:
                id = 121;
                break;
            case 229:
                id = 208;
                break;
            case 230:
                id = 209;
                break;
            case 231:
                id = 210;
                break;
            case 232:
                id = 211;
                break;
            case 233:
                id = 212;
                break;
            case 234:
                id = 213;
                break;
        }
        return id;
    }

    /**
     * Reverses the mapping for 208 to 213. Every other id, including 121, is returned unchanged.
     */
    static int toExternalId(int id) {
        switch (id) {
            case 208:
                id = 229;
                break;
            case 209:
                id = 230;
                break;
            case 210:
                id = 231;
                break;
            case 211:
                id = 232;
                break;
            case 212:
                id = 233;
                break;
            case 213:
                id = 234;
                break;
        }
        return id;
    }

    /**
     * Attributes that are missing fall back to id -1, zero ratios and empty piece names. An art's
     * id is its internal id, which is the key getBorderArt looks up. Each piece name is loaded as
     * a separate image resource.
     */
    private static FloatArrayMap<BorderArt> loadBorderArts() throws Exception {
        FloatArrayMap<BorderArt> arts = new FloatArrayMap<BorderArt>();
        String resourceName = "Aspose.Words.Resources.PageBorderArt.Definitions.xml";
        OutputSink stream = FontSources.loadResource("Aspose.Words.Resources.PageBorderArt.Definitions.xml", Document.class);
        try {
            XmlReader reader = new XmlReader(stream);
            while (reader.readElement("BorderArtDefinitions")) {
                BorderArt art;
                (art = new BorderArt(CollectionUtil.toInt((Object) reader.getAttribute("id", "-1")), CollectionUtil.toInt((Object) reader.getAttribute("contraction", "0")), CollectionUtil.toInt((Object) reader.getAttribute("hexpansion", "0")), CollectionUtil.toInt((Object) reader.getAttribute("vexpansion", "0")))).setPiece(3, 0, loadBorderArtImage(reader.getAttribute("tl", "")));
                art.setPiece(3, 1, loadBorderArtImage(reader.getAttribute("t", "")));
                art.setPiece(3, 2, loadBorderArtImage(reader.getAttribute("tr", "")));
                art.setPiece(1, 1, loadBorderArtImage(reader.getAttribute("l", "")));
                art.setPiece(2, 1, loadBorderArtImage(reader.getAttribute("r", "")));
                art.setPiece(0, 0, loadBorderArtImage(reader.getAttribute("bl", "")));
                art.setPiece(0, 1, loadBorderArtImage(reader.getAttribute("b", "")));
                art.setPiece(0, 2, loadBorderArtImage(reader.getAttribute("br", "")));
                arts.add(art.getId(), art);
            }
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
        return arts;
    }

    /**
     * Double-checked locking: the volatile field lets readers see a fully built map, and the
     * second null check inside the lock stops two threads from both loading.
     */
    private static FloatArrayMap<BorderArt> getBorderArts() throws Exception {
        if (borderArtCache == null) {
            synchronized (cacheLock) {
                if (borderArtCache == null) {
                    borderArtCache = loadBorderArts();
                }
            }
        }
        return borderArtCache;
    }

    // Returns an empty array when the image resource cannot be loaded.
    private static byte[] loadBorderArtImage(String name) throws Exception {
        try {
            String resourceName;
            // Any failure here, whether loading or rendering, falls to the catch below.
            OutputSink stream = FontSources.loadResource(resourceName = MessageFormatter.format("Aspose.Words.Resources.PageBorderArt.{0}", name), Document.class);
            try {
                ImageParams params = ImageParams.create(1, 1, 96.0);
                return EndRecordLocator.renderToBytes(CollectionUtil.toInputStream(stream), params);
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        catch (Exception e) {
            return new byte[0];
        }
    }

    private static Object cacheLock;
    private static volatile FloatArrayMap<BorderArt> borderArtCache;

    static {
        PageBorderArts.cacheLock = new Object();
    }
}

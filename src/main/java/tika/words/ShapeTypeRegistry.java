/*
 * Maps numeric shape type ids to names read from a bundled text resource, one name per line, and
 * builds and caches a parsed shape type definition for each id on demand. The names load once on
 * first use; getShapeType looks up the name and passes it to a VML parser factory. Both caches are
 * static and guarded by their own locks.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;
import tika.words.internal.FontSources;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;

final class ShapeTypeRegistry
{
    static String getShapeTypeName(int id) throws Exception
    {
        return (String)getShapeTypeNames().get(id);
    }

    /**
     * Looks up the cache first, then checks again under the lock. A null placeholder is stored
     * before parsing, so an id with no name stays cached as null, and later calls return null
     * through containsKey. Checked exceptions are wrapped in RuntimeException.
     */
    static ShapeLayout3 getShapeType(int typeId)
    {
        try
        {
            ShapeLayout3 shapeType;
            synchronized (cacheLock)
            {
                shapeType = shapeTypeCache.get(typeId);
            }

            if (shapeType == null)
            {
                synchronized (cacheLock)
                {
                    if (shapeTypeCache.containsKey(typeId))
                        shapeType = shapeTypeCache.get(typeId);
                    else
                    {
                        shapeTypeCache.set(typeId, null);

                        String typeName = getShapeTypeName(typeId);
                        if (StringUtil.hasText(typeName))
                        {
                            VmlDocumentParserFactory parserFactory = new VmlDocumentParserFactory();
                            shapeType = parserFactory.findByName(typeName);

                            shapeTypeCache.set(typeId, shapeType);
                        }
                    }
                }
            }

            return shapeType;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keys count up from -2 in line order, so the third line gets key 0. Empty lines still use up
     * a key.
     */
    private static FloatArrayMap<String> loadShapeTypeNames() throws Exception
    {
        final String ShapeTypesFile = "Aspose.Words.Resources.ShapeTypes.txt";

        OutputSink stream = FontSources.loadResource(ShapeTypesFile, Document.class);
        try
        {
            HtmlContentWriter reader = new HtmlContentWriter(stream);
            try
            {
                FloatArrayMap<String> typeNames = new FloatArrayMap<String>(220);

                // The first line of the resource belongs to key -2.
                int key = -2;
                String name;

                while ((name = reader.readLine()) != null)
                {
                    typeNames.add(key, name);
                    key++;
                }

                return typeNames;
            }
            finally
            {
                reader.close();
            }
        }
        finally
        {
            if (stream != null)
                stream.close();
        }
    }

    /**
     * The field is volatile and checked again under the lock, so the resource loads once. A failed
     * load leaves the field null, and the next call tries again.
     */
    private static FloatArrayMap<String> getShapeTypeNames() throws Exception
    {
        if (shapeTypeNames == null)
        {
            synchronized (namesLock)
            {
                if (shapeTypeNames == null)
                    shapeTypeNames = loadShapeTypeNames();
            }
        }

        return shapeTypeNames;
    }

    private static volatile FloatArrayMap<String> shapeTypeNames;
    private static Object namesLock = new Object();

    private static FloatArrayMap<ShapeLayout3> shapeTypeCache = new FloatArrayMap<ShapeLayout3>();
    private static Object cacheLock = new Object();
}

/*
 * Maps numeric shape-type ids to shape names and to loaded shape property sources, caching both in
 * static maps. The name table is read once from a bundled text resource and published through a
 * volatile field with double-checked locking. getShapeType looks in its own cache under cacheLock,
 * and on a miss resolves the name through getShapeName and hands it to VmlShapeLoader.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ShapeTypeRegistry {
    /**
     * Volatile so a thread that sees a non-null map in the unlocked check also sees it fully
     * built.
     */
    private static volatile IdMap2<String> shapeTypes;
    private static Object shapeTypesLock;

    static String getShapeName(int shapeType) throws Exception {
        return getShapeTypes().get(shapeType);
    }

    static PropertySource getShapeType(int shapeType) {
        try {
            PropertySource result = null;
            synchronized(cacheLock) {
                result = typeCache.get(shapeType);
            }

            if (result == null) {
                // containsKey tells a cached null (already tried, no shape) from an id never
                // tried; an id with an empty name is stored as null once and later calls return
                // null without reloading.
                synchronized(cacheLock) {
                    if (typeCache.containsKey(shapeType)) {
                        result = typeCache.get(shapeType);
                    } else {
                        // Marks the id as attempted so a failed lookup is not repeated.
                        typeCache.set(shapeType, null);
                        String shapeName = null;
                        shapeName = getShapeName(shapeType);
                        if (StringUtil2.isNotEmpty(shapeName)) {
                            VmlShapeLoader loader = new VmlShapeLoader();
                            result = loader.loadShapeType(shapeName);
                            typeCache.set(shapeType, result);
                        }
                    }
                }
            }

            return result;
        } catch (Exception e) {
            // Checked failures from the name table or the loader surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    private static IdMap2<String> loadShapeTypes() throws Exception {
        String resourceName = "Aspose.Words.Resources.ShapeTypes.txt";
        InputSource source = FontUtil.loadResource(resourceName, Document.class);

        IdMap2<String> result;
        try {
            InputSourceReader reader = new InputSourceReader(source);

            try {
                String line = null;
                IdMap2<String> types = new IdMap2<>(220);
                // Each line holds one shape type; ids start at -2.
                int id = -2;

                // Ids follow line order, so the third line gets id 0.
                for(line = reader.readLine(); line != null; line = reader.readLine()) {
                    types.add(id, line);
                    ++id;
                }

                result = types;
            } finally {
                reader.close();
            }
        } finally {
            // The source is closed even if the reader could not be created.
            if (source != null) {
                source.close();
            }

        }

        return result;
    }

    private static IdMap2<String> getShapeTypes() throws Exception {
        if (shapeTypes == null) {
            synchronized(shapeTypesLock) {
                if (shapeTypes == null) {
                    shapeTypes = loadShapeTypes();
                }
            }
        }

        return shapeTypes;
    }

    static {
        shapeTypesLock = new Object();
    }

    /**
     * Shared by all threads, so it is read and written only while holding cacheLock.
     */
    private static IdMap2<PropertySource> typeCache = new IdMap2<>();
    private static Object cacheLock = new Object();
}
